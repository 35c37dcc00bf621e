// Stand-in for ExoPlayer 2.15 UI (com.google.android.exoplayer2.ui.PlayerControlView): a
// FrameLayout holding the app's controller views, shown and hidden as a whole.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PlayerControlView extends FrameLayout {

    public PlayerControlView(Context context) {
        super(context);
    }

    public PlayerControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    /**
     * No auto-hide timer starts here; ExoPlayer's control view hides itself again after its show
     * timeout.
     */
    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
