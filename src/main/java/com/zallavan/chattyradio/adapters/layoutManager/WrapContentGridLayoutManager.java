/*
 * Overrides only the layout pass of GridLayoutManager; span handling and everything else are
 * inherited unchanged.
 */
package com.zallavan.chattyradio.adapters.layoutManager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;

/**
 * GridLayoutManager for lists whose data is replaced from background threads: a layout pass
 * that meets a stale item count is skipped instead of crashing.
 */
public class WrapContentGridLayoutManager extends GridLayoutManager {

    /**
     * spanCount is the number of columns in the default vertical orientation; PlayerFragment2
     * passes 3.
     */
    public WrapContentGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only IndexOutOfBoundsException is caught, so other layout errors still surface; this
            // one is logged at debug level and the pass ends without rethrowing.
            Timber.d("WrapContentGridLayoutManager: %s", e.getMessage());
        }
    }
}
