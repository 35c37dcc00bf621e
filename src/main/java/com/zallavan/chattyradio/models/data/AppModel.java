/*
 * Carries three store links for one app, read from JSON by deserialize and written back by
 * serialize. Gson fills the private fields by reflection, which is why the class has no setters or
 * constructor.
 */
package com.zallavan.chattyradio.models.data;

import com.google.gson.Gson;

/** One app with its store links. */
public class AppModel {
    private String playStoreLink;
    private String aptoideLink;
    private String apkPureLink;

    public static String serialize(AppModel model) {
        return new Gson().toJson(model);
    }

    public static AppModel deserialize(String json) {
        return new Gson().fromJson(json, AppModel.class);
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public String getAptoideLink() {
        return aptoideLink;
    }

    public String getApkPureLink() {
        return apkPureLink;
    }
}
