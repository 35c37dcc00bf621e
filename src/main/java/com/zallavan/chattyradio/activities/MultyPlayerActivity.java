/*
 * Shows 2 to 5 players full screen, the count coming from the "KEY_DATA" extra, and each one opens
 * a player dialog when tapped. The dialog type is chosen at tap time from the stored app mode.
 * While the screen is started it listens on the default EventBus for CloseLiveFragmentDialog. On
 * such an event, on the UI thread, it can drop focus from the named view, then re-applies full
 * screen.
 */
package com.zallavan.chattyradio.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.helpers.ScreenHelper;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.models.event.CloseLiveFragmentDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MultyPlayerActivity extends AppCompatActivity {

    /**
     * event.getViewId() must name a view in the current layout, or findViewById returns null.
     */
    private void onCloseLiveDialog(CloseLiveFragmentDialog event) {

        if (event.shouldDisableFocus()) {

            findViewById(event.getViewId()).setFocusable(false);
            findViewById(event.getViewId()).setFocusableInTouchMode(false);
        }

        ScreenHelper.applyFullscreenWindow(getWindow());
    }

    /**
     * playerId is passed to the dialog as well as used to find the view, so the dialog knows which
     * player was tapped.
     */
    private void setupPlayerClick(int playerId) {

        findViewById(playerId).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Read on each tap, so a mode change takes effect without recreating the screen.
                // "FG" opens the "tv" dialog; any other mode opens the M3U one.
                if (SettingsStore.getAppMode(getApplicationContext()).equals("FG")) {

                    DialogLauncher.showMultiPlayerDialog(MultyPlayerActivity.this, "tv", playerId, getSupportFragmentManager());

                } else {

                    // m3u mode
                    DialogLauncher.showMultiPlayerDialog(MultyPlayerActivity.this, "M3U_MODEL", playerId, getSupportFragmentManager());
                }
            }
        });
    }

    private void setupLayout(int quadrants) {

        // Any other count sets no content view and leaves the window empty.
        switch (quadrants) {

            // Two players: only player1 and player2 get listeners, and row_container_2 is hidden.
            case 2:
                setContentView(R.layout.activity_multy_player);

                ScreenHelper.applyFullscreenWindow(getWindow());

                setupPlayerClick(R.id.player1);
                setupPlayerClick(R.id.player2);

                findViewById(R.id.row_container_2).setVisibility(View.GONE);

                break;
            // Three players: player1, player3 and player4 get listeners; player2 gets none, and
            // container_2 is hidden instead.
            case 3:
                setContentView(R.layout.activity_multy_player);

                ScreenHelper.applyFullscreenWindow(getWindow());

                setupPlayerClick(R.id.player1);
                setupPlayerClick(R.id.player3);
                setupPlayerClick(R.id.player4);

                findViewById(R.id.container_2).setVisibility(View.GONE);

                break;
            case 4:

                setContentView(R.layout.activity_multy_player);

                ScreenHelper.applyFullscreenWindow(getWindow());

                setupPlayerClick(R.id.player1);
                setupPlayerClick(R.id.player2);
                setupPlayerClick(R.id.player3);
                setupPlayerClick(R.id.player4);

                break;

            // Five players use a separate layout with a fifth player view.
            case 5:

                setContentView(R.layout.activity_multy_player_5);

                ScreenHelper.applyFullscreenWindow(getWindow());

                setupPlayerClick(R.id.player1);
                setupPlayerClick(R.id.player2);
                setupPlayerClick(R.id.player3);
                setupPlayerClick(R.id.player4);
                setupPlayerClick(R.id.player5);

                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getExtras();

        if (data != null) {
            // Without KEY_DATA no layout is set.
            if (data.containsKey("KEY_DATA")) {
                setupLayout(data.getInt("KEY_DATA"));
            }
        }
    }

    @Subscribe
    public void onMessageEvent(CloseLiveFragmentDialog event) {
        // EventBus's default mode delivers on the posting thread, so the view changes are posted
        // to the UI thread.
        runOnUiThread(() -> onCloseLiveDialog(event));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so events are handled only while started.
        // The pairing also avoids registering twice, which EventBus rejects.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {

        EventBus.getDefault().unregister(this);

        super.onStop();
    }

}
