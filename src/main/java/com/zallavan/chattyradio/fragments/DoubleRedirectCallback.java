/*
 * Handles the first stage of a two-step stream lookup for PlayerFragment. On success it starts the
 * second stage with this stage's output. On failure it restarts the player with the original url
 * and agent. It reads and writes the fragment's package-visible loader, model and frame fields,
 * and drops results once the fragment has released its loaders or moved to another channel.
 */
package com.zallavan.chattyradio.fragments;

import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageOne;
import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageTwo;

import timber.log.Timber;

class DoubleRedirectCallback implements DoubleRedirectStageOne.Listener {
    final PlayerFragment fragment;
    final String modelKey;
    final String url;
    final String agent;

    DoubleRedirectCallback(PlayerFragment fragment, String modelKey, String url, String agent) {
        this.fragment = fragment;
        this.modelKey = modelKey;
        this.url = url;
        this.agent = agent;
    }

    @Override
    public void onResult(String key, String output) {
        Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", output);

        // releasePlayer sets firstStageLoader to null, so a result that arrives after a release is
        // ignored. The modelKey check drops results for a channel that has since been replaced,
        // and a current type of SHOW_MODEL skips that check.
        if (fragment.firstStageLoader != null
                && (fragment.liveModel.getType().equals("SHOW_MODEL") || fragment.liveModel.getId().equals(modelKey))) {
            if (!key.equals("success")) {
                fragment.releasePlayer();
                fragment.initializePlayer(url, agent);
                return;
            }
            fragment.secondStageLoader = new DoubleRedirectStageTwo(
                    fragment.getContext(), DoubleRedirectStageTwo.getTag() + fragment.frameIndex);
            fragment.secondStageLoader.load(
                    fragment.liveModel.getId(), url, agent, output, new DoubleRedirectResultCallback(this));
        }
    }
}
