/*
 * Binds an incoming text message row and sends taps and long presses on the sender's avatar to a
 * listener carried in the holder payload. The payload is a mutable MessageListenerHolder, so the
 * listener can be set or swapped after the adapter is built. Each handler reads holder.listener
 * when the tap happens, not when the row is bound.
 */
package com.zallavan.chattyradio.chat.adapter.holders.messages;

import android.view.View;

import com.zallavan.chattyradio.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageModel> {


    public interface MessageClickListener {
        void onMessageClick(MessageModel message);
        void onMessageLongClick(MessageModel message);
    }

    public static class MessageListenerHolder {
        public MessageClickListener listener;

        public MessageListenerHolder() {
        }
    }

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(final MessageModel message) {
        super.onBind(message);

        // A null payload turns both avatar handlers into no-ops. A non-null payload of any other
        // type makes this cast throw ClassCastException on bind.
        final MessageListenerHolder holder = (MessageListenerHolder) this.payload;

        userAvatar.setOnClickListener(view -> {
            if(holder != null && holder.listener != null)
                holder.listener.onMessageClick(message);
        });

        userAvatar.setOnLongClickListener(view -> {
            if(holder != null && holder.listener != null)
                holder.listener.onMessageLongClick(message);
            // Returning false leaves the long press unconsumed, so Android treats the event as not
            // handled by this listener.
            return false;
        });
    }
}
