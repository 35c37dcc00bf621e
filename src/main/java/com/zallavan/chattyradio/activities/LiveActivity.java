/*
 * Plays one live channel and surrounds it with chat, a horizontal strip of sibling channels and a
 * strip of backup servers. Nothing plays in onCreate: resumePlayback reads the LIVE_MODEL intent
 * extra and calls reloadLive. reloadLive then has initializePlayer choose an embedded web page, a
 * one- or two-stage redirect lookup, or a direct ExoPlayer source. Playback errors rotate through
 * backupList, and EventBus events received between onStart and onStop refresh the sibling list or
 * restart playback when the stored data of the current channel changes. liveModel, backupIndex,
 * player and the redirect helpers are shared by all these paths, so releasePlayer runs before
 * every initializePlayer and at most one player and one pending lookup exist at a time.
 */
package com.zallavan.chattyradio.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.zallavan.chattyradio.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.chattyradio.MyApplication;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.ads.AdsHelper;
import com.zallavan.chattyradio.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.chattyradio.billing.event.NewPurchase;
import com.zallavan.chattyradio.chat.model.RoomModel;
import com.zallavan.chattyradio.chat.model.event.ConnectionEvent;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.fragments.FavouriteChannelsFragment;
import com.zallavan.chattyradio.helpers.AccountStatus;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.CastLauncher;
import com.zallavan.chattyradio.helpers.ForegroundHelper;
import com.zallavan.chattyradio.helpers.OptionMaps;
import com.zallavan.chattyradio.helpers.ScreenHelper;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.lists.BackupLiveAdapter;
import com.zallavan.chattyradio.lists.LiveAdapter;
import com.zallavan.chattyradio.models.data.BackupLiveModel;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;
import com.zallavan.chattyradio.models.event.RefreshLiveByTopic;
import com.zallavan.chattyradio.models.event.RefreshLiveFavourite;
import com.zallavan.chattyradio.models.event.RefreshLiveSingle;
import com.zallavan.chattyradio.models.event.RefreshSettings;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.dialogs2.TipsHelper;
import com.zallavan.chattyradio.billing.PurchaseStore;
import com.zallavan.chattyradio.services.SwipOutBinder;
import com.zallavan.chattyradio.services.SwipOutService;
import com.zallavan.chattyradio.dialogs.AuthenticationDialog;
import com.zallavan.chattyradio.social.fragments.ChatRoomFragment;
import com.zallavan.chattyradio.social.fragments.PrivateChatFragment;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.IdUtils;
import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageOne;
import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageTwo;
import com.zallavan.chattyradio.network.redirect.RedirectHelper;
import com.zallavan.chattyradio.network.redirect.WebRedirectHelper;
import com.zallavan.chattyradio.player.TrackDialogs;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Registered as its own audio focus listener in onCreate, so onAudioFocusChange pauses and resumes
 * whichever of the ExoPlayer or the web page is active.
 */
