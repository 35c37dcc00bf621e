/*
 * Wraps one id string, set by the constructor and read through getId.
 */
package com.zallavan.chattyradio.chat.model.event;

public class DeleteConversation {


    public DeleteConversation(String id) {
        this.id = id;
    }

    private String id;

    public String getId() {
        return id;
    }
}
