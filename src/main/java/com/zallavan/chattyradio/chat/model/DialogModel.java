/*
 * Holds one conversation in the chat list and gives it to ChatKit's dialog list through IDialog:
 * name, members, last message and unread count. Instances are built directly or rebuilt from JSON
 * with Gson, which fills the private fields by name. Renaming a field therefore changes the JSON
 * shape that fromJson and toJson share. The dialog photo is not stored; it is built from the
 * dialog id on each call.
 */
package com.zallavan.chattyradio.chat.model;

import com.google.gson.Gson;
import com.zallavan.chattyradio.messaging.utils.ImageUrls;

import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;

public class DialogModel implements IDialog<MessageModel> {
    private String id;
    private String dialogName;
    private ArrayList<UserModel> userModels;
    private MessageModel lastMessageModel;
    private int unreadCount;
    private boolean isOnline;
    /**
     * Mute state is a String, passed through unchanged by getMuted and setMuted; no values are
     * checked here.
     */
    private String isMuted;

    public DialogModel(String id, String dialogName, ArrayList<UserModel> userModels,
                       MessageModel lastMessageModel, int unreadCount, boolean isOnline,
                       String isMuted) {
        this.id = id;
        this.dialogName = dialogName;
        this.userModels = userModels;
        this.lastMessageModel = lastMessageModel;
        this.unreadCount = unreadCount;
        this.isOnline = isOnline;
        this.isMuted = isMuted;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getMuted() {
        return isMuted;
    }

    public void setMuted(String muted) {
        isMuted = muted;
    }

    /**
     * Fields missing from the JSON are left at Java defaults: null for objects, 0 for unreadCount,
     * false for isOnline.
     */
    public static DialogModel fromJson(String json) {
        return new Gson().fromJson(json, DialogModel.class);
    }

    public static String toJson(DialogModel model) {
        return new Gson().toJson(model);
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getDialogPhoto() {
        // For an id of 42 this yields PROFILE_IMAGE_URL followed by 42.jpg. A null id gives
        // null.jpg, because string concatenation prints null.
        return ImageUrls.PROFILE_IMAGE_URL + getId() + ".jpg";
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public MessageModel getLastMessage() {
        return lastMessageModel;
    }

    @Override
    public ArrayList<UserModel> getUsers() {
        return userModels;
    }
}
