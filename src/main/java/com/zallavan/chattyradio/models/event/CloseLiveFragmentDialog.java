/*
 * Immutable EventBus event that closes one channel sheet. viewId picks the frame whose sheet
 * closes, and shouldDisableFocus returns the focus flag fixed at construction.
 */
package com.zallavan.chattyradio.models.event;

/** Closes the multi-player channel sheet opened for the frame viewId. */
public class CloseLiveFragmentDialog {
    private final int viewId;
    private final boolean disableFocus;

    public CloseLiveFragmentDialog(int viewId, boolean disableFocus) {
        this.viewId = viewId;
        this.disableFocus = disableFocus;
    }

    public int getViewId() {
        return viewId;
    }

    public boolean shouldDisableFocus() {
        return disableFocus;
    }
}
