package com.zallavan.chattyradio.models.event;

/** Posted after the user chose another topic for a channel list. */
public class UpdateSelectedLiveTopic {
}
