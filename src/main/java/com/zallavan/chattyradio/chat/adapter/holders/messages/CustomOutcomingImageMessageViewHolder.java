/*
 * Binds an outgoing image message row and shows a sent-state icon beside it: a tick once the
 * message is marked sent, a clock outline while it is not. The indicator view is looked up once in
 * the constructor, so the row layout must contain a view with id sentIndicator.
 */
package com.zallavan.chattyradio.chat.adapter.holders.messages;

import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.chat.model.MessageModel;
import com.stfalcon.chatkit.messages.MessageHolders;

public class CustomOutcomingImageMessageViewHolder
        extends MessageHolders.OutcomingImageMessageViewHolder<MessageModel> {

    private final ImageView sentIndicator;

    public CustomOutcomingImageMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        sentIndicator = itemView.findViewById(R.id.sentIndicator);
    }

    @Override
    protected Object getPayloadForImageLoader(MessageModel message) {
        // Every image message gets the same payload for the image loader, a pair of 100 and 100,
        // whatever the message holds.
        return new Pair<>(100, 100);
    }

    @Override
    public void onBind(MessageModel message) {
        super.onBind(message);

        // Both branches set the background, so a recycled row never keeps the icon of the message
        // it showed before.
        if (message.isSentSuccess()) {
            sentIndicator.setBackgroundResource(R.drawable.ic_sent);
        } else {
            sentIndicator.setBackgroundResource(R.drawable.ic_clock_outline_white_24dp);
        }
    }
}
