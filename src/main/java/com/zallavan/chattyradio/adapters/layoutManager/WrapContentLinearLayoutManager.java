/*
 * The linear counterpart of WrapContentGridLayoutManager: only onLayoutChildren is overridden, and
 * the inherited layout pass runs inside a guard.
 */
package com.zallavan.chattyradio.adapters.layoutManager;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import timber.log.Timber;

/**
 * LinearLayoutManager for lists whose data is replaced from background threads: a layout pass
 * that meets a stale item count is skipped instead of crashing.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    /**
     * orientation is RecyclerView.VERTICAL or HORIZONTAL; PlayerFragment2 uses vertical and not
     * reversed when the channels view setting is the list view.
     */
    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Catching only IndexOutOfBoundsException keeps other layout failures visible; this
            // one is logged at debug level and the pass is abandoned.
            Timber.d("WrapContentLinearLayoutManager: %s", e.getMessage());
        }
    }
}