public class LiveActivity extends AppCompatActivity implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Assigned in onCreate and returned by getInstance, so it refers to the most recently created
     * LiveActivity; nothing in this class clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static LiveActivity instance;
    /**
     * The channel now shown. selectLive, resumePlayback and the background EventBus handlers
     * replace it, and the redirect callbacks read it to decide whether a late result still
     * applies.
     */
    LiveModel liveModel;
    private RoomModel roomModel;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private PlayerControlView controlView;
    private ConstraintLayout mainMediaFrame;
    private FrameLayout midMediaFrame;
    private ImageView artworkView;
    private ImageButton volumeButton;
    // for saving station url and user agent
    private String lastUrl;
    private String lastAgent;

    /**
     * Only ever 0 or 1 (see setMuted); initializePlayer applies it to each new player, so muting
     * survives a reload or server switch.
     */
    private float volume = 1;
    /**
     * True while the chat room fragment is in chat_frame and false while the lobby is. The swap
     * menu item reads it to show the other one.
     */
    private boolean chatMode = true;
    private Boolean isFullscreen = false;
    /**
     * Makes refreshScreen build the sibling channel list only once; later channel switches reuse
     * the same adapter through selectLive.
     */
    private boolean firstLoad = true;
    /**
     * Index of the current channel in the last list loaded by an EventBus refresh, used by
     * scrollToPosition and scrollToFavourite.
     */
    private int scrollPosition = 0;
    public boolean lightOff = false;
    /**
     * Position in backupList of the server being tried. loadBackupServers resets it to 0,
     * onBackupClick sets it to the tapped entry, and onPlayerError advances it with wraparound.
     */
    int backupIndex = 0;
    /**
     * Keeps the "checking servers" toast to one per run of failures; onIsPlayingChanged sets it
     * back to true once playback starts.
     */
    private boolean serverCheckToast = true;
    /**
     * While true, the next player error retries the same server instead of moving to the next one;
     * the first error clears it and a successful start sets it again.
     */
    private boolean firstServerError = true;
    private TextView qualityText;
    private TextView onlineUsersText;
    private ImageButton fullscreenButton;
    public Toolbar toolbar;
    private Dialog fullscreenDialog;
    private DefaultTrackSelector trackSelector;
    private TrackGroupArray trackGroups;
    private AudioManager audioManager;
    private Player.Listener playerListener;
    private RecyclerView recyclerView;
    private RecyclerView backupRecyclerView;
    private TextView backupTitle;
    private WrapContentLinearLayoutManager layoutManager;
    private LiveAdapter liveAdapter;
    private ProgressBar progressBar;
    private FlexboxLayout buttonsLayout;
    private LinearLayout durationLayout;
    private AdView adView;
    private RedirectHelper redirectHelper;
    private WebRedirectHelper webRedirectHelper;
    private WebView webView;
    DoubleRedirectStageOne firstStageHelper;
    DoubleRedirectStageTwo secondStageHelper;
    //backup servers
    ArrayList<BackupLiveModel> backupList;
    BackupLiveAdapter backupAdapter;

    public static LiveActivity getInstance() {
        return instance;
    }

    /**
     * The player is released only when no fragment is on the back stack, because only then does
     * back leave the activity; otherwise back just pops a chat fragment and playback continues.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            releasePlayer();
        }
        super.onBackPressed();
    }

    /**
     * Fullscreen follows the device rotation. It passes false so no orientation is requested on
     * top of the one the system just applied.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen(false);
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullscreen(false);
        }
    }

    /**
     * Builds views, the fullscreen dialog and the player listener, but starts no playback;
     * resumePlayback does that from onStart on API 24 and above, or from onResume below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are applied before setContentView, while the window is still being
        // configured.
        setupWindow();
        setContentView(R.layout.activity_live);
        instance = this;
        adView = AdsHelper.showBanner(this, this, "ACTIVITY_LIVE");

        // With a native ad the chat frame is hidden and the ad scroll view shown; otherwise the
        // reverse. hideAds switches back after a purchase.
        if (AccountStatus.showsNativeAd(getApplicationContext())) {
            AdsHelper.addNativeAdToView(this, this, R.id.native_ad_frame);
            findViewById(R.id.chat_frame).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ad_scrollview).setVisibility(View.GONE);
        }
        playerView = findViewById(R.id.video_view);
        mainMediaFrame = findViewById(R.id.main_media_frame);
        midMediaFrame = findViewById(R.id.mid_media_frame);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Focus is requested once per activity and given up in onDestroy; changes in between reach
        // onAudioFocusChange.
        if (audioManager != null) {
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Back inside the fullscreen dialog follows the same rules as the fullscreen button: it
        // returns to portrait only when the app neither stays fullscreen nor forbids rotation, and
        // otherwise releases the player and closes the activity. super.onBackPressed then
        // dismisses the dialog.
        fullscreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (isFullscreen) {
                    if (!CastLauncher.staysFullscreen(getApplicationContext())) {
                        if (CastLauncher.canRotate(getApplicationContext())) {
                            exitFullscreen(true);
                        } else {
                            releasePlayer();
                            finish();
                        }
                    } else {
                        releasePlayer();
                        finish();
                    }
                }
                super.onBackPressed();
            }
        };

        // These controls are children of the player's controller view rather than the activity
        // layout, so they move with playerView when it is re-parented into the fullscreen dialog.
        controlView = playerView.findViewById(R.id.exo_controller);
        artworkView = playerView.findViewById(R.id.exo_artwork);
        onlineUsersText = controlView.findViewById(R.id.exo_online_users);
        qualityText = controlView.findViewById(R.id.server_quality);
        fullscreenButton = controlView.findViewById(R.id.exo_fullscreen_icon);
        volumeButton = controlView.findViewById(R.id.exo_volume);
        controlView.findViewById(R.id.exo_quality_icon).setOnClickListener(this::onQualityClick);
        progressBar = controlView.findViewById(R.id.indeterminateBar);
        buttonsLayout = controlView.findViewById(R.id.buttons_linearlayout);
        durationLayout = controlView.findViewById(R.id.duration_linear_layout);
        recyclerView = controlView.findViewById(R.id.recycleview);
        backupRecyclerView = controlView.findViewById(R.id.backup_recycleview);
        backupTitle = controlView.findViewById(R.id.backup_title);

        // initializePlayer attaches this listener only for direct streams and releasePlayer
        // removes it, so web and redirect paths never report here until they fall through to a
        // direct stream.
        playerListener = new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                Timber.d("Nora_test: ExoPlaybackException = %s", error.toString());
                Timber.d("Nora_test: ExoPlaybackException getErrorCodeName = %s", error.getErrorCodeName());
                Timber.d("Nora_test: ExoPlaybackException toBundle = %s", error.toBundle());
                Timber.d("Nora_test: ExoPlaybackException errorCode = %s", error.errorCode);
                Timber.d("Nora_test: ExoPlaybackException backupIndex = %s", backupIndex);
                buttonsLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                LocalSettingsModel localSettingsModel = SettingsStore.getLocalSettings(getApplicationContext());
                // Should try all the available URL
                if (backupList != null && backupList.size() > 1) {
                    if (!firstServerError) {
                        if (localSettingsModel.isServerCheckEnabled()) {
                            if (serverCheckToast) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_cheak_servers), Toast.LENGTH_SHORT).show();
                                serverCheckToast = false;
                            }
                            Timber.d("Nora_test: old index = %s", backupIndex);
                            // Wraparound example: with three servers and backupIndex 2, the
                            // increment gives 3, which is not below the size, so it becomes 0 and
                            // the main server is tried again.
                            backupIndex++;
                            if (backupIndex >= backupList.size()) {
                                backupIndex = 0;
                            }
                            Timber.d("Nora_test: new index = %s", backupIndex);
                            // Moves the highlight in the backup strip so the user sees which
                            // server is being tried.
                            backupAdapter.setSelected(backupList.get(backupIndex));
                        }
                    } else {
                        firstServerError = false;
                        Timber.d("Nora_test: firstServerError = %s", firstServerError);
                    }
                    releasePlayer();
                    initializePlayer(backupList.get(backupIndex).getUrl(), backupList.get(backupIndex).getAgent());
                } else {
                    releasePlayer();
                    initializePlayer(liveModel.getUrl(), liveModel.getAgent());
                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray trackSelections) {
                if (tracks != trackGroups) {
                    trackGroups = tracks;
                }
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Timber.d("Nora_test: onIsLoadingChanged isLoading= %s", isLoading);
                if (isLoading && player != null && !player.isPlaying()) {
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Timber.d("Nora_test: onIsPlayingChanged isPlaying= %s", isPlaying);
                if (isPlaying) {
                    updateQuality();
                    //Load radio logo if exists
                    if (!StringUtils.isEmpty(liveModel.getType()) && liveModel.getType().equals("radio") && !StringUtils.isEmpty(liveModel.getLogo())) {
                        // The logo fills the artwork view only for channels of type radio that
                        // have one; other types keep whatever the artwork view already shows.
                        Glide.with(getApplicationContext()).load(liveModel.getLogo())
                                .transition(DrawableTransitionOptions.withCrossFade()).into(artworkView);
                        artworkView.setVisibility(View.VISIBLE);
                    }

                    progressBar.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    // A successful start ends the run of failures, so the next error again gets
                    // one toast and one retry of the same server before rotation.
                    serverCheckToast = true;
                    firstServerError = true;
                    Timber.d("Nora_test: firstServerError = %s", firstServerError);
                }
            }

            // These callbacks and the rest below are empty overrides; only errors, loading,
            // playing and track changes affect the screen.
            @Override
            public void onVolumeChanged(float value) {
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean enabled) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
            }

            @Override
            public void onSeekProcessed() {
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
            }

            @Override
            public void onDeviceVolumeChanged(int value, boolean enabled) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int reason) {
            }

            @Override
            public void onPlaybackStateChanged(int state) {
            }

            @Override
            public void onCues(List items) {
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands commands) {
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean enabled) {
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            }

            @Override
            public void onEvents(Player eventPlayer, Player.Events events) {
            }

            @Override
            public void onMetadata(Metadata metadata) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int state) {
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
            }

            @Override
            public void onStaticMetadataChanged(List metadataList) {
            }

            @Override
            public void onRenderedFirstFrame() {
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int rotation, float ratio) {
            }

            @Override
            public void onDeviceInfoChanged(com.google.android.exoplayer2.device.DeviceInfo deviceInfo) {
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            }
        };

        // Both handlers read player and fullscreen state when clicked, so they work across player
        // rebuilds without being set again.
        fullscreenButton.setOnClickListener(this::onFullscreenClick);
        volumeButton.setOnClickListener(this::onVolumeClick);

        // The activity may start in landscape, where no configuration change is delivered, so
        // fullscreen is entered here without requesting an orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullscreen(false);
        }
    }

    /**
     * Reads liveModel, so it needs resumePlayback to have parsed the intent by the time the menu
     * is built. Swap is hidden for accounts flagged by AccountStatus and for M3U channels.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.live_activity_actionbarmenu, menu);
        if (AccountStatus.isSwapHidden(getApplicationContext()) || (!StringUtils.isEmpty(liveModel.getType()) && liveModel.getType().equals("M3U_MODEL"))) {
            menu.findItem(R.id.action_swap).setVisible(false);
        }

        //Check if there are unseen tips
        if (AccountStatus.hasUnseenTips(getApplicationContext())) {
            // The swap tip is shown whenever unseen tips remain; AccountStatus decides when that
            // stops.
            TipsHelper.showSwapTip(this, this);
        }
        return true;
    }

    /**
     * Releases the player and any pending redirect lookups, reports the close to ForegroundHelper
     * and gives up audio focus taken in onCreate.
     */
    @Override
    public void onDestroy() {
        Timber.d("Nora_test: onDestroy");
        if (adView != null) {
            adView.destroy();
        }
        releasePlayer();
        ForegroundHelper.onAppClosed(getApplicationContext(), 1);
        audioManager.abandonAudioFocus(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_cast) {
            // The JSON round trip makes an independent LiveModel, so overriding url and agent for
            // casting leaves liveModel unchanged.
            LiveModel castItemModel = LiveModel.fromJson(LiveModel.toJson(liveModel));
            //Set playing stream
            if (!StringUtils.isEmpty(lastUrl) && !StringUtils.isEmpty(lastAgent)) {
                castItemModel.setAgent(lastAgent);
                castItemModel.setUrl(lastUrl);
            }
            DialogLauncher.showCastDialog(this, castItemModel, getSupportFragmentManager());
        } else if (id == R.id.action_menu) {
            if (!StringUtils.isEmpty(liveModel.getType()) && liveModel.getType().equals("SHOW_MODEL")) {
                com.zallavan.chattyradio.dialogs3.DialogLauncher.showLiveDialog(this, liveModel, getWindow(), getSupportFragmentManager());
            } else {
                com.zallavan.chattyradio.dialogs3.DialogLauncher.showLiveDialog(this, liveModel, getWindow(), getSupportFragmentManager());
            }
        } else if (id == R.id.action_swap) {
            //Show authentication for a non registered user
            if (AccountStatus.isGuest(getApplicationContext())) {
                AuthenticationDialog.newInstance(getApplicationContext(), true, false).show(getSupportFragmentManager(), getClass().getSimpleName());
            } else {
                // Swapping is skipped for shows and for channels with no type. Otherwise it
                // toggles between the room fragment (chatMode true) and the lobby.
                if (liveModel.getType() != null && !liveModel.getType().equals("SHOW_MODEL")) {
                    if (chatMode) {
                        showLobbyFragment();
                    } else {
                        showRoomFragment(RoomModel.toJson(roomModel));
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        // Cleared before pausePlayback so its background hand-off check can pass while the
        // activity leaves the screen.
        MyApplication.isInForeground = false;
        if (adView != null) {
            adView.pause();
        }
        // On API 23 and below, playback is paused here and resumed in onResume. From API 24 the
        // onStart/onStop pair does it instead, so a visible but paused window in multi-window mode
        // keeps playing. Each device uses only one of the two pairs.
        if (Util.SDK_INT <= 23) {
            pausePlayback();
        }
        //Disconnect Xmpp
        if (AccountStore.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setStatus(this.getApplicationContext(), false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        } else {
            // With no banner from onCreate, a fresh attempt to show one is made on every resume.
            AdsHelper.resumeBanner(this, this, "ACTIVITY_LIVE");
        }
        DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        DialogLauncher.checkPrompts(this, getSupportFragmentManager());
        if (Util.SDK_INT <= 23) {
            resumePlayback();
        }
        ForegroundHelper.onAppForeground(this.getApplicationContext());
        try {
            // Returning to the screen ends any background playback service started by
            // pausePlayback; any failure to stop it is ignored.
            stopService(new Intent(getBaseContext(), SwipOutService.class));
        } catch (Exception ignore) {
        }
        // Set only after the service is stopped, so a pausePlayback that follows sees the correct
        // foreground state.
        MyApplication.isInForeground = true;
        //Connect Xmpp
        if (AccountStore.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setStatus(getApplicationContext(), true);
            ConnectXmpp.checkConnection(getApplicationContext());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus handlers run only while started, so events sent while stopped are missed and
        // the next resume reloads from the intent instead.
        EventBus.getDefault().register(this);
        if (Util.SDK_INT > 23) {
            resumePlayback();
        }
    }

    @Override
    public void onStop() {
        // Unregistered before pausePlayback so no refresh event can restart the player while it is
        // being handed off or released.
        EventBus.getDefault().unregister(this);
        if (Util.SDK_INT > 23) {
            pausePlayback();
        }
        super.onStop();
    }

    /**
     * Runs on a background thread. It reacts only to occupant updates for this channel's room,
     * whose name is built the same way as in selectLive and resumePlayback, and posts the count to
     * the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(ConnectionEvent event) {
        if (!StringUtils.isEmpty(event.getEvent()) && "BROADCAST__ROOM_OCCUPANTS_UPDATED".equals(event.getEvent()) && !StringUtils.isEmpty(event.getRoomName()) && event.getRoomName().equals(liveModel.getId() + "@conference.domainname")) {
            runOnUiThread(() -> updateOnlineUsers(event));
        }
    }

    /**
     * Runs on a background thread and handles only refreshes for this channel's type and topic. It
     * reads the topic from the database, records where the current channel sits, and if the stored
     * entry now differs and has both url and agent, adopts it and restarts playback on the UI
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic event) {
        if (event.getType().equals(liveModel.getType()) && event.getTopic().equals(liveModel.getTopic().getId())) {
            Timber.d("Nora_test: RefreshLiveByTopic(Activity)");
            ArrayList<LiveModel> topicList = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).liveDao().getByTopic(liveModel.getType(), liveModel.getTopic().getId());
            for (int i = 0; i < topicList.size(); i++) {
                if (topicList.get(i).getId().equals(liveModel.getId())) {
                    scrollPosition = i;
                    if (!liveModel.equals(topicList.get(i))) {
                        Timber.d("Nora_test: RefreshLiveByTopic(Activity): url changed");
                        if (topicList.get(i) != null && !StringUtils.isEmpty(topicList.get(i).getUrl()) && !StringUtils.isEmpty(topicList.get(i).getAgent())) {
                            liveModel = topicList.get(i);
                            runOnUiThread(this::reloadPlayerOnUrlChange);
                        }
                    }
                }
            }

            // Skipped until loadLiveList has created the adapter and layout manager, so events
            // arriving before the first list load change nothing on screen.
            if (liveAdapter != null && layoutManager != null) {
                runOnUiThread(() -> liveAdapter.setItems(topicList));
                try {
                    runOnUiThread(this::scrollToPosition);
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * Applies only when the current channel was opened from the favourites topic; it mirrors the
     * topic refresh using the favourites query.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveFavourite event) {
        Timber.d("Nora_test: RefreshFavouriteLive(Activity)");
        if (liveModel.getTopic().getId().equals(FavouriteChannelsFragment.FAVOURITES_KEY)) {
            ArrayList<LiveModel> favouriteList = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).liveDao().getFavourites();
            for (int i = 0; i < favouriteList.size(); i++) {
                // Every matching id updates scrollPosition, so with duplicate ids the last match
                // wins.
                if (favouriteList.get(i).getId().equals(liveModel.getId())) scrollPosition = i;
                if (favouriteList.get(i).getId().equals(liveModel.getId()) && !liveModel.equals(favouriteList.get(i))) {
                    Timber.d("Nora_test: RefreshFavouriteLive(Activity): url changed");
                    if (favouriteList.get(i) != null && !StringUtils.isEmpty(favouriteList.get(i).getUrl()) && !StringUtils.isEmpty(favouriteList.get(i).getAgent())) {
                        liveModel = favouriteList.get(i);
                        runOnUiThread(this::reloadPlayerOnFavourite);
                    }
                }
            }
            if (liveAdapter != null && layoutManager != null) {
                runOnUiThread(() -> liveAdapter.setItems(favouriteList));
                runOnUiThread(this::scrollToFavourite);
            }
        }
    }

    /**
     * First updates the item in the sibling strip if the adapter holds it. Then, if the event is
     * about the current channel and its data changed with both url and agent present, playback
     * restarts with the new model.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveSingle event) {
        if (event != null) {
            if (liveAdapter != null && liveAdapter.updateItem(event.getModel())) {
                runOnUiThread(this::refreshLiveAdapter);
            }

            if (!StringUtils.isEmpty(event.getModel().getId()) && event.getModel().getId().equals(liveModel.getId())) {
                if (!liveModel.equals(event.getModel())) {
                    Timber.d("Nora_test: RefreshLiveSingle(Activity): Data changed");
                    if (!StringUtils.isEmpty(event.getModel().getUrl()) && !StringUtils.isEmpty(event.getModel().getAgent())) {
                        liveModel = event.getModel();
                        runOnUiThread(this::reloadPlayerOnSingle);
                    }
                } else {
                    Timber.d("Nora_test: RefreshLiveSingle(Activity): Data not changed");
                }
            }
        }
    }

    /**
     * Ignored when the app mode is FG. Otherwise the current channel is read from the database
     * after an M3U download, and playback restarts if the row changed and has both url and agent;
     * a missing row leaves playback as it is.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded event) {
        if (!SettingsStore.getAppMode(getApplicationContext()).equals("FG")) {
            Timber.d("Nora_test: M3uDownloaded(Activity)");
            LiveModel downloadedModel = LiveDatabase.getInstance(getApplicationContext()).liveDao().getById(liveModel.getId());
            if (!liveModel.equals(downloadedModel)) {
                Timber.d("Nora_test: M3uDownloaded(Activity): url changed");
                if (downloadedModel != null && !StringUtils.isEmpty(downloadedModel.getUrl()) && !StringUtils.isEmpty(downloadedModel.getAgent())) {
                    liveModel = downloadedModel;
                    runOnUiThread(this::reloadPlayerOnSwap);
                }
            }
        }
    }

    /**
     * No thread mode is given, so this runs on the posting thread; runOnUiThread moves the UI work
     * to the main thread either way.
     */
    @Subscribe
    public void onMessageEvent(RefreshSettings event) {
        Timber.d("Nora_test: RefreshSettings:");
        runOnUiThread(this::refreshSettings);
    }

    @Subscribe
    public void onMessageEvent(NewPurchase event) {
        Timber.d("Nora_test: NewPurchase:");
        // hideAds checks the purchase itself, so an event for a purchase that is not active
        // changes nothing.
        runOnUiThread(this::hideAds);
    }

    /**
     * Update player quality from available resolution
     */
    private void updateQuality() {
        if (player != null && player.getVideoFormat() != null && qualityText != null) {
            Timber.d("nora_test quality height = %s", player.getVideoFormat().height);
            int height = player.getVideoFormat().height;
            String quality;
            if (height < 480) {
                quality = "SD";
            } else if (height < 800) {
                quality = "HD";
            } else if (height < 1100) {
                quality = "FHD";
            } else {
                quality = "4K";
            }
            qualityText.setText(quality);
        }
    }

    /**
     * Reverses the ad layout chosen in onCreate, but only when PurchaseStore reports an active
     * purchase.
     */
    private void hideAds() {
        if (PurchaseStore.hasActivePurchase(getApplicationContext())) {
            findViewById(R.id.ad_scrollview).setVisibility(View.GONE);
            findViewById(R.id.banner_framelayout).setVisibility(View.GONE);
            findViewById(R.id.chat_frame).setVisibility(View.VISIBLE);
        }
    }

    private void refreshSettings() {
        AdsHelper.updateBanner(this, this, "ACTIVITY_LIVE");
        DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        DialogLauncher.checkPrompts(this, getSupportFragmentManager());
    }

    /**
     * Does nothing without a player, so neither the icon nor the volume field changes; with a
     * player, the field keeps the choice for the next player initializePlayer builds.
     */
    private void setMuted(final boolean muted) {
        if (player != null) {
            final Drawable newButtonDrawable;
            if (muted) {
                newButtonDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_off_white_36dp, null);
                volume = 0f;
            } else {
                newButtonDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_high_white_36dp, null);
                volume = 1f;
            }
            volumeButton.setImageDrawable(newButtonDrawable);
            player.setVolume(volume);
        }
    }

    /**
     * The event value is parsed as a whole number and formatted by IdUtils.formatCount before
     * display.
     */
    private void updateOnlineUsers(ConnectionEvent event) {
        if (onlineUsersText != null) {
            onlineUsersText.setText(IdUtils.formatCount(Long.parseLong(event.getValue())));
        }
    }

    /**
     * loadBackupServers rebuilds the backup strip from the new liveModel and resets backupIndex,
     * so rotation starts again from the new main server.
     */
    private void reloadPlayerOnUrlChange() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        loadBackupServers();
    }

    /**
     * Keeps one channel before the current one visible: position 5 scrolls to 4 at offset 0,
     * leaving the current channel second in view. Position 0 has no predecessor and scrolls to
     * itself.
     */
    private void scrollToPosition() {
        liveAdapter.notifyDataSetChanged();
        if (scrollPosition != 0) {
            layoutManager.scrollToPositionWithOffset(scrollPosition - 1, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
        }
    }

    /**
     * Same restart as reloadPlayerOnUrlChange, used after a favourites refresh.
     */
    private void reloadPlayerOnFavourite() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        loadBackupServers();
    }

    /**
     * Same scrolling rule as scrollToPosition, applied to the favourites list.
     */
    private void scrollToFavourite() {
        liveAdapter.notifyDataSetChanged();
        if (scrollPosition != 0) {
            layoutManager.scrollToPositionWithOffset(scrollPosition - 1, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
        }
    }

    private void refreshLiveAdapter() {
        liveAdapter.notifyDataSetChanged();
    }

    /**
     * Same restart, used when a single-channel refresh changed the current channel.
     */
    private void reloadPlayerOnSingle() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        loadBackupServers();
    }

    /**
     * Same restart, used after an M3U download changed the current channel.
     */
    private void reloadPlayerOnSwap() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        loadBackupServers();
    }

    /**
     * Can be called repeatedly; each part is torn down only if present. Nulling the redirect
     * helpers matters because their callbacks check the helper is non-null before acting, so a
     * lookup finishing after release is ignored. The web view is hidden and blanked but stays in
     * the layout; loadWebPlayer finds it again.
     */
    final void releasePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
        if (redirectHelper != null) {
            // Pending broadcasts are cancelled by class tag, which affects every request carrying
            // that tag, not only this activity's.
            BroadcastHelper.getInstance(getApplicationContext()).cancelAll(RedirectHelper.getTag());
            redirectHelper = null;
        }
        if (webRedirectHelper != null) {
            webRedirectHelper.stop();
            webRedirectHelper = null;
        }
        if (firstStageHelper != null) {
            BroadcastHelper.getInstance(getApplicationContext()).cancelAll(DoubleRedirectStageOne.getTag());
            firstStageHelper = null;
        }
        if (secondStageHelper != null) {
            BroadcastHelper.getInstance(getApplicationContext()).cancelAll(DoubleRedirectStageTwo.getTag());
            secondStageHelper = null;
        }

        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
            webView.loadUrl("");
            webView = null;
        }
    }

    private void onQualityClick(View view) {
        showTrackDialog();
    }

    /**
     * Entering fullscreen from the button needs rotation to be allowed. Leaving returns to
     * portrait only when the app does not stay fullscreen and rotation is allowed; otherwise the
     * player is released and the activity closes.
     */
    private void onFullscreenClick(View view) {
        if (!isFullscreen) {
            if (CastLauncher.canRotate(getApplicationContext())) {
                enterFullscreen(true);
            }
        } else {
            if (!CastLauncher.staysFullscreen(getApplicationContext())) {
                if (CastLauncher.canRotate(getApplicationContext())) {
                    exitFullscreen(true);
                } else {
                    releasePlayer();
                    finish();
                }
            } else {
                releasePlayer();
                finish();
            }
        }
    }

    private void onVolumeClick(View view) {
        // Uses the player's actual volume: any value other than 0 mutes and 0 unmutes.
        setMuted(player.getVolume() != 0);
    }

    /**
     * Later errors rotate onward from the tapped server because backupIndex is set to its
     * position. The list itself is kept, so the highlight and order stay as they were.
     */
    private void onBackupClick(BackupLiveModel backupLiveModel, int position) {
        backupIndex = backupList.indexOf(backupLiveModel);
        AdsHelper.showInterstitial(this, this);
        releasePlayer();
        initializePlayer(backupLiveModel.getUrl(), backupLiveModel.getAgent());
    }

    /**
     * The new model is written into the intent because resumePlayback rebuilds from that extra;
     * without it, coming back after a release would replay the channel first opened.
     */
    private void selectLive(LiveModel model) {
        AdsHelper.showInterstitial(this, this);
        //Update intent with new model
        if (getIntent() != null) {
            getIntent().putExtra("LIVE_MODEL", LiveModel.toJson(model));
        }
        liveModel = model;
        // The room name is built from the channel id in the same form the occupant-update filter
        // expects.
        roomModel = new RoomModel(liveModel.getId() + "@conference.domainname", liveModel.getName(), liveModel.getName(), liveModel.getName(), 30, 1, false, liveModel.getId());
        reloadLive();
    }

    /**
     * The playing id is stored before initializePlayer because every redirect callback compares
     * liveModel's id with it; a lookup started for an earlier channel is then dropped unless the
     * current channel is a show. Shows and M3U channels hide the sibling strip and online count
     * and open the lobby, other channels open their chat room, and only for logged-in users.
     */
    private void reloadLive() {
        releasePlayer();
        SettingsStore.setPlayingId(getApplicationContext(), liveModel.getId());
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupToolbar(liveModel.getName());
        refreshScreen();
        if (liveModel.getType() != null) {
            if (liveModel.getType().equals("SHOW_MODEL") || liveModel.getType().equals("M3U_MODEL")) {
                recyclerView.setVisibility(View.GONE);
                durationLayout.setVisibility(View.VISIBLE);
                onlineUsersText.setVisibility(View.GONE);
                if (AccountStore.isLoggedIn(getApplication())) {
                    showLobbyFragment();
                }
            } else {
                //Load chat fragment
                if (AccountStore.isLoggedIn(getApplication())) {
                    showRoomFragment(RoomModel.toJson(roomModel));
                }
            }
        }
    }

    /**
     * The layout manager is created on the UI thread before the worker starts, because
     * showLiveList and the refresh handlers scroll through it. The database query runs on a new
     * thread.
     */
    private void loadLiveList() {
        if (liveModel.getTopic() != null && liveModel.getTopic().getId() != null) {
            layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            new Thread(this::loadLiveListWorker).start();
        }
    }

    /**
     * Reads favourites or the channel's topic. The selected index is the last entry whose id
     * matches the current channel, and 0 if none does, so an unknown channel shows the strip from
     * its start.
     */
    private void loadLiveListWorker() {
        ArrayList<LiveModel> topicList = new ArrayList<>();
        int selectedIndex = 0;

        if (liveModel.getTopic() != null && liveModel.getTopic().getId() != null) {
            if (liveModel.getTopic().getId().equals(FavouriteChannelsFragment.FAVOURITES_KEY)) {
                topicList = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).liveDao().getFavourites();
            } else {
                topicList = (ArrayList<LiveModel>) LiveDatabase.getInstance(getApplicationContext()).liveDao().getByTopic(liveModel.getType(), liveModel.getTopic().getId());
            }
        }

        for (int selectedCurrent = 0; selectedCurrent < topicList.size(); selectedCurrent++) {
            if (topicList.get(selectedCurrent) != null && topicList.get(selectedCurrent).getId() != null && topicList.get(selectedCurrent).getId().equals(liveModel.getId())) {
                selectedIndex = selectedCurrent;
            }
        }

        ArrayList<LiveModel> finalTopicList = topicList;
        int finalSelectedCurrent = selectedIndex;
        runOnUiThread(() -> showLiveList(finalTopicList, finalSelectedCurrent));
    }

    private void showLiveList(ArrayList<LiveModel> models, int selectedPosition) {
        // The adapter calls selectLive on a tap, which switches the channel without rebuilding
        // this list.
        liveAdapter = new LiveAdapter(this, models, this::selectLive);
        recyclerView.setAdapter(liveAdapter);
        //Scroll so that the item before the selected one stays in view
        if (selectedPosition != 0) {
            layoutManager.scrollToPositionWithOffset(selectedPosition - 1, 0);
        } else {
            layoutManager.scrollToPositionWithOffset(selectedPosition, 0);
        }
    }

    private MediaSource buildMediaSource(String url, String userAgent, DataSource.Factory mediaDataSourceFactory) {

        // A null or empty url becomes an empty Uri, so the failure surfaces later as a player
        // error rather than here.
        if (StringUtils.isEmpty(url)) {
            url = "";
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

        switch (userAgent) {
            case "ss":
                return new SsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
            case "hls":
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
            case "dash":
                return new DashMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
            default:
                //Guess the stream type from the url
                String lowerUrl = url.toLowerCase();
                if (lowerUrl.contains(".m3u8") || lowerUrl.contains(".m3u")) {
                    return new HlsMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(mediaItem);
                }
                if (lowerUrl.contains(".isml") || lowerUrl.contains(".ism")) {
                    return new SsMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(mediaItem);
                }
                if (lowerUrl.contains(".mpd")) {
                    return new DashMediaSource.Factory(mediaDataSourceFactory)
                            .createMediaSource(mediaItem);
                }
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(mediaItem);
        }
    }

    private void showTrackDialog() {
        // Mapped track info exists only after the player has selected tracks, so before then the
        // quality button does nothing.
        if (trackSelector.getCurrentMappedTrackInfo() != null) {
            TrackDialogs.newInstance(trackSelector, dismissedDialog -> {
            }).show(getSupportFragmentManager(), null);
        }
    }

    //Exit full screen, returning to portrait when asked and allowed
    @SuppressLint("SourceLockedOrientationActivity")
    private void exitFullscreen(boolean changeOrientation) {
        // A view can have only one parent, so playerView is detached from the fullscreen dialog
        // before it is added back to the mid frame.
        if (changeOrientation && CastLauncher.canRotate(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        midMediaFrame.addView(playerView);

        // The new set holds only these constraints: a 16:9 ratio pinned to the top, start and end
        // of main_media_frame, which gives the player its portrait size.
        ConstraintSet set = new ConstraintSet();
        set.setDimensionRatio(R.id.video_view, "16:9");
        set.connect(R.id.video_view, ConstraintSet.TOP, R.id.main_media_frame, ConstraintSet.TOP, 0);
        set.connect(R.id.video_view, ConstraintSet.START, R.id.main_media_frame, ConstraintSet.START, 0);
        set.connect(R.id.video_view, ConstraintSet.END, R.id.main_media_frame, ConstraintSet.END, 0);
        set.applyTo(mainMediaFrame);

        isFullscreen = false;
        fullscreenDialog.dismiss();
        fullscreenButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_white_36dp));
    }

    //Launch full screen, turning to landscape when asked and allowed
    @SuppressLint("SourceLockedOrientationActivity")
    private void enterFullscreen(boolean changeOrientation) {
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        // The full-size layout params make playerView fill the dialog, which uses a full-screen
        // theme with no title bar.
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        isFullscreen = true;

        // The window style is applied before show so the dialog appears full screen from its first
        // frame.
        ScreenHelper.applyFullscreenWindow(fullscreenDialog.getWindow());
        fullscreenDialog.show();
        fullscreenButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_exit_white_36dp));
        fullscreenDialog.getCurrentFocus();

        // Landscape is requested only when the change came from the user and rotation is allowed;
        // rotation-driven entries pass false.
        if (changeOrientation && CastLauncher.canRotate(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    /**
     * Called on every channel switch so the title matches the new channel; it installs the toolbar
     * as the action bar each time.
     */
    private void setupToolbar(String title) {
        //Setup Actionbar
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        //get actionbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            //Set title
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * The sibling list is built only on the first load; the online count is cleared and the backup
     * strip rebuilt for every channel.
     */
    private void refreshScreen() {
        if (firstLoad) {
            loadLiveList();
            firstLoad = false;
        }

        //Reset online users number
        if (onlineUsersText != null) {
            onlineUsersText.setText("");
        }

        //Load backup servers
        loadBackupServers();
        //Set the progress color
        progressBar.getIndeterminateDrawable().setColorFilter(0xffbebebe, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Example: with main server A and backups parsing to [B, A], the list becomes [A, B, A], and
     * the LinkedHashSet keeps first occurrences in order, giving [A, B]; this depends on the
     * equals and hashCode of BackupLiveModel. With no backups the list stays empty and the strip
     * is hidden, so onPlayerError retries liveModel directly.
     */
    private void loadBackupServers() {
        Timber.d("Nora_test: Nora_test: Nora_test: Nora_test Nora_test = %s", liveModel.getBackups());
        backupList = new ArrayList<>();
        backupList.clear();
        backupIndex = 0;
        if (StringUtils.isEmpty(liveModel.getBackups())) {
            backupTitle.setVisibility(View.GONE);
            backupRecyclerView.setVisibility(View.GONE);
        } else {
            backupTitle.setVisibility(View.VISIBLE);
            backupRecyclerView.setVisibility(View.VISIBLE);
            WrapContentLinearLayoutManager backupLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            backupRecyclerView.setLayoutManager(backupLayoutManager);
            backupList.addAll(BackupLiveModel.parseList(liveModel.getBackups()));
            //Add main server first in list
            backupList.add(0, new BackupLiveModel(liveModel.getUrl(), liveModel.getAgent()));
            //Remove duplicates
            backupList = new ArrayList<>(new LinkedHashSet<>(backupList));
            backupAdapter = new BackupLiveAdapter(this, backupList, this::onBackupClick, R.layout.item_server, 1);
            backupRecyclerView.setAdapter(backupAdapter);
        }
    }

    /**
     * A commit after the state is saved throws IllegalStateException; it is swallowed, so in that
     * case the lobby simply does not appear.
     */
    private void showLobbyFragment() {
        chatMode = false;
        removeFragments();

        Fragment fragment = new PrivateChatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("activity", "ACTIVITY_LIVE");
        fragment.setArguments(bundle);
        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.chat_frame, fragment).commit();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Same replacement as the lobby, passing the room as JSON under ATTR_ROOM and setting chatMode
     * so the swap item offers the lobby next.
     */
    private void showRoomFragment(String data) {
        chatMode = true;
        removeFragments();

        Fragment fragment = new ChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ATTR_ROOM", data);
        fragment.setArguments(bundle);

        try {
            getSupportFragmentManager().beginTransaction().replace(R.id.chat_frame, fragment).commit();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Acts only when entries are on the back stack, and pops all of them at once.
     */
    private void removeFragments() {
        if (getSupportFragmentManager().getBackStackEntryCount() != 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            for (Fragment fragment : fragmentManager.getFragments()) {
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                }
            }
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void setupWindow() {
        // Keep the screen on
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            //Allow drawing under the status bar and navigation bar
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
                window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
            }
        }
        // Applied after the flags above, with the same window, whether or not it is null.
        ScreenHelper.applyWindowStyle(getApplicationContext(), window, 1);
    }

    // Hand a playing stream to the background service, otherwise pause or release
    private void pausePlayback() {
        Timber.d("Nora_test: NEW TEST: exitPlayer");
        if (player != null && player.isPlaying() && !MyApplication.isInForeground) {
            Timber.d("Nora_test: NEW TEST: exitPlayer run service");
            SettingsStore.setPlayingName(this.getApplicationContext(), liveModel.getName());
            Context context = getApplicationContext();
            Intent serviceIntent = new Intent(context, SwipOutService.class);
            ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                }

                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    if (iBinder instanceof SwipOutBinder) {
                        SwipOutService service = ((SwipOutBinder) iBinder).getService();
                        if (service != null) {
                            service.start();
                        }
                    }
                    // Unbinding right after start means the service lives on only if start keeps
                    // it running; this class no longer holds it.
                    context.unbindService(this);
                }
            };
            context.bindService(serviceIntent, connection, BIND_AUTO_CREATE);
        } else {
            // Not handed off: a web page is only paused and keeps its state, while a direct or
            // redirect stream is released and later rebuilt from the intent by resumePlayback.
            if (webView != null) {
                webView.onPause();
            } else {
                releasePlayer();
            }
        }
    }

    /**
     * Stops output but keeps the player and its buffered source, unlike releasePlayer.
     */
    public void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Rebuilds only when no web page exists and no player is playing. After a background hand-off
     * the player is still playing and nothing is rebuilt; after a release the player is null and
     * the channel is loaded again from LIVE_MODEL. An existing web page is only resumed.
     */
    public void resumePlayback() {
        if (webView == null && (player == null || !player.isPlaying())) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.getString("LIVE_MODEL") != null) {
                    liveModel = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));
                    if (!StringUtils.isEmpty(liveModel.getType()) && liveModel.getType().equals("M3U_MODEL")) {
                        // M3U channels are refreshed from the stored playlist before playback, so
                        // a restart picks up new stream data.
                        LiveModel.updateFromM3u(getApplicationContext(), liveModel);
                    }
                    roomModel = new RoomModel(liveModel.getId() + "@conference.domainname", liveModel.getName(), liveModel.getName(), liveModel.getName(), 30, 1, false, liveModel.getId());
                    reloadLive();
                }
            }
            return;
        }

        if (webView != null) {
            webView.onResume();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void loadWebPlayer(Context context, String url) {
        if (context != null) {
            webView = playerView.findViewById(R.id.exo_webView);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setDomStorageEnabled(true);

            webView.setWebChromeClient(new WebChromeClient() {
                // When the page asks for a custom full-screen view, the player goes full screen,
                // where allowed, and the page url is loaded again.
                @Override
                public void onShowCustomView(View view, CustomViewCallback callback) {
                    //Go to full screen on fullscreen video
                    if (CastLauncher.canRotate(getApplicationContext())) {
                        enterFullscreen(true);
                    }
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.loadUrl(url);
                }

                @Override
                public void onHideCustomView() {
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }

            //Show player Controllers
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // touch was released
                        if (controlView.isVisible()) {
                            controlView.hide();
                        } else {
                            controlView.show();
                        }
                    }
                    return false;
                }
            });

            webView.loadUrl(url);

            // Hides the spinner when the page finishes, shows a centered message instead of a
            // failed page, and keeps navigation inside this web view.
            webView.setWebViewClient(new PageErrorClient());

        }
    }

    //Display an error page if the webView unable to load requested web page
    private class PageErrorClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            String errorPage = " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
                    "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
                    "           <h1>" + getResources().getString(R.string.message_web_view_error) + "</h1>\n" +
                    "      </div>\n" +
                    " </div>";

            // The blank page is loaded first and the message afterwards, so the message replaces
            // the failed content.
            view.loadUrl("about:blank");
            view.loadDataWithBaseURL(null, errorPage, "text/html", "UTF-8", null);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the url ourselves keeps every link inside this web
            // view.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Focus-loss codes are negative and gains positive, so any loss pauses and any gain
        // resumes. The ExoPlayer is preferred over the web view when both exist.
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            if (player != null) {
                player.setPlayWhenReady(false);
            } else if (webView != null) {
                webView.onPause();
            }
        } else {
            //GAIN -> PLAY
            if (player != null) {
                player.setPlayWhenReady(true);
            } else if (webView != null) {
                webView.onResume();
            }
        }
    }

    //Initialize a new ExoPlayer object
    final void initializePlayer(final String streamUrl, final String userAgent) {
        lastUrl = streamUrl;
        lastAgent = userAgent;
        //reset quality text
        qualityText.setText("");
        trackSelector = new DefaultTrackSelector(getApplicationContext());

        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(getApplicationContext());
        //Set track selector
        playerBuilder.setTrackSelector(trackSelector);
        //Set timeouts
        playerBuilder.setDetachSurfaceTimeoutMs(30000L);
        playerBuilder.setReleaseTimeoutMs(30000L);
        player = playerBuilder.build();
        //Apply the current volume
        player.setVolume(volume);
        // Bind the player to the view.
        playerView.setPlayer(player);

        buttonsLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        //show schedule duration for shows and m3u channels
        if (liveModel.getType() != null && (liveModel.getType().equals("SHOW_MODEL") || liveModel.getType().equals("M3U_MODEL"))) {
            durationLayout.setVisibility(View.VISIBLE);
        }
        Timber.d("Nora_test: LiveActivity: initializePlayer: url = %s , agent = %s", streamUrl, userAgent);

        //Check if the url is real url or a webview
        if (!StringUtils.isEmpty(userAgent) && userAgent.equals("web-player")) {
            durationLayout.setVisibility(View.GONE);
            loadWebPlayer(getApplicationContext(), streamUrl);
        } else if (!StringUtils.isEmpty(userAgent) && userAgent.equals("redirect")) {
            //[stream redirect]

            redirectHelper = new RedirectHelper(getApplicationContext(), RedirectHelper.getTag());
            // The result is used only while this helper is still current and the channel is a show
            // or still the playing id. On success the returned JSON model's url and agent replace
            // the stream; on failure the same url and agent go back through this method, starting
            // another lookup.
            redirectHelper.load(liveModel.getId(), streamUrl, userAgent, new RedirectHelper.Listener() {
                @Override
                public void onResult(String result, String data) {
                    Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_REDIRECT: data = %s", data);
                    if (redirectHelper != null && (liveModel.getType().equals("SHOW_MODEL") || liveModel.getId().equals(SettingsStore.getPlayingId(getApplicationContext())))) {
                        if (result.equals("success")) {
                            releasePlayer();
                            initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
                        } else {
                            releasePlayer();
                            initializePlayer(streamUrl, userAgent);
                        }
                    }
                }
            });
        } else if (!StringUtils.isEmpty(userAgent) && userAgent.equals("double_redirect")) {
            // The marker prefix is stripped to get the page the web helper loads in the player's
            // web view; onDoubleRedirect receives its result.
            if (streamUrl.contains("myWebDoubleRedirect_")) {
                String webUrl = streamUrl.replace("myWebDoubleRedirect_", "");
                webView = playerView.findViewById(R.id.exo_webView);
                webRedirectHelper = new WebRedirectHelper(getApplicationContext(), (result, data) -> onDoubleRedirect(streamUrl, userAgent, result, data), webView, webUrl);
                webRedirectHelper.start();
            } else {
                // Stage one's data is passed to stage two, which returns the final stream as a
                // JSON model. Each stage checks its own helper and the playing id before acting,
                // and a failure at either stage restarts the lookup with the original url and
                // agent.
                firstStageHelper = new DoubleRedirectStageOne(getApplicationContext(), DoubleRedirectStageOne.getTag());
                firstStageHelper.load(streamUrl, new DoubleRedirectStageOne.Listener() {
                    @Override
                    public void onResult(String result, String data) {
                        Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", data);
                        if (firstStageHelper != null && (liveModel.getType().equals("SHOW_MODEL") || liveModel.getId().equals(SettingsStore.getPlayingId(getApplicationContext())))) {
                            if (result.equals("success")) {
                                secondStageHelper = new DoubleRedirectStageTwo(getApplicationContext(), DoubleRedirectStageTwo.getTag());
                                secondStageHelper.load(liveModel.getId(), streamUrl, userAgent, data, new DoubleRedirectStageTwo.Listener() {
                                    @Override
                                    public void onResult(String result, String data) {
                                        Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", data);
                                        if (secondStageHelper != null && (liveModel.getType().equals("SHOW_MODEL") || liveModel.getId().equals(SettingsStore.getPlayingId(getApplicationContext())))) {
                                            if (result.equals("success")) {
                                                releasePlayer();
                                                initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
                                            } else {
                                                releasePlayer();
                                                initializePlayer(streamUrl, userAgent);
                                            }
                                        }
                                    }
                                });
                            } else {
                                releasePlayer();
                                initializePlayer(streamUrl, userAgent);
                            }
                        }
                    }
                });
            }
        } else {
            // Create a factory that can read the data behind the uri
            final String agent = StringUtils.isEmpty(userAgent) ? "hls" : userAgent;
            // Starts as the raw stream value; in advanced mode it is replaced by the url field of
            // the JSON held in it.
            String url = streamUrl;
            // Cross-protocol redirects allow http and https to redirect to each other; the connect
            // timeout is 8 seconds, and the agent string doubles as the HTTP user agent until
            // advanced mode overrides it.
            DefaultHttpDataSource.Factory manifestDataSourceFactory = new DefaultHttpDataSource.Factory();
            manifestDataSourceFactory.setAllowCrossProtocolRedirects(true);
            manifestDataSourceFactory.setConnectTimeoutMs(8000);
            manifestDataSourceFactory.setUserAgent(agent);

            if (!StringUtils.isEmpty(agent) && agent.equals("advanced") && !StringUtils.isEmpty(url)) {
                try {
                    final JSONObject jsonObject = new JSONObject(url);
                    if (!StringUtils.isEmpty(jsonObject.getString("url"))) {
                        url = jsonObject.getString("url");
                    }

                    //accepting SSL Certificates
                    if (jsonObject.optString("acceptSSL").equals("1")) {
                        final String acceptSSL = jsonObject.getString("acceptSSL");

                        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                            public X509Certificate[] getAcceptedIssuers() {
                                return null;
                            }

                            public void checkClientTrusted(
                                    X509Certificate[] certs, String authType)
                                    throws CertificateException {

                                if (!acceptSSL.equals("1")) {
                                    throw new CertificateException("");
                                }
                            }

                            public void checkServerTrusted(
                                    X509Certificate[] certs, String authType)
                                    throws CertificateException {
                                if (!acceptSSL.equals("1")) {
                                    throw new CertificateException("");
                                }
                            }
                        }};

                        // Install the trust manager
                        SSLContext sslContext = null;
                        try {
                            sslContext = SSLContext.getInstance("TLS");
                            sslContext.init(null, trustAllCerts, new SecureRandom());
                            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                            HostnameVerifier allHostsValid = new HostnameVerifier() {
                                @Override
                                public boolean verify(String hostname, SSLSession session) {
                                    return acceptSSL.equals("1");
                                }
                            };
                            //Set the default hostname verifier
                            HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);

                        } catch (NoSuchAlgorithmException | KeyManagementException e) {
                            e.printStackTrace();
                        }
                    }

                    if (!StringUtils.isEmpty(jsonObject.optString("agent"))) {
                        manifestDataSourceFactory.setUserAgent(jsonObject.getString("agent"));
                    }

                    if (!StringUtils.isEmpty(jsonObject.optString("headers"))) {
                        JSONObject jsonHeaders = jsonObject.getJSONObject("headers");
                        // Gson turns the headers object into a map that becomes the default
                        // request properties of every request from this factory.
                        HashMap map = new Gson().fromJson(jsonHeaders.toString(), HashMap.class);
                        manifestDataSourceFactory.setDefaultRequestProperties(map);
                    }

                } catch (JSONException e) {
                    Timber.d("Nora_test: LiveActivity: JSONException = %s", e.getMessage());
                }
            }

            //Setup quality selection
            LocalSettingsModel settingsModel = SettingsStore.getLocalSettings(getApplicationContext());
            // Low quality forces the lowest bitrate and high quality the highest supported one;
            // any other setting keeps the selector's own choice. All three allow adapting across
            // mixed audio and video formats and non-seamless video switches.
            if (settingsModel.getVideoQuality().equals(OptionMaps.QUALITY_LOW)) {
                DefaultTrackSelector.ParametersBuilder trackSelectionParameters = trackSelector.buildUponParameters();
                trackSelectionParameters.setForceLowestBitrate(true);
                trackSelectionParameters.setAllowAudioMixedChannelCountAdaptiveness(true);
                trackSelectionParameters.setAllowAudioMixedMimeTypeAdaptiveness(true);
                trackSelectionParameters.setAllowAudioMixedSampleRateAdaptiveness(true);
                trackSelectionParameters.setAllowVideoMixedMimeTypeAdaptiveness(true);
                trackSelectionParameters.setAllowVideoNonSeamlessAdaptiveness(true);
                trackSelector.setParameters(trackSelectionParameters);
            } else if (settingsModel.getVideoQuality().equals(OptionMaps.QUALITY_HIGH)) {
                DefaultTrackSelector.ParametersBuilder trackSelectionParameters = trackSelector.buildUponParameters();
                trackSelectionParameters.setForceHighestSupportedBitrate(true);
                trackSelectionParameters.setAllowAudioMixedChannelCountAdaptiveness(true);
                trackSelectionParameters.setAllowAudioMixedMimeTypeAdaptiveness(true);
                trackSelectionParameters.setAllowAudioMixedSampleRateAdaptiveness(true);
                trackSelectionParameters.setAllowVideoMixedMimeTypeAdaptiveness(true);
                trackSelectionParameters.setAllowVideoNonSeamlessAdaptiveness(true);
                trackSelector.setParameters(trackSelectionParameters);
            } else {
                DefaultTrackSelector.ParametersBuilder trackSelectionParameters = trackSelector.buildUponParameters();
                trackSelectionParameters.setAllowAudioMixedChannelCountAdaptiveness(true);
                trackSelectionParameters.setAllowAudioMixedMimeTypeAdaptiveness(true);
                trackSelectionParameters.setAllowAudioMixedSampleRateAdaptiveness(true);
                trackSelectionParameters.setAllowVideoMixedMimeTypeAdaptiveness(true);
                trackSelectionParameters.setAllowVideoNonSeamlessAdaptiveness(true);
                trackSelector.setParameters(trackSelectionParameters);
            }

            // Built after the track selector parameters are set, with the factory that carries the
            // user agent and headers.
            MediaSource source = buildMediaSource(url, agent, manifestDataSourceFactory);

            // Prepare the player with the source.
            player.setMediaSource(source, false);
            player.prepare();
            player.setPlayWhenReady(true);
            player.addListener(playerListener);
        }
    }

    /**
     * Follows the stage-one callback in initializePlayer, but is guarded by the web helper. The
     * web-derived data goes to stage two, and any failure retries the original marked url and
     * agent, which runs the web stage again.
     */
    private void onDoubleRedirect(String streamUrl, String userAgent, String result, String data) {
        Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", data);
        if (webRedirectHelper != null && (liveModel.getType().equals("SHOW_MODEL") || liveModel.getId().equals(SettingsStore.getPlayingId(getApplicationContext())))) {
            if (result.equals("success")) {
                secondStageHelper = new DoubleRedirectStageTwo(getApplicationContext(), DoubleRedirectStageTwo.getTag());
                secondStageHelper.load(liveModel.getId(), streamUrl, userAgent, data, new DoubleRedirectStageTwo.Listener() {
                    @Override
                    public void onResult(String result, String data) {
                        Timber.d("Nora_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", data);
                        if (secondStageHelper != null && (liveModel.getType().equals("SHOW_MODEL") || liveModel.getId().equals(SettingsStore.getPlayingId(getApplicationContext())))) {
                            if (result.equals("success")) {
                                releasePlayer();
                                initializePlayer(LiveModel.fromJson(data).getUrl(), LiveModel.fromJson(data).getAgent());
                            } else {
                                releasePlayer();
                                initializePlayer(streamUrl, userAgent);
                            }
                        }
                    }
                });
            } else {
                releasePlayer();
                initializePlayer(streamUrl, userAgent);
            }
        }
    }
}
