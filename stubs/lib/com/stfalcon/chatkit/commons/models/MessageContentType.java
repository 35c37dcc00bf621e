// Stand-in for ChatKit (com.stfalcon.chatkit.commons.models.MessageContentType): a message that
// may carry other content; Image gives the image URL (null: a plain text message).
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {
        String getImageUrl();
    }
}
