/*
 * Holds the signed-in account's details, including email, password and API key, and converts them
 * to and from JSON with Gson. Field names such as api_key and created_at are the JSON keys as
 * written and read. The avatar is offered two ways: a remote URL built from the id, and a local
 * drawable picked from the gender code.
 */
package com.zallavan.chattyradio.chat.model;

import com.google.gson.Gson;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.messaging.utils.ImageUrls;
import com.zallavan.chattyradio.helpers.StringUtils;

public class MyInfoModel {
    private String id;
    private String email;
    private String name;
    private String password;
    private String gender;
    private String api_key;
    private String created_at;

    /**
     * Leaves every field null until something fills it, for example Gson when parsing.
     */
    public MyInfoModel() {
    }

    public MyInfoModel(String id, String email, String name, String password, String gender,
                       String api_key, String created_at) {
        this.id = id;
        this.email = email;
        this.name = name;
        this.password = password;
        this.gender = gender;
        this.api_key = api_key;
        this.created_at = created_at;
    }

    public static MyInfoModel fromJson(String json) {
        return new Gson().fromJson(json, MyInfoModel.class);
    }
    public static String toJson(MyInfoModel model) { return new Gson().toJson(model);}

    /**
     * The id becomes the file name, so id 42 gives PROFILE_IMAGE_URL followed by 42.jpg.
     */
    public String getAvatarUrl() {
        return ImageUrls.PROFILE_IMAGE_URL + getId() + ".jpg";
    }

    public String getCreatedAt(){
        return created_at;
    }

    /**
     * Gives a local placeholder drawable without any network access. When StringUtils.isEmpty
     * reports the gender empty, the default account icon is returned before the switch is reached.
     */
    public int getAvatarResource() {
        if(StringUtils.isEmpty(gender)) {
            return R.drawable.ic_account_default;
        }
        // f gives the female icon and m the male icon. Any other code, such as u, falls to the
        // default icon.
        switch (gender) {
            case "f":
                return R.drawable.ic_profile_female;
            case "m":
                return R.drawable.ic_profile_male;
            default:
                return R.drawable.ic_account_default;
        }
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
