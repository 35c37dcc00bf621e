// Stand-in for the QuadFlask colorpicker (com.flask.colorpicker.builder.ColorPickerClickListener):
// the positive button's callback with the picked colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface d, int lastSelectedColor, Integer[] allColors);
}
