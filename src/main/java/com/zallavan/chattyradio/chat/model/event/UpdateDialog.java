/*
 * Wraps one MessageModel, stored by the constructor and returned unchanged by getMessageModel,
 * with no setter.
 */
package com.zallavan.chattyradio.chat.model.event;

import com.zallavan.chattyradio.chat.model.MessageModel;

public class UpdateDialog {

    public UpdateDialog(MessageModel messageModel) {
        this.messageModel = messageModel;
    }

    private MessageModel messageModel;

    public MessageModel getMessageModel() {
        return messageModel;
    }
}
