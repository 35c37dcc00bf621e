/*
 * Immutable event carrying the one LiveModel given at construction, read back unchanged through
 * getModel.
 */
package com.zallavan.chattyradio.models.event;

import com.zallavan.chattyradio.models.data.LiveModel;

/** Posted when one channel's data arrived. */
public class RefreshLiveSingle {
    private final LiveModel model;

    public RefreshLiveSingle(LiveModel model) {
        this.model = model;
    }

    public LiveModel getModel() {
        return model;
    }
}
