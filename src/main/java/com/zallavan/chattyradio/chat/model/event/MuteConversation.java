/*
 * Wraps a single DialogModel, stored by the constructor and returned as is by getDialog.
 */
package com.zallavan.chattyradio.chat.model.event;

import com.zallavan.chattyradio.chat.model.DialogModel;

public class MuteConversation {


    public MuteConversation(DialogModel dialog) {
        this.dialog = dialog;
    }

    private DialogModel dialog;

    public DialogModel getDialog() {
        return dialog;
    }
}
