/*
 * Carries an event string with an optional value and room name, set only through one of three
 * constructors. Any field that a constructor does not take stays null.
 */
package com.zallavan.chattyradio.chat.model.event;

public class ConnectionEvent {

    private String event;
    private String value;
    private String roomName;

    public ConnectionEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public String getRoomName() {
        return roomName;
    }

    public String getValue() {
        return value;
    }

    /**
     * For example, new ConnectionEvent(e, v) leaves roomName null, so getRoomName returns null.
     */
    public ConnectionEvent(String event, String value) {
        this.event = event;
        this.value = value;
    }

    public ConnectionEvent(String event, String value, String roomName) {
        this.event = event;
        this.value = value;
        this.roomName = roomName;
    }
}
