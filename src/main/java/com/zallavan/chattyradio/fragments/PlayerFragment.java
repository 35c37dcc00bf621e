/*
 * Plays one channel in a player frame. Every start goes through initializePlayer, which uses the
 * agent string passed with the url to pick a WebView, a one- or two-stage redirect lookup, or an
 * ExoPlayer media source. Each restart is releasePlayer followed by initializePlayer.
 * releasePlayer sets the player, the loaders and the WebView to null, and the asynchronous loader
 * callbacks check those fields so late results are dropped. Playback errors rotate through the
 * backup server list built by setupBackupList. EventBus events arrive on background threads,
 * replace liveModel when the stored channel data changes, and restart on the UI thread; a
 * PlayerFrameEvent from another frame mutes this one.
 */
package com.zallavan.chattyradio.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.zallavan.chattyradio.M3uPlayer.model.event.M3uDownloaded;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.ads.AdsHelper;
import com.zallavan.chattyradio.adapters.layoutManager.WrapContentLinearLayoutManager;
import com.zallavan.chattyradio.db.LiveDatabase;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.models.data.BackupLiveModel;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;
import com.zallavan.chattyradio.models.event.RefreshLiveByTopic;
import com.zallavan.chattyradio.models.event.RefreshLiveFavourite;
import com.zallavan.chattyradio.models.event.RefreshLiveSingle;
import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageOne;
import com.zallavan.chattyradio.network.redirect.DoubleRedirectStageTwo;
import com.zallavan.chattyradio.network.redirect.RedirectHelper;
import com.zallavan.chattyradio.network.redirect.WebRedirectHelper;
import com.zallavan.chattyradio.player.TrackDialogs;
import com.zallavan.chattyradio.player.events.frame.PlayerFrameEvent;
import com.zallavan.chattyradio.lists.BackupLiveAdapter;
import com.zallavan.chattyradio.helpers.BroadcastHelper;
import com.zallavan.chattyradio.helpers.CastLauncher;
import com.zallavan.chattyradio.helpers.OptionMaps;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The package-visible fields liveModel, firstStageLoader, secondStageLoader and frameIndex are
 * read and written directly by DoubleRedirectCallback and DoubleRedirectResultCallback.
 */
public class PlayerFragment extends Fragment {

    // Media Player
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private PlayerControlView playerControlView;
    /**
     * A new selector is created on every initializePlayer call. The quality dialog and the quality
     * setting both act on the current one.
     */
    private DefaultTrackSelector trackSelector;
    private TrackGroupArray trackGroups;

    // Views
    private ProgressBar progressBar;
    private FlexboxLayout buttonsLayout;
    private LinearLayout durationLayout;
    private RecyclerView recycleView;
    private RecyclerView backupRecycleView;
    private TextView onlineUsersView;
    private TextView qualityView;
    /**
     * The backup title and the backup list are shown only when liveModel has backups.
     */
    private TextView backupTitleView;
    private ImageView artworkView;

    // Other
    private ImageButton volumeButton;

    // Live Models
    LiveModel liveModel;

    // Listeners
    private Player.Listener playerListener;

    // Custom Media Sources Loaders
    private RedirectHelper redirectLoader;
    /**
     * Runs the first double-redirect stage inside webView. releasePlayer stops it and sets it to
     * null.
     */
    private WebRedirectHelper webRedirectLoader;
    /**
     * releasePlayer sets this to null, and DoubleRedirectCallback treats null as the signal that
     * its result is stale.
     */
    DoubleRedirectStageOne firstStageLoader;
    /**
     * This is created by the first-stage callbacks. When it is null, DoubleRedirectResultCallback
     * and the web second-stage listener ignore their results.
     */
    DoubleRedirectStageTwo secondStageLoader;

    /**
     * This is set when a web player or a web double redirect is in use. While it is non-null,
     * resumePlayback resumes the page instead of rebuilding the player.
     */
    private WebView webView;
    private boolean initialLoad = true;
    /**
     * Holds either 1 or 0. It survives releasePlayer, so each new player built by initializePlayer
     * starts with the same mute state.
     */
    private float volume = 1;

    // Backup
    BackupLiveAdapter backupAdapter;
    /**
     * Comes from the KEY_MULTY_PLAYER_FRAME argument. It is appended to the loader tags so
     * releasePlayer cancels only this frame's requests, and it is compared with PlayerFrameEvent
     * to decide when to mute.
     */
    int frameIndex = 0;
    /**
     * Null until setupBackupList runs, and empty when the channel has no backups. Otherwise it
     * holds the primary url and agent first, then the parsed backups, with duplicates removed.
     */
    ArrayList<BackupLiveModel> backupModels;
    /**
     * Position in backupModels of the server now in use. setupBackupList resets it to 0, and
     * onPlayerError wraps it back to 0 past the end.
     */
    int backupIndex = 0;

