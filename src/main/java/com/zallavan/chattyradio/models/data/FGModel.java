/*
 * Immutable holder for one code string, set once in the constructor and returned by getCode.
 */
package com.zallavan.chattyradio.models.data;

/** The FG mode code: "radio_1" by default, the server's token after a login. */
public class FGModel {
    private String code;

    public FGModel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
