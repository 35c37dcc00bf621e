/*
 * Binds an incoming text message in a room. It adds the sender's name to the usual ChatKit text
 * row and sends avatar taps and long presses to the listener held in the payload. The name view
 * comes from the constructor lookup of nameTextView. The listener is read from the mutable
 * RoomMessageListenerHolder at the moment of the tap.
 */
package com.zallavan.chattyradio.chat.adapter.holders.messages;

import android.view.View;
import android.widget.TextView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class RoomCustomIncomingTextMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<MessageModel> {

    private final TextView nameTextView;

    public interface RoomMessageClickListener {
        void onMessageClick(MessageModel message);
        void onMessageLongClick(MessageModel message);
    }

    public static class RoomMessageListenerHolder {
        public RoomMessageClickListener listener;

        public RoomMessageListenerHolder() {
        }
    }

    public RoomCustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        nameTextView = itemView.findViewById(R.id.nameTextView);
    }

    @Override
    public void onBind(final MessageModel message) {
        super.onBind(message);

        // This line needs message.getUser() to be non-null; a message with no sender throws here.
        nameTextView.setText(message.getUser().getName());

        // With a null payload both avatar handlers do nothing. A payload of another type fails
        // this cast on bind.
        final RoomMessageListenerHolder holder = (RoomMessageListenerHolder) this.payload;

        userAvatar.setOnClickListener(view -> {
            if(holder != null && holder.listener != null)
                holder.listener.onMessageClick(message);
        });

        userAvatar.setOnLongClickListener(view -> {
            if(holder != null && holder.listener != null)
                holder.listener.onMessageLongClick(message);
            // False leaves the long press unconsumed for Android.
            return false;
        });
    }
}
