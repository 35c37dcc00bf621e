// Stand-in for the QuadFlask colorpicker (com.flask.colorpicker.ColorPickerView): instead of a
// colour wheel, a grid of swatches (density hues in light, full and dark rows, plus a grey row);
// a tap selects a swatch, which is outlined.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final float[][] ROWS = {{0.4f, 1f}, {1f, 1f}, {1f, 0.6f}};

    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /** Rebuilds the grid with the given number of hues per row. */
    public void setDensity(int density) {
        removeAllViews();
        for (float[] row : ROWS) {
            LinearLayout line = newRow();
            for (int i = 0; i < density; i++) {
                addSwatch(line, Color.HSVToColor(new float[]{360f * i / density, row[0], row[1]}));
            }
        }
        LinearLayout greys = newRow();
        for (int i = 0; i < density; i++) {
            int level = Math.round(255f * i / Math.max(1, density - 1));
            addSwatch(greys, Color.rgb(level, level, level));
        }
        refresh();
    }

    /**
     * updateText is ignored in this stub, which has no colour text field; the library's view
     * writes the colour into its attached colour edit text when it is true.
     */
    public void setInitialColor(int color, boolean updateText) {
        selectedColor = color;
        refresh();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private LinearLayout newRow() {
        LinearLayout line = new LinearLayout(getContext());
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, dp(36)));
        return line;
    }

    private void addSwatch(LinearLayout line, int color) {
        View swatch = new View(getContext());
        swatch.setTag(color);
        swatch.setOnClickListener(v -> {
            selectedColor = color;
            refresh();
        });
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(dp(2), dp(2), dp(2), dp(2));
        line.addView(swatch, params);
    }

    private void refresh() {
        for (int r = 0; r < getChildCount(); r++) {
            LinearLayout line = (LinearLayout) getChildAt(r);
            for (int i = 0; i < line.getChildCount(); i++) {
                View swatch = line.getChildAt(i);
                int color = (Integer) swatch.getTag();
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(color);
                shape.setStroke(color == selectedColor ? dp(3) : dp(1), color == selectedColor ? Color.BLACK : Color.LTGRAY);
                swatch.setBackground(shape);
            }
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
