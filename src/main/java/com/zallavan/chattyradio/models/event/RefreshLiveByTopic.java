/*
 * Immutable EventBus event carrying the channel type and topic id of a finished sync, so listeners
 * showing that type and topic can reload their list.
 */
package com.zallavan.chattyradio.models.event;

/** Posted after a sync stored the channels of a type and topic id. */
public class RefreshLiveByTopic {
    private final String type;
    private final String topic;

    public RefreshLiveByTopic(String type, String topic) {
        this.type = type;
        this.topic = topic;
    }

    public String getType() {
        return type;
    }

    /** The topic id. */
    public String getTopic() {
        return topic;
    }
}
