/*
 * An FCM topic with an id, a display name and a subscription flag kept as a string. Only the flag
 * can change after construction.
 */
package com.zallavan.chattyradio.models.data;

/** An FCM topic the user may subscribe to; subscribed is "1" or "0". */
public class NotificationTopic {
    private String id;
    private String name;
    private String subscribed;

    public NotificationTopic(String id, String name, String subscribed) {
        this.id = id;
        this.name = name;
        this.subscribed = subscribed;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubscribed() {
        return subscribed;
    }

    /**
     * Takes the string form "1" or "0", not a boolean.
     */
    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }
}
