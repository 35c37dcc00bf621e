/*
 * Holds a type string and a result string, both set by the constructor. The class offers only
 * getters for them.
 */
package com.zallavan.chattyradio.chat.model.event;

public class ImageUploaded {


    public ImageUploaded(String type, String result) {
        this.type = type;
        this.result = result;
    }

    private String type;
    private String result;

    public String getResult() {
        return result;
    }

    public String getType() {
        return type;
    }
}