    /**
     * showServerToast limits the server-check toast to once per failure streak. firstServerError
     * makes the first error after playback retry the same server before rotating.
     * onIsPlayingChanged sets both back to true.
     */
    private boolean showServerToast = true;
    private boolean firstServerError = true;



    //region ----------
    // LifeCycle
    //----------

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout and wires the controls and arguments. Playback starts later,
        // when onStart or onResume calls resumePlayback and finds no player.
        View view = inflater.inflate(R.layout.fragment_player, container, false);
        playerView = view.findViewById(R.id.video_view);
        playerControlView = playerView.findViewById(R.id.exo_controller);
        artworkView = playerView.findViewById(R.id.exo_artwork);

        onlineUsersView = playerControlView.findViewById(R.id.exo_online_users);
        qualityView = playerControlView.findViewById(R.id.server_quality);
        ImageButton fullscreenButton = playerControlView.findViewById(R.id.exo_fullscreen_icon);
        volumeButton = playerControlView.findViewById(R.id.exo_volume);

        playerControlView.findViewById(R.id.exo_quality_icon).setOnClickListener(this::onQualityClick);

        progressBar = playerControlView.findViewById(R.id.indeterminateBar);
        buttonsLayout = playerControlView.findViewById(R.id.buttons_linearlayout);
        durationLayout = playerControlView.findViewById(R.id.duration_linear_layout);
        recycleView = playerControlView.findViewById(R.id.recycleview);
        backupRecycleView = playerControlView.findViewById(R.id.backup_recycleview);
        backupTitleView = playerControlView.findViewById(R.id.backup_title);

        // Listener to Media Player Events
        playerListener = new Player.Listener() {
            //region ----------
            // Implemented Listeners
            //----------

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                // While loading, the spinner is shown and the buttons are hidden.
                // onIsPlayingChanged reverses this once playback starts.
                if (isLoading) {
                    buttonsLayout.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) {
                    // The label needs the video format's height, so it is refreshed only once
                    // playback has started.
                    updateQualityLabel();
                    // Radio channels with a logo get the logo drawn into the artwork view, but
                    // only when CastLauncher.isAvailable returns true for this context.
                    if (!StringUtils.isEmpty(liveModel.getType())
                            && liveModel.getType().equals("radio")
                            && !StringUtils.isEmpty(liveModel.getLogo())
                            && getContext() != null
                            && CastLauncher.isAvailable(
                            getContext())) {
                        Glide.with(getContext())
                                .load(liveModel.getLogo())
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(artworkView);

                        artworkView.setVisibility(View.VISIBLE);
                    }
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonsLayout.setVisibility(View.VISIBLE);
                    // Successful playback ends a failure streak. The next error again retries the
                    // same server once, and the toast may appear again.
                    showServerToast = true;
                    firstServerError = true;
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // The first error keeps the current server and retries it. Example with three
                // servers at index 0: the 1st error retries 0, the 2nd error shows the toast and
                // moves to 1, the 3rd moves to 2, and the 4th wraps to 0. With the server check
                // disabled, the same server is retried on every error.
                Timber.d("Dev_test: ExoPlaybackException = %s", error.toString());
                buttonsLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                LocalSettingsModel settings = SettingsStore.getLocalSettings(getContext());

                // A null, empty or single-entry list has no server to rotate to, so the else
                // branch replays liveModel's own url and agent.
                if (backupModels != null && backupModels.size() > 1) {
                    if (!firstServerError) {
                        if (settings.isServerCheckEnabled()) {
                            if (showServerToast) {
                                Toast.makeText(getContext(), getResources().getString(R.string.message_cheak_servers), Toast.LENGTH_SHORT).show();
                                showServerToast = false;
                            }
                            Timber.d("Dev_test: old index = %s", backupIndex);
                            if (++backupIndex >= backupModels.size()) {
                                backupIndex = 0;
                            }
                            Timber.d("Dev_test: new index = %s", backupIndex);
                            // Moves the highlighted server in the list so it matches the server
                            // about to be tried.
                            backupAdapter.setSelected(backupModels.get(backupIndex));
                        }


                    } else {
                        firstServerError = false;
                        Timber.d("Dev_test: firstServerError = %s", firstServerError);
                    }
                    // Every retry builds a new player, because releasePlayer discards the failed
                    // one completely.
                    releasePlayer();
                    initializePlayer(backupModels.get(backupIndex).getUrl(), backupModels.get(backupIndex).getAgent());

                } else {
                    releasePlayer();
                    initializePlayer(liveModel.getUrl(), liveModel.getAgent());

                }
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                if (trackGroups != PlayerFragment.this.trackGroups) {
                    PlayerFragment.this.trackGroups = trackGroups;

                }
            }

            //endregion
        };

