/*
 * Represents a chat participant for ChatKit through IUser, with an id, a display name and a
 * one-letter gender code. The id drives both the remote avatar URL and the address from getJid.
 * The gender code picks a local fallback drawable. Gson reads and writes the three fields by name.
 */
package com.zallavan.chattyradio.chat.model;

import com.google.gson.Gson;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.messaging.utils.ImageUrls;
import com.zallavan.chattyradio.helpers.StringUtils;

import com.stfalcon.chatkit.commons.models.IUser;

public class UserModel implements IUser {
    private String id;
    private String name;
    private String gender;

    public UserModel(String id, String name, String gender) {
        this.id = id;
        this.name = name;
        this.gender = gender;
    }

    public UserModel(String id, String name) {
        this.id = id;
        this.name = name;
        // With no gender given, the code u is stored, which getAvatarResource maps to the default
        // icon.
        this.gender = "u";
    }

    /**
     * Users built from an id alone have null name and gender, so getName returns null.
     */
    public UserModel(String id) {
        this.id = id;
    }

    public static UserModel fromJson(String json) {
        return new Gson().fromJson(json, UserModel.class);
    }
    public static String toJson(UserModel model) { return new Gson().toJson(model);}

    @Override
    public String getAvatar() {
        // The avatar address depends only on the id: id 7 gives PROFILE_IMAGE_URL followed by
        // 7.jpg.
        return ImageUrls.PROFILE_IMAGE_URL + getId() + ".jpg";
    }

    public int getAvatarResource() {
        if(StringUtils.isEmpty(gender)) {
            return R.drawable.ic_account_default;
        }
        switch (gender) {
            case "f":
                return R.drawable.ic_profile_female;
            case "m":
                return R.drawable.ic_profile_male;
            default:
                return R.drawable.ic_account_default;
        }
    }

    public String getGender() {
        return gender;
    }

    public String getJid() {
        // Appends a fixed domain to the id, so id 7 gives 7@domainname.
        return id + "@domainname";
    }

    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }
}
