/*
 * Binds an incoming image message row for ChatKit. It passes the item view and payload straight to
 * the library holder and adds no behaviour of its own on bind.
 */
package com.zallavan.chattyradio.chat.adapter.holders.messages;

import android.view.View;

import com.zallavan.chattyradio.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingImageMessageViewHolder
        extends MessageHolders.IncomingImageMessageViewHolder<MessageModel> {

    public CustomIncomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);
    }
}