        fullscreenButton.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_television_classic_black_24dp, null));
        fullscreenButton.setOnClickListener(this::onFullscreenClick);

        volumeButton.setOnClickListener(this::onVolumeClick);

        // KEY_MULTY_PLAYER_FRAME sets frameIndex and posts a PlayerFrameEvent. This fragment only
        // registers with EventBus in onStart, so only other frames receive the event, and they
        // mute themselves. LIVE_MODEL holds the channel as JSON.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            if (bundle.containsKey("KEY_MULTY_PLAYER_FRAME")) {
                frameIndex = bundle.getInt("KEY_MULTY_PLAYER_FRAME");
                EventBus.getDefault().post(new PlayerFrameEvent(frameIndex));
            }
            if (bundle.containsKey("LIVE_MODEL")) {
                liveModel = LiveModel.fromJson(bundle.getString("LIVE_MODEL"));
                if (!StringUtils.isEmpty(liveModel.getType())) {
                    // For M3U_MODEL channels, LiveModel.updateFromM3u receives the context and the
                    // parsed model before any playback starts.
                    if (liveModel.getType().equals("M3U_MODEL")) {
                        LiveModel.updateFromM3u(getContext(), liveModel);
                    }
                }
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the player and cancels any pending lookups for this frame before the fragment
        // goes away.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // On API 23 and below, playback pauses and resumes in onPause/onResume; above 23 it
        // happens in onStop/onStart. Pausing releases the player, so resuming builds a new one.
        if (Util.SDK_INT <= 23) {
            pausePlayback();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Util.SDK_INT <= 23) {
            resumePlayback();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so channel refreshes and frame events posted
        // while the fragment is stopped are not received.
        EventBus.getDefault().register(this);

        // Above API 23, this is where the player is first built after onCreateView, and where it
        // is rebuilt after onStop released it.
        if (Util.SDK_INT > 23) {
            resumePlayback();
        }
    }

    @Override
    public void onStop() {
        // Unregistering before pausing means no refresh handler can restart the player after it
        // has been released here.
        EventBus.getDefault().unregister(this);
        if (Util.SDK_INT > 23) {
            pausePlayback();
        }
        super.onStop();
    }

    //endregion

    //region ----------
    // Buttons Actions
    //----------

    //region
    //----------
    // Buttons Implementation
    //----------

    private void onVolumeClick(View view) {
        // Toggles based on the player's actual volume: a non-zero volume mutes, and zero restores
        // full volume.
        setMuted(player.getVolume() != 0);
    }

    /**
     * Used as a method reference so PlayerFrameEvent can mute this frame on the UI thread.
     */
    private void muteVolume() {
        setMuted(true);
    }

    /**
     * Does nothing without a player, so the stored volume and the icon change only while a player
     * exists. The stored value is then reapplied by every later initializePlayer call.
     */
    private void setMuted(boolean mute) {
        if (player != null) {
            Drawable volumeDraw;
            if (mute) {
                volumeDraw = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_off_white_36dp, null);
                volume = 0;
            } else {
                volumeDraw = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_volume_high_white_36dp, null);
                volume = 1;
            }
            volumeButton.setImageDrawable(volumeDraw);
            player.setVolume(volume);
        }
    }

    private void onQualityClick(View view) {
        showTrackSelectionDialog();
    }

    private void onFullscreenClick(View view) {
        if (getActivity() != null && getContext() != null) {
            // In app mode "FG" the multi-player dialog opens with "tv"; in any other mode it opens
            // with "M3U_MODEL". Both pass this frame's index.
            if (SettingsStore.getAppMode(getContext()).equals("FG")) {
                DialogLauncher.showMultiPlayerDialog(getActivity(), "tv", frameIndex, getActivity().getSupportFragmentManager());
            } else {
                DialogLauncher.showMultiPlayerDialog(getActivity(), "M3U_MODEL", frameIndex, getActivity().getSupportFragmentManager());
            }
        }
    }
    //endregion

    //region
    //----------
    // Methods
    //----------

    private void showTrackSelectionDialog() {
        // Mapped track info stays null until the player has selected tracks, so the dialog cannot
        // open before a stream has loaded. The dismiss callback does nothing.
        if (trackSelector.getCurrentMappedTrackInfo() != null && getActivity() != null) {
            TrackDialogs dialog = TrackDialogs.newInstance(trackSelector, dismissedDialog -> {
            });
            dialog.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * The explicit type wins first, then substrings of the url. Examples: type "hls" gives HLS for
     * any url. An agent such as "ua1" with a url containing ".m3u8" gives HLS, ".ism" gives
     * SmoothStreaming, ".mpd" gives DASH, and anything else gives a progressive source. An empty
     * url becomes "" and ends up progressive.
     */
    private MediaSource buildMediaSource(String url, String type, DataSource.Factory dataSourceFactory) {
        if (StringUtils.isEmpty(url)) {
            url = "";
        }
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(url));

        //1. CHECK BY TYPE
        switch (type) {
            case "ss":
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case "dash":
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            case "hls":
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
            default:
                //2. BY URL CONTENT
                if (url.toLowerCase().contains(".m3u8".toLowerCase())
                        || url.toLowerCase().contains(".m3u".toLowerCase())) {
                    return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                } else if (url.toLowerCase().contains(".isml".toLowerCase())
                        || url.toLowerCase().contains(".ism".toLowerCase())) {
                    return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                } else if (url.toLowerCase().contains(".mpd".toLowerCase())) {
                    return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                } else {
                    return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);
                }


        }
    }

    /**
     * Maps the video height to a label: 360 gives SD, 720 gives HD, 1080 gives FHD, and 2160 gives
     * 4K. The cut-offs are below 480, below 800 and below 1100.
     */
    private void updateQualityLabel() {
        if (player != null) {
            // Streams without a video format leave the label at the empty text set by
            // initializePlayer.
            if (player.getVideoFormat() != null) {
                if (qualityView != null) {
                    int height = player.getVideoFormat().height;
                    Timber.d("dev_test quality height = %s", height);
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
                    qualityView.setText(quality);
                }
            }
        }
    }

    /**
     * Restarts with the liveModel that the matching event handler just replaced, and rebuilds the
     * backup list so index 0 is the new primary. The three siblings below do the same for their
     * own events.
     */
    private void refreshFromTopic() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupBackupList();

    }

    /**
     * Run on the UI thread by the RefreshLiveFavourite handler after it has replaced liveModel.
     */
    private void refreshFromFavourite() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupBackupList();

    }

    /**
     * Run on the UI thread by the RefreshLiveSingle handler after it has replaced liveModel.
     */
    private void refreshFromSingle() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupBackupList();

    }

    /**
     * Run on the UI thread by the M3uDownloaded handler after it has replaced liveModel.
     */
    private void refreshFromM3u() {
        releasePlayer();
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
        setupBackupList();

    }

    /**
     * Releases the player instead of pausing it, so every resume rebuilds from liveModel. Only the
     * WebView keeps its state, through onPause.
     */
    private void pausePlayback() {
        if (player != null) {
            releasePlayer();
        }
        if (webView != null) {
            webView.onPause();
        }
    }

    private void resumePlayback() {
        // Rebuilds when no WebView is in use and no player is playing. A player that is still
        // playing is left alone, and an existing WebView is resumed in place.
        if (webView == null && (player == null || !player.isPlaying())) {
            restartPlayer();
            return;
        }
        if (webView != null) {
            webView.onResume();
        }
    }

    /**
     * Performs a full reset: clears the users text, rebuilds the backup list with backupIndex back
     * at 0, hides the online and list views, and replays liveModel's primary url and agent.
     */
    private void restartPlayer() {
        releasePlayer();
        resetLoadingState();
        onlineUsersView.setVisibility(View.GONE);
        recycleView.setVisibility(View.GONE);
        initializePlayer(liveModel.getUrl(), liveModel.getAgent());
    }

    private void resetLoadingState() {
        if (initialLoad) {
            initialLoad = false;
        }
        if (onlineUsersView != null) {
            onlineUsersView.setText("");
        }
        // Rebuilding the list here means every restart starts again from the primary server.
        setupBackupList();
        progressBar.getIndeterminateDrawable().setColorFilter(0xffbebebe, PorterDuff.Mode.MULTIPLY);
    }

    //endregion

    private void setupBackupList() {
        // Always replaces backupModels and resets backupIndex to 0, so any earlier rotation is
        // forgotten and the adapter is rebuilt from scratch.
        backupModels = new ArrayList<>();
        backupModels.clear();
        backupIndex = 0;

        // With no backups the list stays empty and the backup UI is hidden, so onPlayerError falls
        // back to liveModel's url.
        if (StringUtils.isEmpty(liveModel.getBackups())) {
            backupTitleView.setVisibility(View.GONE);
            backupRecycleView.setVisibility(View.GONE);
        } else {
            backupTitleView.setVisibility(View.VISIBLE);
            backupRecycleView.setVisibility(View.VISIBLE);
            WrapContentLinearLayoutManager backupLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            backupRecycleView.setLayoutManager(backupLayoutManager);

            backupModels.addAll(BackupLiveModel.parseList(liveModel.getBackups()));
            // The primary goes to position 0 so index 0 always means the main server.
            backupModels.add(0, new BackupLiveModel(liveModel.getUrl(), liveModel.getAgent()));
            // LinkedHashSet drops entries that are equal under BackupLiveModel's equals and
            // hashCode, keeping first-seen order. Example: primary P with backups [A, P, B] gives
            // [P, A, P, B], then [P, A, B], and P stays at index 0.
            backupModels = new ArrayList<>(new LinkedHashSet<>(backupModels));

            // The adapter shares the backupModels list, so onPlayerError can highlight entries by
            // index through setSelected.
            backupAdapter = new BackupLiveAdapter(getActivity(), backupModels, this::onBackupSelected, R.layout.item_server, 1);
            backupRecycleView.setAdapter(backupAdapter);

        }

    }

    /**
     * Finds the chosen entry with indexOf, so later error rotation continues from it. An
     * interstitial is shown before switching to the selected server.
     */
    private void onBackupSelected(BackupLiveModel model, int pos) {
        backupIndex = backupModels.indexOf(model);
        AdsHelper.showInterstitial(getActivity(), getActivity());
        releasePlayer();
        initializePlayer(model.getUrl(), model.getAgent());
    }

    //region ---------
    // Player Lifecycle (initializePlayer, releasePlayer)
    //----------

    final void initializePlayer(String url, String type) {
        // The second parameter carries the channel's agent, which serves both as a mode
        // ("web-player", "redirect", "double_redirect", "advanced", "ss", "dash", "hls") and as
        // the HTTP user agent. Every caller runs releasePlayer first, because this method
        // overwrites player and the loader fields without releasing them.
        qualityView.setText("");
        // When the fragment is detached nothing is built, and player stays null as releasePlayer
        // left it.
        if (getContext() == null) {
            return;
        }
        trackSelector = new DefaultTrackSelector(this.getContext());

        SimpleExoPlayer.Builder playerBuilder = new SimpleExoPlayer.Builder(getContext());
        playerBuilder.setTrackSelector(trackSelector);
        // Allows up to 30 seconds for the surface to detach and for the player to release before
        // ExoPlayer reports a timeout.
        playerBuilder.setDetachSurfaceTimeoutMs(30000);
        playerBuilder.setReleaseTimeoutMs(30000);
        player = playerBuilder.build();

        // Reapplies the stored mute state, so a frame that was muted stays muted across restarts.
        if (volume == 0) {
            player.setVolume(0);

        } else {
            player.setVolume(1);

        }
        // The player is attached before the mode checks, so the web and redirect paths show this
        // unprepared player with the spinner until they finish.
        playerView.setPlayer(player);

        buttonsLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        durationLayout.setVisibility(View.VISIBLE);

        Timber.d("Dev_test: LiveActivity: initializePlayer: url = %s , agent = %s", url, type);

        // The web page handles playback itself. The ExoPlayer built above is never prepared, and
        // the duration row is hidden.
        if (!StringUtils.isEmpty(type) && type.equals("web-player")) {
            durationLayout.setVisibility(View.GONE);

            loadWebPlayer(getContext(), url);
            return;
        } else if (!StringUtils.isEmpty(type) && type.equals("redirect")) {
            // The tag includes frameIndex, so releasePlayer cancels only this frame's redirect
            // request.
            redirectLoader = new RedirectHelper(getContext(), RedirectHelper.getTag() + frameIndex);

            // Captures the channel id at request time. The callback compares it with the current
            // liveModel, so a result for a channel that has since been replaced is ignored, unless
            // the current type is SHOW_MODEL.
            final String modelKey = liveModel.getId();
            final String finalUrl = url;
            final String finalType = type;
            redirectLoader.load(liveModel.getId(), url, type, new RedirectHelper.Listener() {
                @Override
                public void onResult(String key, String output) {
                    Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_REDIRECT: data = %s", output);
                    // releasePlayer sets redirectLoader to null, which marks this result as stale.
                    if (redirectLoader != null) {
                        if (liveModel.getType().equals("SHOW_MODEL") || liveModel.getId().equals(modelKey)) {
                            // On success the output is channel JSON whose url and agent replace
                            // these, and that agent may itself name another mode. On failure the
                            // same url and type go back into initializePlayer, which issues the
                            // lookup again.
                            if (key.equals("success")) {
                                releasePlayer();
                                initializePlayer(LiveModel.fromJson(output).getUrl(), LiveModel.fromJson(output).getAgent());
                            } else {
                                releasePlayer();
                                initializePlayer(finalUrl, finalType);
                            }
                        }
                    }
                }
            });
            // Returns without preparing the player; playback starts when the callback calls
            // initializePlayer again.
            return;
        } else if (!StringUtils.isEmpty(type) && type.equals("double_redirect")) {
            final String modelKey = liveModel.getId();
            // A url carrying the myWebDoubleRedirect_ marker runs stage one in the WebView at the
            // url with the marker removed, so "myWebDoubleRedirect_X" loads "X". Other urls use
            // DoubleRedirectStageOne.
            if (url.contains("myWebDoubleRedirect_")) {
                String webUrl = url.replace("myWebDoubleRedirect_", "");
                webView = playerView.findViewById(R.id.exo_webView);

                // finalUrl keeps the marker, so both the second stage and the retries receive the
                // full url.
                final String finalUrl = url;
                final String finalType = type;
                webRedirectLoader = new WebRedirectHelper(getContext(), (key, output) -> {
                    Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 1: data = %s", output);
                    if (webRedirectLoader != null) {
                        if (liveModel.getType().equals("SHOW_MODEL") || liveModel.getId().equals(modelKey)) {
                            if (key.equals("success")) {
                                // The second stage gets the first stage's output and is tagged
                                // with frameIndex so releasePlayer can cancel it.
                                secondStageLoader = new DoubleRedirectStageTwo(getContext(), DoubleRedirectStageTwo.getTag() + frameIndex);

                                secondStageLoader.load(liveModel.getId(), finalUrl, finalType, output, new DoubleRedirectStageTwo.Listener() {
                                    @Override
                                    public void onResult(String key, String output) {
                                        Timber.d("Dev_test: LiveActivity: initializePlayer: KEY_DOUBLE_REDIRECT 2: data = %s", output);
                                        // Same staleness rule as stage one: releasePlayer sets
                                        // secondStageLoader to null, and the channel id must still
                                        // match.
                                        if (secondStageLoader != null) {
                                            if (liveModel.getType().equals("SHOW_MODEL") || liveModel.getId().equals(modelKey)) {
                                                if (key.equals("success")) {
                                                    releasePlayer();
                                                    initializePlayer(LiveModel.fromJson(output).getUrl(), LiveModel.fromJson(output).getAgent());
                                                } else {
                                                    releasePlayer();
                                                    initializePlayer(finalUrl, finalType);
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                // When stage one fails, the whole double redirect is retried with
                                // the original url and agent.
                                releasePlayer();
                                initializePlayer(finalUrl, finalType);
                            }
                        }
                    }
                }, webView, webUrl);
                // The helper only begins loading once start is called.
                webRedirectLoader.start();
            } else {
                firstStageLoader = new DoubleRedirectStageOne(getContext(), DoubleRedirectStageOne.getTag() + frameIndex);
                // DoubleRedirectCallback handles the result and chains stage two through
                // DoubleRedirectResultCallback.
                firstStageLoader.load(url, new DoubleRedirectCallback(this, modelKey, url, type));
            }
            return;
        }


        // An empty agent defaults to "hls". This forces an HLS source in buildMediaSource and is
        // also sent as the user agent.
        if (StringUtils.isEmpty(type)) {
            type = "hls";
        }


        // The agent string becomes the User-Agent header. Redirects between http and https are
        // followed, and connections time out after 8000 ms.
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource
                .Factory()
                .setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(8000)
                .setUserAgent(type);

        // For "advanced", url holds a JSON object. For example,
        // {"url":"X","agent":"A","headers":{"H":"v"}} plays X with user agent A and header H. If
        // parsing fails, or the url key is missing, the exception is logged and the raw JSON text
        // stays as the url.
        if (!StringUtils.isEmpty(type) && type.equals("advanced") && !StringUtils.isEmpty(url)) {

            JSONObject urlData;
            try {
                urlData = new JSONObject(url);
                if (!StringUtils.isEmpty(urlData.getString("url"))) {
                    url = urlData.getString("url");
                }
                if (urlData.optString("acceptSSL").equals("1")) {
                    final String acceptSSL = urlData.getString("acceptSSL");

                    TrustManager[] trustManagers = new TrustManager[]{
                            new X509TrustManager() {
                                @Override
                                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                                    if (!acceptSSL.equals("1")) {
                                        throw new CertificateException("");
                                    }
                                }

                                @Override
                                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

                                    if (!acceptSSL.equals("1")) {
                                        throw new CertificateException("");
                                    }
                                }

                                @Override
                                public X509Certificate[] getAcceptedIssuers() {
                                    return null;
                                }
                            }
                    };

                    try {
                        SSLContext sslContext = SSLContext.getInstance("TLS");
                        sslContext.init(null, trustManagers, new SecureRandom());
                        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname, SSLSession session) {
                                return acceptSSL.equals("1");
                            }
                        });
                    } catch (KeyManagementException | NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    }
                }
                // optString returns "" for a missing key, so an absent agent or headers object
                // leaves the defaults in place.
                if (!StringUtils.isEmpty(urlData.optString("agent"))) {
                    dataSourceFactory.setUserAgent(urlData.getString("agent"));
                }
                if (!StringUtils.isEmpty(urlData.optString("headers"))) {
                    JSONObject headerObject = urlData.getJSONObject("headers");
                    // The headers object is converted through Gson into a map, which the factory
                    // then sends with every request.
                    HashMap<String, String> headersHashMap = (HashMap<String, String>) new Gson().fromJson(headerObject.toString(), HashMap.class);
                    dataSourceFactory.setDefaultRequestProperties(headersHashMap);
                }
            } catch (JSONException e) {
                Timber.d("Dev_test: LiveActivity: JSONException = %s", e.getMessage());
            }

        }

        LocalSettingsModel localSettingsModel = SettingsStore.getLocalSettings(getContext());

        // The "high" setting forces the highest supported bitrate and "low" forces the lowest; any
        // other value leaves selection adaptive. All three allow mixed-format and non-seamless
        // adaptation.
        if (localSettingsModel.getVideoQuality().equals(OptionMaps.QUALITY_HIGH)) {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setForceHighestSupportedBitrate(true)
                    .setAllowAudioMixedChannelCountAdaptiveness(true)
                    .setAllowAudioMixedMimeTypeAdaptiveness(true)
                    .setAllowAudioMixedSampleRateAdaptiveness(true)
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .setAllowVideoNonSeamlessAdaptiveness(true));

        } else if (localSettingsModel.getVideoQuality().equals(OptionMaps.QUALITY_LOW)) {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setForceLowestBitrate(true)
                    .setAllowAudioMixedChannelCountAdaptiveness(true)
                    .setAllowAudioMixedMimeTypeAdaptiveness(true)
                    .setAllowAudioMixedSampleRateAdaptiveness(true)
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .setAllowVideoNonSeamlessAdaptiveness(true));

        } else {
            trackSelector.setParameters(trackSelector.buildUponParameters()
                    .setAllowAudioMixedChannelCountAdaptiveness(true)
                    .setAllowAudioMixedMimeTypeAdaptiveness(true)
                    .setAllowAudioMixedSampleRateAdaptiveness(true)
                    .setAllowVideoMixedMimeTypeAdaptiveness(true)
                    .setAllowVideoNonSeamlessAdaptiveness(true));
        }


        // With resetPosition false the new source is set without resetting the position. Playback
        // begins as soon as preparation allows.
        player.setMediaSource(buildMediaSource(url, type, dataSourceFactory), false);
        player.prepare();
        player.setPlayWhenReady(true);
        // Added last. releasePlayer removes it before releasing, so a released player reports no
        // further errors to the fragment.
        player.addListener(playerListener);
    }

    /**
     * Shows the WebView over the player area and loads uri with JavaScript and DOM storage
     * enabled. A null context does nothing.
     */
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    public void loadWebPlayer(final Context context, final String uri) {
        if (context != null) {
            webView = playerView.findViewById(R.id.exo_webView);
            webView.setVisibility(View.VISIBLE);

            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

            //player web view
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // When the page asks for a custom (fullscreen) view, the same uri is loaded again
            // instead of showing that view. Hiding the view does nothing.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.loadUrl(uri);
                }

                @Override
                public void onHideCustomView() {
                }
            });

            // From API 17, media in the page may start without a user tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            }
            // A tap toggles the player controls over the page. Returning false still passes the
            // touch on to the page.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (playerControlView.isVisible()) {
                            playerControlView.hide();
                        } else {
                            playerControlView.show();
                        }
                    }
                    return false;

                }
            });


            webView.loadUrl(uri);
            webView.setWebViewClient(new ErrorWebViewClient());

        }
    }

    final void releasePlayer() {
        // Tears down everything initializePlayer may have started. Each step runs only when its
        // field is non-null, and setting the fields to null is what makes pending redirect
        // callbacks discard their results.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
            player.removeListener(playerListener);
            player.release();
            player = null;
        }

        if (redirectLoader != null) {
            // Cancels queued requests by a tag that includes frameIndex, so requests from other
            // frames keep running.
            BroadcastHelper.getInstance(getContext()).cancelAll(RedirectHelper.getTag() + frameIndex);
            redirectLoader = null;
        }

        if (webRedirectLoader != null) {
            // The web helper is stopped directly rather than cancelled by tag.
            webRedirectLoader.stop();
            webRedirectLoader = null;
        }
        if (firstStageLoader != null) {
            BroadcastHelper.getInstance(getContext()).cancelAll(DoubleRedirectStageOne.getTag() + frameIndex);
            firstStageLoader = null;
        }
        if (secondStageLoader != null) {
            BroadcastHelper.getInstance(getContext()).cancelAll(DoubleRedirectStageTwo.getTag() + frameIndex);
            secondStageLoader = null;
        }
        if (webView != null) {
            // Hides the page and stops it. Setting webView to null also switches resumePlayback
            // back to rebuilding the player.
            webView.setVisibility(View.INVISIBLE);
            webView.stopLoading();
            webView.loadUrl("");
            webView = null;
        }
    }

    //endregion

    //region Methods

    private class ErrorWebViewClient extends WebViewClient {

        /**
         * Page load finishing counts as playback ready, so the spinner is hidden.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressBar != null) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            // Clears the failed page and then shows a centred, localised error message built as
            // inline HTML.
            view.loadUrl("about:blank");
            String errorPage = " <div style = 'display:flex; position:absolute; top:0; bottom:0; right:0; left:0; '>\n" +
                    "      <div id = 'div_you_want_centered' style = 'margin:auto;'> \n" +
                    "           <h1>" + getResources().getString(R.string.message_web_view_error) + "</h1>\n" +
                    "      </div>\n" +
                    " </div>";

            view.loadDataWithBaseURL(null, errorPage, "text/html", "UTF-8", null);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Keeps every navigation inside this WebView.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * Runs on a background thread, so the database query can run here, and the restart is posted
     * to the UI thread. Only channels matching both the event's type and topic are checked.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveByTopic event) {
        if (event.getType().equals(liveModel.getType()) && event.getTopic().equals(liveModel.getTopic().getId())) {
            Timber.d("Dev_test: RefreshLiveByTopic(Activity)");

            ArrayList<LiveModel> models = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().getByTopic(liveModel.getType(), liveModel.getTopic().getId());
            for (int i = 0; i < models.size(); i++) {
                // equals decides whether anything changed. A row equal to the current model causes
                // no restart, and rows without a url or agent are skipped.
                if (models.get(i).getId().equals(liveModel.getId()) && !liveModel.equals(models.get(i))) {
                    Timber.d("Dev_test: RefreshLiveByTopic(Activity): url changed");
                    if (models.get(i) != null
                            && !StringUtils.isEmpty(models.get(i).getUrl())
                            && !StringUtils.isEmpty(models.get(i).getAgent())) {

                        liveModel = models.get(i);
                        // If the fragment is detached, liveModel has already been replaced but no
                        // restart happens.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(this::refreshFromTopic);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveFavourite event) {
        Timber.d("Dev_test: RefreshFavouriteLive(Activity)");
        // Acts only when the current channel was opened from the favourites list.
        if (liveModel.getTopic().getId().equals(FavouriteChannelsFragment.FAVOURITES_KEY)) {
            ArrayList<LiveModel> models = (ArrayList<LiveModel>) LiveDatabase.getInstance(getContext()).liveDao().getFavourites();
            for (int i = 0; i < models.size(); i++) {
                if (models.get(i).getId().equals(liveModel.getId()) && !liveModel.equals(models.get(i))) {
                    Timber.d("Dev_test: RefreshFavouriteLive(Activity): url changed");
                    if (models.get(i) != null
                            && !StringUtils.isEmpty(models.get(i).getUrl())
                            && !StringUtils.isEmpty(models.get(i).getAgent())) {

                        liveModel = models.get(i);

                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(this::refreshFromFavourite);
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(RefreshLiveSingle event) {
        // A null event is ignored.
        if (event == null) {
            return;
        }

        // Only an event for the channel this frame is playing can replace it. Unchanged data and
        // data without a url or agent leave the current model in place.
        if (!StringUtils.isEmpty(event.getModel().getId())) {
            if (event.getModel().getId().equals(liveModel.getId())) {
                if (liveModel.equals(event.getModel())) {
                    Timber.d("Dev_test: RefreshLiveSingle(Activity): Data not changed");
                    return;
                }

                Timber.d("Dev_test: RefreshLiveSingle(Activity): Data changed");

                if (StringUtils.isEmpty(event.getModel().getUrl()) || StringUtils.isEmpty(event.getModel().getAgent())) {
                    return;
                }

                liveModel = event.getModel();

                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(this::refreshFromSingle);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(M3uDownloaded event) {
        if (getActivity() != null && (getContext() != null)) {
            // M3U refreshes apply only outside app mode "FG".
            if (!SettingsStore.getAppMode(getContext()).equals("FG")) {
                Timber.d("Dev_test: M3uDownloaded(Activity)");

                // The current channel is re-read by id. A missing row, or one without a url or
                // agent, keeps the current model.
                LiveModel model = LiveDatabase.getInstance(getContext()).liveDao().getById(liveModel.getId());
                if (!liveModel.equals(model)) {
                    Timber.d("Dev_test: M3uDownloaded(Activity): url changed");
                    if (model == null) {
                        return;
                    }
                    if (StringUtils.isEmpty(model.getUrl()) || StringUtils.isEmpty(model.getAgent())) {
                        return;
                    }

                    liveModel = model;

                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(this::refreshFromM3u);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMessageEvent(PlayerFrameEvent event) {

        // Another frame has announced itself, so this frame mutes on the UI thread. Events
        // carrying this frame's own index are ignored.
        if (event.getFrame() != frameIndex) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(this::muteVolume);
        }
    }

    //endregion

}
