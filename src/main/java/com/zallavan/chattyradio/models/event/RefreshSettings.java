package com.zallavan.chattyradio.models.event;

/** Posted after new remote settings are stored. */
public class RefreshSettings {
}
