/*
 * Binds an outgoing text message row and sets its sent indicator from the message's sent flag,
 * ic_sent when true and a clock outline when false. The indicator is found once in the constructor
 * and reused on every rebind.
 */
package com.zallavan.chattyradio.chat.adapter.holders.messages;

import android.view.View;
import android.widget.ImageView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingTextMessageViewHolder
        extends MessageHolders.OutcomingTextMessageViewHolder<MessageModel> {

    private final ImageView sentIndicator;

    public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        sentIndicator = itemView.findViewById(R.id.sentIndicator);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);

        // Setting the icon in both branches stops a recycled row from keeping the previous
        // message's state.
        if (message.isSentSuccess()) {
            sentIndicator.setBackgroundResource(R.drawable.ic_sent);
        } else {
            sentIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
        }
    }
}
