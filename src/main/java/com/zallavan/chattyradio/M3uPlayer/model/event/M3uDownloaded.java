/*
 * Carries the outcome of a playlist download, a success flag plus a message, in an object whose
 * fields are set once in the constructor.
 */
package com.zallavan.chattyradio.M3uPlayer.model.event;

public class M3uDownloaded {
    private String message;
    private boolean success;

    public M3uDownloaded(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }
}
