/*
 * Produces random UUID strings, used for example as placeholder message ids.
 */
package com.zallavan.chattyradio.messaging.utils;

import java.util.UUID;

public class UuidGenerator {

    public static String newUuid() {
        return UUID.randomUUID().toString();
    }

}
