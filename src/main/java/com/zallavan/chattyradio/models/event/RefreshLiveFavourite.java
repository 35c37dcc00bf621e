package com.zallavan.chattyradio.models.event;

/** Posted after the favourite channels changed. */
public class RefreshLiveFavourite {
}
