/*
 * Fixes the type to tv and the topic to MATCHES_TOPIC; the inherited loadModels then queries the
 * database for tv channels with that topic id.
 */
package com.zallavan.chattyradio.fragments;

import android.content.Context;

import com.zallavan.chattyradio.models.data.TopicModel;

/** The day's matches: the tv channels the server lists under the topic MATCHES_TOPIC. */
public class MatchesOfTheDayFragment extends PlayerFragment2 {

    public static final String MATCHES_TOPIC = "matches";

    public MatchesOfTheDayFragment() {
        type = "tv";
        choosesTopic = false;
    }

    @Override
    protected TopicModel loadTopic(Context context) {
        return new TopicModel(MATCHES_TOPIC, null);
    }
}
