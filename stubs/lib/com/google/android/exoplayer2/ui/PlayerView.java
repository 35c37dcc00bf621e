// Stand-in for ExoPlayer 2.15 UI (com.google.android.exoplayer2.ui.PlayerView): a FrameLayout
// that holds the player and renders no video. Its children (controller exo_controller, artwork
// exo_artwork, the app's exo_webView ...) come from the app's layout, nested inside it.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

public class PlayerView extends FrameLayout {
    private Player player;

    public PlayerView(Context context) {
        super(context);
    }

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only stores the player; unlike ExoPlayer, the controller is not given it.
     */
    public void setPlayer(Player player) {
        this.player = player;
    }
}
