/*
 * Image folder URLs for services, rooms, profiles and posts, each computed once at class
 * initialisation from MyApplication.settingsUrl.
 */
package com.zallavan.chattyradio.messaging.utils;

import com.zallavan.chattyradio.MyApplication;

public class ImageUrls {

    public static final String SERVICE_IMAGE_URL = MyApplication.settingsUrl + "live/img/services/";
    public static final String ROOM_IMAGE_URL = MyApplication.settingsUrl + "live/img/rooms/";
    public static final String PROFILE_IMAGE_URL = MyApplication.settingsUrl + "live/img/users/profiles/";
    public static final String POST_IMAGE_URL = MyApplication.settingsUrl + "live/img/users/posts/";

}
