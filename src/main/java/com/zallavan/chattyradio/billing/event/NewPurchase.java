package com.zallavan.chattyradio.billing.event;

/** Posted after a purchase was stored. */
public class NewPurchase {
}
