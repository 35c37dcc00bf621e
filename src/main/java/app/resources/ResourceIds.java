/*
 * Holds fixed tables of int ids grouped into arrays, plus int constants that give the position of
 * entries inside those arrays. No logic runs here: a caller pairs an array with the constants that
 * share its prefix, as in styleable02[styleable02_index6], which yields 2130969162. Every array is
 * listed in ascending numeric order. A constant is only meaningful against its own array, because
 * the same id can sit at different positions in different arrays. The arrays are built when the
 * class is initialized, while the index constants are compile-time constants.
 */
package app.resources;

/**
 * Attribute id arrays, each followed by the positions of its attributes within the array.
 */
public final class ResourceIds {
    /**
     * Three consecutive ids, each named by one of the styleable01 constants. The final modifier
     * fixes only the reference, so any code can overwrite an element. Doing so would change what
     * styleable01[styleable01_index1], now 2130969361, returns for every caller that shares this
     * array.
     */
    public static final int[] styleable01 = new int[]{2130969360, 2130969361, 2130969362};
    /**
     * Twelve ids in ascending order. Each index constant is a plain position, so inserting an id
     * here shifts every later entry. That would leave styleable02_index6 through index11 pointing
     * one slot too early, for example index6 at 2130969163 instead of 2130969162.
     */
    public static final int[] styleable02 = new int[]{2130968671, 2130968681, 2130968682, 2130968684, 2130968685,
            2130968686, 2130969162, 2130969163, 2130969447, 2130969510, 2130969952, 2130969953};
    /**
     * Nine ids whose first entry, 16843065, is far smaller than the eight that follow.
     */
    public static final int[] styleable03 = new int[]{16843065, 2130969150, 2130969210, 2130969460, 2130969670,
            2130969673, 2130969906, 2130969909, 2130969911};
    public static final int[] styleable04 = new int[]{16843072, 2130969246};
    /**
     * Twenty-two ids: three small values, then nineteen larger ones. Positions 0 to 20 each have a
     * constant, while the last entry, 2130969660 at position 21, has none.
     */
    public static final int[] styleable05 = new int[]{16843039, 16843040, 16843840, 2130968679, 2130968697,
            2130968698, 2130968699, 2130968700, 2130968701, 2130968703, 2130968704, 2130968705, 2130969139,
            2130969392, 2130969393, 2130969394, 2130969543, 2130969545, 2130969546, 2130969549, 2130969657,
            2130969660};
    /**
     * Forty-two ids: the first seven are the small values and the other thirty-five the larger
     * ones. The id 2130969657 sits at position 37 here but at position 0 in styleable24. An index
     * constant taken from one array therefore selects a different id when applied to another.
     */
    public static final int[] styleable06 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968770, 2130968771, 2130968775, 2130968776, 2130968778, 2130968779, 2130968780,
            2130968782, 2130968783, 2130968784, 2130968785, 2130968786, 2130968787, 2130968788, 2130968793,
            2130968794, 2130968795, 2130968797, 2130968812, 2130968813, 2130968814, 2130968815, 2130968816,
            2130968817, 2130968818, 2130969042, 2130969151, 2130969166, 2130969170, 2130969621, 2130969657,
            2130969660, 2130969678, 2130969833, 2130969848};
    /**
     * Seven ids. Its ids 2130969652 and 2130969695 also appear in styleable19, at positions 1 and
     * 2 instead of 4 and 6 here.
     */
    public static final int[] styleable07 = new int[]{2130968769, 2130968789, 2130968790, 2130968791, 2130969652,
            2130969694, 2130969695};
    public static final int[] styleable08 = new int[]{2130969211, 2130969213, 2130969215};
    public static final int[] styleable09 = new int[]{2130968808, 2130968811};
    public static final int[] styleable10 = new int[]{2130968809, 2130969435, 2130969653};
    public static final int[] styleable11 = new int[]{2130969290, 2130969291};
    public static final int[] styleable12 = new int[]{2130968695, 2130968696};
    /**
     * Holds only the first id of styleable12. As a result, styleable12_index0 and
     * styleable13_index0 both evaluate to 0 and both select 2130968695.
     */
    public static final int[] styleable13 = new int[]{2130968695};
    public static final int[] styleable14 = new int[]{2130969263, 2130969371};
    public static final int[] styleable15 = new int[]{16843017, 16843264, 2130969135};
    public static final int[] styleable16 = new int[]{2130969207, 2130969212};
    public static final int[] styleable17 = new int[]{16843296};
    /**
     * Twenty-one ids, six small followed by fifteen larger ones. It includes the pair 2130969657
     * and 2130969660 that recurs in styleable05, 06, 24, 30, 35 and 40.
     */
    public static final int[] styleable18 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968679, 2130968680, 2130968906, 2130969028, 2130969165, 2130969167, 2130969168, 2130969169,
            2130969171, 2130969172, 2130969621, 2130969657, 2130969660, 2130969729, 2130969730};
    public static final int[] styleable19 = new int[]{2130968768, 2130969652, 2130969695};
    /**
     * Ten ids: one small value, 16843277, then nine larger ones, four of them consecutive from
     * 2130968941.
     */
    public static final int[] styleable20 = new int[]{16843277, 2130968941, 2130968942, 2130968943, 2130968944,
            2130969508, 2130969604, 2130969979, 2130969980, 2130969981};
    /**
     * Ten ids. Its first four, 16843191 to 16843194, also appear in styleable18 at positions 1 to
     * 4, one slot later than here.
     */
    public static final int[] styleable21 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969244,
            2130969256, 2130969257, 2130969264, 2130969265, 2130969269};
    public static final int[] styleable22 = new int[]{2130968741, 2130968762, 2130969945};
    /**
     * Equals styleable22 with its middle entry 2130968762 removed. So 2130969945 is at position 1
     * here and at position 2 there.
     */
    public static final int[] styleable23 = new int[]{2130968741, 2130969945};
    /**
     * The pair 2130969657 and 2130969660 on its own. Here both sit at positions 0 and 1 and both
     * have index constants.
     */
    public static final int[] styleable24 = new int[]{2130969657, 2130969660};
    public static final int[] styleable25 = new int[]{16843958, 16844159, 2130969370};
    /**
     * Shares its last two ids with styleable25, so styleable25_index1 and styleable26_index1 both
     * evaluate to 1 and both select 16844159. Only position 0 differs: 16843958 there and 16842804
     * here.
     */
    public static final int[] styleable26 = new int[]{16842804, 16844159, 2130969370};
    public static final int[] styleable27 = new int[]{2130969502, 2130969739, 2130969875};
    /**
     * Five ids, three small and two large. Here 2130969657 is the last entry, at position 4,
     * without the 2130969660 that follows it in several other arrays.
     */
    public static final int[] styleable28 = new int[]{16843093, 16843097, 16843173, 2130969391, 2130969657};
    public static final int[] styleable29 = new int[]{2130968679, 2130969028, 2130969242, 2130969243, 2130969248,
            2130969249, 2130969253, 2130969254, 2130969255, 2130969267, 2130969268, 2130969269, 2130969279,
            2130969456};
    /**
     * Thirty-four ids, the third-longest table after styleable40 with 65 and styleable06 with 42.
     * The id 2130969269 sits at position 24 here, position 11 of styleable29 and position 9 of
     * styleable21.
     */
    public static final int[] styleable30 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968712,
            2130968999, 2130969000, 2130969019, 2130969028, 2130969144, 2130969243, 2130969245, 2130969247,
            2130969248, 2130969249, 2130969250, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260,
            2130969261, 2130969262, 2130969266, 2130969269, 2130969270, 2130969456, 2130969657, 2130969660,
            2130969732, 2130969733, 2130969734, 2130969735, 2130969900};
    /**
     * A single id that is also position 1 of styleable10.
     */
    public static final int[] styleable31 = new int[]{2130969435};
    public static final int[] styleable32 = new int[]{2130969238};
    public static final int[] styleable33 = new int[]{2130968702};
    /**
     * Ten ids in two consecutive runs, 2130968901 to 2130968905 and 2130968907 to 2130968911,
     * which skip 2130968906. Each of the ten positions has a constant.
     */
    public static final int[] styleable34 = new int[]{2130968901, 2130968902, 2130968903, 2130968904, 2130968905,
            2130968907, 2130968908, 2130968909, 2130968910, 2130968911};
    /**
     * Eleven ids: a run of seven from 2130968888, then 2130969657 and 2130969660 at positions 7
     * and 8, then the pair 2130969729 and 2130969730.
     */
    public static final int[] styleable35 = new int[]{2130968888, 2130968889, 2130968890, 2130968891, 2130968892,
            2130968893, 2130968894, 2130969657, 2130969660, 2130969729, 2130969730};
    public static final int[] styleable36 = new int[]{16843039, 2130968615, 2130968641, 2130968676, 2130968679,
            2130968680, 2130969028, 2130969445};
    /**
     * Twenty-six ids. The first twenty-two run consecutively from 2130969755 to 2130969776,
     * followed by 2130969778, 2130969780, 2130969781 and 2130969782.
     */
    public static final int[] styleable37 = new int[]{2130969755, 2130969756, 2130969757, 2130969758, 2130969759,
            2130969760, 2130969761, 2130969762, 2130969763, 2130969764, 2130969765, 2130969766, 2130969767,
            2130969768, 2130969769, 2130969770, 2130969771, 2130969772, 2130969773, 2130969774, 2130969775,
            2130969776, 2130969778, 2130969780, 2130969781, 2130969782};
    /**
     * Sixteen ids: twelve small values, then four larger ones, 2130969122, 2130969131, 2130969787
     * and 2130969843.
     */
    public static final int[] styleable38 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969122, 2130969131, 2130969787,
            2130969843};
    public static final int[] styleable39 = new int[]{2130969838};
    /**
     * Sixty-five ids, five small then sixty large, with constants reaching index64. Any insertion
     * or removal here must be matched by renumbering every constant after the edited slot, or
     * lookups silently return a neighbouring id.
     */
    public static final int[] styleable40 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968716,
            2130968717, 2130968718, 2130968719, 2130968720, 2130968721, 2130968722, 2130968723, 2130968724,
            2130968725, 2130968726, 2130968914, 2130968915, 2130968916, 2130968917, 2130968918, 2130968919,
            2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969043, 2130969044,
            2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969052, 2130969146, 2130969147,
            2130969148, 2130969149, 2130969156, 2130969157, 2130969158, 2130969159, 2130969555, 2130969556,
            2130969557, 2130969558, 2130969559, 2130969575, 2130969576, 2130969577, 2130969588, 2130969589,
            2130969590, 2130969657, 2130969660, 2130969715, 2130969716, 2130969717, 2130969718, 2130969719,
            2130969743, 2130969744, 2130969745};
    /**
     * Three ids. Its first, 16842804, is also position 0 of styleable06 and styleable26.
     */
    public static final int[] styleable41 = new int[]{16842804, 2130969040, 2130969041};

    /**
     * Each constant below holds the position that the suffix of its name states. Being a static
     * final int set from a literal, each is inlined into compiled callers, so changing a value
     * here has no effect on a caller until that caller is recompiled.
     */
    public static final int styleable01_index0 = 0;
    public static final int styleable01_index1 = 1;
    public static final int styleable01_index2 = 2;

    /**
     * One constant for each of the twelve entries of styleable02. A position of 12 or more would
     * throw ArrayIndexOutOfBoundsException on that array.
     */
    public static final int styleable02_index0 = 0;
    public static final int styleable02_index1 = 1;
    public static final int styleable02_index2 = 2;
    public static final int styleable02_index3 = 3;
    public static final int styleable02_index4 = 4;
    public static final int styleable02_index5 = 5;
    public static final int styleable02_index6 = 6;
    public static final int styleable02_index7 = 7;
    public static final int styleable02_index8 = 8;
    public static final int styleable02_index9 = 9;
    public static final int styleable02_index10 = 10;
    public static final int styleable02_index11 = 11;

    /**
     * The constants for styleable03 start at 1, so its first entry, 16843065, has no name.
     */
    public static final int styleable03_index1 = 1;
    public static final int styleable03_index2 = 2;
    public static final int styleable03_index3 = 3;
    public static final int styleable03_index4 = 4;
    public static final int styleable03_index5 = 5;
    public static final int styleable03_index6 = 6;
    public static final int styleable03_index7 = 7;
    public static final int styleable03_index8 = 8;

    public static final int styleable04_index0 = 0;
    public static final int styleable04_index1 = 1;

    public static final int styleable05_index0 = 0;
    public static final int styleable05_index1 = 1;
    public static final int styleable05_index2 = 2;
    public static final int styleable05_index3 = 3;
    public static final int styleable05_index4 = 4;
    public static final int styleable05_index5 = 5;
    public static final int styleable05_index6 = 6;
    public static final int styleable05_index7 = 7;
    public static final int styleable05_index8 = 8;
    public static final int styleable05_index9 = 9;
    public static final int styleable05_index10 = 10;
    public static final int styleable05_index11 = 11;
    public static final int styleable05_index12 = 12;
    public static final int styleable05_index13 = 13;
    public static final int styleable05_index14 = 14;
    public static final int styleable05_index15 = 15;
    public static final int styleable05_index16 = 16;
    public static final int styleable05_index17 = 17;
    public static final int styleable05_index18 = 18;
    public static final int styleable05_index19 = 19;
    public static final int styleable05_index20 = 20;

    /**
     * Worked use: styleable06[styleable06_index37] is 2130969657, and
     * styleable06[styleable06_index39] is 2130969678.
     */
    public static final int styleable06_index0 = 0;
    public static final int styleable06_index1 = 1;
    public static final int styleable06_index2 = 2;
    public static final int styleable06_index3 = 3;
    public static final int styleable06_index4 = 4;
    public static final int styleable06_index5 = 5;
    public static final int styleable06_index6 = 6;
    public static final int styleable06_index7 = 7;
    public static final int styleable06_index8 = 8;
    public static final int styleable06_index9 = 9;
    public static final int styleable06_index10 = 10;
    public static final int styleable06_index11 = 11;
    public static final int styleable06_index12 = 12;
    public static final int styleable06_index13 = 13;
    public static final int styleable06_index14 = 14;
    public static final int styleable06_index15 = 15;
    public static final int styleable06_index16 = 16;
    public static final int styleable06_index17 = 17;
    public static final int styleable06_index18 = 18;
    public static final int styleable06_index19 = 19;
    public static final int styleable06_index20 = 20;
    public static final int styleable06_index21 = 21;
    public static final int styleable06_index22 = 22;
    public static final int styleable06_index23 = 23;
    public static final int styleable06_index24 = 24;
    public static final int styleable06_index25 = 25;
    public static final int styleable06_index26 = 26;
    public static final int styleable06_index27 = 27;
    public static final int styleable06_index28 = 28;
    public static final int styleable06_index29 = 29;
    public static final int styleable06_index30 = 30;
    public static final int styleable06_index31 = 31;
    public static final int styleable06_index32 = 32;
    public static final int styleable06_index33 = 33;
    public static final int styleable06_index34 = 34;
    public static final int styleable06_index35 = 35;
    public static final int styleable06_index36 = 36;
    public static final int styleable06_index37 = 37;
    /**
     * The numbering jumps from 37 to 39, so position 38 of styleable06, which holds 2130969660, is
     * not named.
     */
    public static final int styleable06_index39 = 39;
    public static final int styleable06_index40 = 40;
    public static final int styleable06_index41 = 41;

    public static final int styleable07_index0 = 0;
    public static final int styleable07_index1 = 1;
    public static final int styleable07_index2 = 2;
    public static final int styleable07_index3 = 3;
    public static final int styleable07_index4 = 4;
    public static final int styleable07_index5 = 5;
    public static final int styleable07_index6 = 6;

    public static final int styleable08_index0 = 0;
    public static final int styleable08_index1 = 1;
    public static final int styleable08_index2 = 2;

    public static final int styleable09_index0 = 0;
    public static final int styleable09_index1 = 1;

    public static final int styleable10_index0 = 0;
    public static final int styleable10_index1 = 1;
    public static final int styleable10_index2 = 2;

    public static final int styleable11_index0 = 0;
    public static final int styleable11_index1 = 1;

    public static final int styleable12_index0 = 0;
    public static final int styleable12_index1 = 1;

    public static final int styleable13_index0 = 0;

    public static final int styleable14_index0 = 0;
    public static final int styleable14_index1 = 1;

    public static final int styleable15_index0 = 0;
    public static final int styleable15_index1 = 1;
    public static final int styleable15_index2 = 2;

    public static final int styleable16_index0 = 0;
    public static final int styleable16_index1 = 1;

    public static final int styleable17_index0 = 0;

    /**
     * Positions 0 to 16 of styleable18 are named without gaps. For example, styleable18_index5
     * selects 16843237, the last of its six small ids.
     */
    public static final int styleable18_index0 = 0;
    public static final int styleable18_index1 = 1;
    public static final int styleable18_index2 = 2;
    public static final int styleable18_index3 = 3;
    public static final int styleable18_index4 = 4;
    public static final int styleable18_index5 = 5;
    public static final int styleable18_index6 = 6;
    public static final int styleable18_index7 = 7;
    public static final int styleable18_index8 = 8;
    public static final int styleable18_index9 = 9;
    public static final int styleable18_index10 = 10;
    public static final int styleable18_index11 = 11;
    public static final int styleable18_index12 = 12;
    public static final int styleable18_index13 = 13;
    public static final int styleable18_index14 = 14;
    public static final int styleable18_index15 = 15;
    public static final int styleable18_index16 = 16;
    /**
     * Numbering resumes at 19 after the unnamed positions 17 and 18, which hold 2130969657 and
     * 2130969660. styleable18[styleable18_index19] is 2130969729.
     */
    public static final int styleable18_index19 = 19;
    public static final int styleable18_index20 = 20;

    public static final int styleable19_index0 = 0;
    public static final int styleable19_index1 = 1;
    public static final int styleable19_index2 = 2;

    /**
     * The styleable20 constants begin at 1, so styleable20[styleable20_index1] is 2130968941, the
     * first of four consecutive ids.
     */
    public static final int styleable20_index1 = 1;
    public static final int styleable20_index2 = 2;
    public static final int styleable20_index3 = 3;
    public static final int styleable20_index4 = 4;
    /**
     * After index4 the next constant is index6, which selects 2130969604. Position 5, holding
     * 2130969508, stays unnamed, as does position 0.
     */
    public static final int styleable20_index6 = 6;
    public static final int styleable20_index7 = 7;
    public static final int styleable20_index8 = 8;
    public static final int styleable20_index9 = 9;

    public static final int styleable21_index0 = 0;
    public static final int styleable21_index1 = 1;
    public static final int styleable21_index2 = 2;
    public static final int styleable21_index3 = 3;
    public static final int styleable21_index4 = 4;
    public static final int styleable21_index5 = 5;
    public static final int styleable21_index6 = 6;
    public static final int styleable21_index7 = 7;
    public static final int styleable21_index8 = 8;
    public static final int styleable21_index9 = 9;

    public static final int styleable22_index0 = 0;
    public static final int styleable22_index1 = 1;
    public static final int styleable22_index2 = 2;

    public static final int styleable23_index0 = 0;
    public static final int styleable23_index1 = 1;

    public static final int styleable24_index0 = 0;
    public static final int styleable24_index1 = 1;

    public static final int styleable25_index0 = 0;
    public static final int styleable25_index1 = 1;
    public static final int styleable25_index2 = 2;

    public static final int styleable26_index0 = 0;
    public static final int styleable26_index1 = 1;
    public static final int styleable26_index2 = 2;

    public static final int styleable27_index0 = 0;
    public static final int styleable27_index1 = 1;
    public static final int styleable27_index2 = 2;

    public static final int styleable28_index0 = 0;
    public static final int styleable28_index1 = 1;
    public static final int styleable28_index2 = 2;
    public static final int styleable28_index3 = 3;
    public static final int styleable28_index4 = 4;

    public static final int styleable29_index0 = 0;
    public static final int styleable29_index1 = 1;
    public static final int styleable29_index2 = 2;
    public static final int styleable29_index3 = 3;
    public static final int styleable29_index4 = 4;
    public static final int styleable29_index5 = 5;
    public static final int styleable29_index6 = 6;
    public static final int styleable29_index7 = 7;
    public static final int styleable29_index8 = 8;
    public static final int styleable29_index9 = 9;
    public static final int styleable29_index10 = 10;
    public static final int styleable29_index11 = 11;
    public static final int styleable29_index12 = 12;
    public static final int styleable29_index13 = 13;

    /**
     * Thirty-two constants cover the thirty-four entries of styleable30.
     * styleable30[styleable30_index3] is 16843039, the last small id, and index4 starts the large
     * ones with 2130968712.
     */
    public static final int styleable30_index0 = 0;
    public static final int styleable30_index1 = 1;
    public static final int styleable30_index2 = 2;
    public static final int styleable30_index3 = 3;
    public static final int styleable30_index4 = 4;
    public static final int styleable30_index5 = 5;
    public static final int styleable30_index6 = 6;
    public static final int styleable30_index7 = 7;
    public static final int styleable30_index8 = 8;
    public static final int styleable30_index9 = 9;
    public static final int styleable30_index10 = 10;
    public static final int styleable30_index11 = 11;
    public static final int styleable30_index12 = 12;
    public static final int styleable30_index13 = 13;
    public static final int styleable30_index14 = 14;
    public static final int styleable30_index15 = 15;
    public static final int styleable30_index16 = 16;
    public static final int styleable30_index17 = 17;
    public static final int styleable30_index18 = 18;
    public static final int styleable30_index19 = 19;
    public static final int styleable30_index20 = 20;
    public static final int styleable30_index21 = 21;
    public static final int styleable30_index22 = 22;
    public static final int styleable30_index23 = 23;
    public static final int styleable30_index24 = 24;
    public static final int styleable30_index25 = 25;
    public static final int styleable30_index26 = 26;
    /**
     * The numbering skips from 26 to 29, so styleable30_index29 selects 2130969732. The entries at
     * 27 and 28, 2130969657 and 2130969660, have no name.
     */
    public static final int styleable30_index29 = 29;
    public static final int styleable30_index30 = 30;
    public static final int styleable30_index31 = 31;
    public static final int styleable30_index32 = 32;
    public static final int styleable30_index33 = 33;

    public static final int styleable31_index0 = 0;

    public static final int styleable32_index0 = 0;

    public static final int styleable33_index0 = 0;

    public static final int styleable34_index0 = 0;
    public static final int styleable34_index1 = 1;
    public static final int styleable34_index2 = 2;
    public static final int styleable34_index3 = 3;
    public static final int styleable34_index4 = 4;
    public static final int styleable34_index5 = 5;
    public static final int styleable34_index6 = 6;
    public static final int styleable34_index7 = 7;
    public static final int styleable34_index8 = 8;
    public static final int styleable34_index9 = 9;

    /**
     * Constants index0 to index6 cover the seven consecutive ids of styleable35 that start at
     * 2130968888.
     */
    public static final int styleable35_index0 = 0;
    public static final int styleable35_index1 = 1;
    public static final int styleable35_index2 = 2;
    public static final int styleable35_index3 = 3;
    public static final int styleable35_index4 = 4;
    public static final int styleable35_index5 = 5;
    public static final int styleable35_index6 = 6;
    /**
     * The numbering jumps to 9: styleable35[styleable35_index9] is 2130969729, and index10 gives
     * 2130969730.
     */
    public static final int styleable35_index9 = 9;
    public static final int styleable35_index10 = 10;

    public static final int styleable36_index0 = 0;
    public static final int styleable36_index1 = 1;
    public static final int styleable36_index2 = 2;
    public static final int styleable36_index3 = 3;
    public static final int styleable36_index4 = 4;
    public static final int styleable36_index5 = 5;
    public static final int styleable36_index6 = 6;
    public static final int styleable36_index7 = 7;

    /**
     * Every one of the twenty-six positions of styleable37 has a constant. styleable37_index22
     * selects 2130969778, the first id after the consecutive run ends.
     */
    public static final int styleable37_index0 = 0;
    public static final int styleable37_index1 = 1;
    public static final int styleable37_index2 = 2;
    public static final int styleable37_index3 = 3;
    public static final int styleable37_index4 = 4;
    public static final int styleable37_index5 = 5;
    public static final int styleable37_index6 = 6;
    public static final int styleable37_index7 = 7;
    public static final int styleable37_index8 = 8;
    public static final int styleable37_index9 = 9;
    public static final int styleable37_index10 = 10;
    public static final int styleable37_index11 = 11;
    public static final int styleable37_index12 = 12;
    public static final int styleable37_index13 = 13;
    public static final int styleable37_index14 = 14;
    public static final int styleable37_index15 = 15;
    public static final int styleable37_index16 = 16;
    public static final int styleable37_index17 = 17;
    public static final int styleable37_index18 = 18;
    public static final int styleable37_index19 = 19;
    public static final int styleable37_index20 = 20;
    public static final int styleable37_index21 = 21;
    public static final int styleable37_index22 = 22;
    public static final int styleable37_index23 = 23;
    public static final int styleable37_index24 = 24;
    public static final int styleable37_index25 = 25;

    /**
     * Constants index0 to index10 are contiguous and cover the first eleven small ids of
     * styleable38, from 16842901 through 16843692.
     */
    public static final int styleable38_index0 = 0;
    public static final int styleable38_index1 = 1;
    public static final int styleable38_index2 = 2;
    public static final int styleable38_index3 = 3;
    public static final int styleable38_index4 = 4;
    public static final int styleable38_index5 = 5;
    public static final int styleable38_index6 = 6;
    public static final int styleable38_index7 = 7;
    public static final int styleable38_index8 = 8;
    public static final int styleable38_index9 = 9;
    public static final int styleable38_index10 = 10;
    /**
     * Past 10 only even positions are named: index12 selects 2130969122 and index14 selects
     * 2130969787. Positions 11, 13 and 15 have no constant.
     */
    public static final int styleable38_index12 = 12;
    public static final int styleable38_index14 = 14;

    public static final int styleable39_index0 = 0;

    /**
     * The styleable40 constants run contiguously from 0 to 54; styleable40_index54 selects
     * 2130969590.
     */
    public static final int styleable40_index0 = 0;
    public static final int styleable40_index1 = 1;
    public static final int styleable40_index2 = 2;
    public static final int styleable40_index3 = 3;
    public static final int styleable40_index4 = 4;
    public static final int styleable40_index5 = 5;
    public static final int styleable40_index6 = 6;
    public static final int styleable40_index7 = 7;
    public static final int styleable40_index8 = 8;
    public static final int styleable40_index9 = 9;
    public static final int styleable40_index10 = 10;
    public static final int styleable40_index11 = 11;
    public static final int styleable40_index12 = 12;
    public static final int styleable40_index13 = 13;
    public static final int styleable40_index14 = 14;
    public static final int styleable40_index15 = 15;
    public static final int styleable40_index16 = 16;
    public static final int styleable40_index17 = 17;
    public static final int styleable40_index18 = 18;
    public static final int styleable40_index19 = 19;
    public static final int styleable40_index20 = 20;
    public static final int styleable40_index21 = 21;
    public static final int styleable40_index22 = 22;
    public static final int styleable40_index23 = 23;
    public static final int styleable40_index24 = 24;
    public static final int styleable40_index25 = 25;
    public static final int styleable40_index26 = 26;
    public static final int styleable40_index27 = 27;
    public static final int styleable40_index28 = 28;
    public static final int styleable40_index29 = 29;
    public static final int styleable40_index30 = 30;
    public static final int styleable40_index31 = 31;
    public static final int styleable40_index32 = 32;
    public static final int styleable40_index33 = 33;
    public static final int styleable40_index34 = 34;
    public static final int styleable40_index35 = 35;
    public static final int styleable40_index36 = 36;
    public static final int styleable40_index37 = 37;
    public static final int styleable40_index38 = 38;
    public static final int styleable40_index39 = 39;
    public static final int styleable40_index40 = 40;
    public static final int styleable40_index41 = 41;
    public static final int styleable40_index42 = 42;
    public static final int styleable40_index43 = 43;
    public static final int styleable40_index44 = 44;
    public static final int styleable40_index45 = 45;
    public static final int styleable40_index46 = 46;
    public static final int styleable40_index47 = 47;
    public static final int styleable40_index48 = 48;
    public static final int styleable40_index49 = 49;
    public static final int styleable40_index50 = 50;
    public static final int styleable40_index51 = 51;
    public static final int styleable40_index52 = 52;
    public static final int styleable40_index53 = 53;
    public static final int styleable40_index54 = 54;
    /**
     * Numbering resumes at 57 after the unnamed positions 55 and 56, which hold 2130969657 and
     * 2130969660. styleable40[styleable40_index57] is 2130969715, and index64, the last, gives
     * 2130969745.
     */
    public static final int styleable40_index57 = 57;
    public static final int styleable40_index58 = 58;
    public static final int styleable40_index59 = 59;
    public static final int styleable40_index60 = 60;
    public static final int styleable40_index61 = 61;
    public static final int styleable40_index62 = 62;
    public static final int styleable40_index63 = 63;
    public static final int styleable40_index64 = 64;

    /**
     * styleable41[styleable41_index2] is 2130969041, the last entry of the last array.
     */
    public static final int styleable41_index0 = 0;
    public static final int styleable41_index1 = 1;
    public static final int styleable41_index2 = 2;
}
