/*
 * Constants for the settings choices. Each map pairs a display label in one language with the
 * value actually stored. The English, Arabic and French maps share the same values, so a saved
 * choice stays valid when the language changes. The maps are LinkedHashMaps so the labels list in
 * the order written here.
 */
package com.zallavan.chattyradio.helpers;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/** Option label -> stored value maps per language, and the stored values. */
public class OptionMaps {

    public static final String QUALITY_AUTO = "auto";
    public static final String QUALITY_LOW = "low";
    public static final String QUALITY_HIGH = "high";
    public static final String VIEW_GRID = "grid";
    public static final String VIEW_LIST = "list";

    /** Package names of older versions of the app, offered for removal on a first launch. */
    public static final List<String> OLD_VERSION_PACKAGES = Arrays.asList("com.zallavan.chattyradio.legacy");

    public static final LinkedHashMap<String, String> VIDEO_QUALITIES = map(
            "Auto", QUALITY_AUTO, "Low", QUALITY_LOW, "High", QUALITY_HIGH);
    public static final LinkedHashMap<String, String> VIDEO_QUALITIES_AR = map(
            "تلقائي", QUALITY_AUTO, "منخفضة", QUALITY_LOW, "عالية", QUALITY_HIGH);
    public static final LinkedHashMap<String, String> VIDEO_QUALITIES_FR = map(
            "Automatique", QUALITY_AUTO, "Basse", QUALITY_LOW, "Haute", QUALITY_HIGH);

    public static final LinkedHashMap<String, String> CHANNELS_VIEWS = map(
            "Grid", VIEW_GRID, "List", VIEW_LIST);
    public static final LinkedHashMap<String, String> CHANNELS_VIEWS_AR = map(
            "شبكة", VIEW_GRID, "قائمة", VIEW_LIST);
    public static final LinkedHashMap<String, String> CHANNELS_VIEWS_FR = map(
            "Grille", VIEW_GRID, "Liste", VIEW_LIST);

    public static final LinkedHashMap<String, String> LANGUAGES = map(
            "English", "en", "العربية", "ar", "Français", "fr");

    /**
     * Takes alternating label and value arguments. For example, ("Grid", "grid", "List", "list")
     * gives two entries in that order. A repeated label keeps its first position with the later
     * value, and an odd count fails with ArrayIndexOutOfBoundsException on the last label.
     */
    private static LinkedHashMap<String, String> map(String... labelsAndValues) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < labelsAndValues.length; i += 2) {
            map.put(labelsAndValues[i], labelsAndValues[i + 1]);
        }
        return map;
    }
}
