/*
 * Receives the second-stage result requested by DoubleRedirectCallback and reuses that callback's
 * fragment, channel id, url and agent. On success the output is parsed as LiveModel JSON, and its
 * url and agent restart the player. Otherwise the player restarts with the original pair.
 */
package com.zallavan.chattyradio.fragments;

import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageTwo;

import timber.log.Timber;

class DoubleRedirectResultCallback implements DoubleRedirectStageTwo.Listener {
    final DoubleRedirectCallback outer;
    DoubleRedirectResultCallback(DoubleRedirectCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onResult(String key, String output) {
        Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", output);

        // This is the same staleness guard as stage one, keyed on secondStageLoader, which
        // releasePlayer sets to null.
        if (outer.fragment.secondStageLoader != null
                && (outer.fragment.liveModel.getType().equals("SHOW_MODEL")
                || outer.fragment.liveModel.getId().equals(outer.modelKey))) {
            if (key.equals("success")) {
                outer.fragment.releasePlayer();
                outer.fragment.initializePlayer(LiveModel.fromJson(output).getUrl(), LiveModel.fromJson(output).getAgent());
            } else {
                outer.fragment.releasePlayer();
                outer.fragment.initializePlayer(outer.url, outer.agent);
            }
        }
    }
}
