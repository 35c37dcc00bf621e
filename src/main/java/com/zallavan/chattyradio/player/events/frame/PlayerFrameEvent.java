/*
 * Immutable event carrying the int frame number given at construction, read back through getFrame.
 */
package com.zallavan.chattyradio.player.events.frame;

/** Posted when the player of a multi-player frame takes the sound. */
public class PlayerFrameEvent {
    private final int frame;

    public PlayerFrameEvent(int frame) {
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }
}
