/*
 * Hosts the app's main screen: a toolbar, a navigation drawer whose header shows either chat
 * status and a profile picture or a row of social links, and a content frame that shows one
 * fragment at a time. Choosing a drawer entry goes through selectDrawerItem, which creates the
 * next fragment and its argument bundle but only stores them in shared fields. The fragment is
 * committed when the drawer finishes closing, or directly by handleStartupIntent when the activity
 * is created. EventBus events for online status, purchases, settings refreshes and image uploads
 * are received only between onStart and onStop, and each is handled on the UI thread. onResume and
 * onPause keep the foreground flag, the banner ad and the XMPP presence in step with the screen's
 * visibility.
 */
package com.zallavan.chattyradio.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.zallavan.chattyradio.MyApplication;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.ads.AdsHelper;
import com.zallavan.chattyradio.analytics.events.StatsHelper;
import com.zallavan.chattyradio.billing.event.NewPurchase;
import com.zallavan.chattyradio.chat.model.MyInfoModel;
import com.zallavan.chattyradio.chat.model.event.ImageUploaded;
import com.zallavan.chattyradio.chat.model.event.MyOnlineStatus;
import com.zallavan.chattyradio.chat.services.ConnectXmpp;
import com.zallavan.chattyradio.dialogs2.DialogLauncher;
import com.zallavan.chattyradio.fragments.FavouriteChannelsFragment;
import com.zallavan.chattyradio.fragments.MatchesOfTheDayFragment;
import com.zallavan.chattyradio.fragments.MultiPlayerFragment;
import com.zallavan.chattyradio.fragments.PlayerFragment2;
import com.zallavan.chattyradio.fragments.SettingsFragment;
import com.zallavan.chattyradio.helpers.AccountStatus;
import com.zallavan.chattyradio.helpers.ActionHelper;
import com.zallavan.chattyradio.helpers.DeviceInfo;
import com.zallavan.chattyradio.helpers.ForegroundHelper;
import com.zallavan.chattyradio.helpers.ImagePicker;
import com.zallavan.chattyradio.helpers.ScreenHelper;
import com.zallavan.chattyradio.helpers.SettingsStore;
import com.zallavan.chattyradio.helpers.StringUtils;
import com.zallavan.chattyradio.dialogs.AuthenticationDialog;
import com.zallavan.chattyradio.social.fragments.PrivateChatFragment;
import com.zallavan.chattyradio.messaging.utils.AccountStore;
import com.zallavan.chattyradio.messaging.utils.ImageSaver;
import com.zallavan.chattyradio.helpers.KeyboardUtils;
import com.zallavan.chattyradio.messaging.utils.XmppClient;
import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.LocalSettingsModel;
import com.zallavan.chattyradio.models.data.settings.SocialModel;
import com.zallavan.chattyradio.models.event.RefreshSettings;
import com.zallavan.chattyradio.billing.BillingManager;
import com.zallavan.chattyradio.billing.PurchaseStore;
import com.zallavan.chattyradio.remote.ads.AdsService;
import com.zallavan.chattyradio.services.SwipOutService;
import com.zallavan.chattyradio.shows.fragments.SeriesFragment;
import com.yalantis.ucrop.UCrop;

import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.Nullable;

import timber.log.Timber;

/**
 * currentFragment and drawerBundle act as a hand-off between choosing a screen and showing it, so
 * any code that commits currentFragment must then set it back to null.
 */
public class HomeActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; getInstance returns the most recently created instance, or null before
     * any onCreate has run.
     */
    @SuppressLint("StaticFieldLeak")
    private static HomeActivity instance;
    public Toolbar toolbar;

    /**
     * Fragment created by selectDrawerItem and not yet committed; null means nothing is pending,
     * which onDrawerClosed checks.
     */
    private Fragment currentFragment = null;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView navigationView;
    /**
     * Together with onlineIndicatorText, bound only in the chat branch of setupNavigationHeader,
     * so it stays null in the social-links layout.
     */
    private ImageView onlineIndicatorImage;
    private TextView onlineIndicatorText;
    private AdView adView;
    private ProgressBar progressBar;
    /**
     * Arguments for the pending fragment, rebuilt on every selectDrawerItem call; they always
     * carry "activity" = "ACTIVITY_HOME" and, for player screens, a "type".
     */
    private Bundle drawerBundle;
    /**
     * Bound only in the chat header branch; loadProfileImage returns early while it is null.
     */
    private ImageView profileImageView;

    /**
     * Shows the signed-in user's avatar from its URL, using the copy saved on the device as the
     * placeholder; it does nothing when there is no stored info or avatar URL.
     */
    private void loadProfileImage() {
        MyInfoModel info = AccountStore.getMyInfo(getApplicationContext());
        if (info == null || StringUtils.isEmpty(info.getAvatarUrl())) {
            return;
        }
        if (profileImageView == null) {
            // The profile image view only exists in the chat header
            return;
        }

        Glide.with(this)
                .load(info.getAvatarUrl())
                .signature(new ObjectKey(String.valueOf(System.currentTimeMillis())))
                .placeholder(ImageSaver.loadDrawable(getApplicationContext(), info.getId(), "jpg", info.getAvatarResource()))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        // Returning false lets Glide carry on with its normal failure handling, so
                        // the placeholder stays visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Assumes Glide produced a BitmapDrawable; the bitmap is saved under the
                        // user's id as "jpg" so that the next load can use it as its placeholder.
                        Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                        ImageSaver.saveBitmap(getApplicationContext(), bitmap, info.getId(), "jpg");
                        // Returning false lets Glide still set the image on the view and run the
                        // cross-fade.
                        return false;
                    }
                })
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(profileImageView);
    }

    /**
     * Guests always see the "not logged in" state, whatever isOnline says; signed-in users see
     * connected or not connected.
     */
    private void updateOnlineStatus(boolean isOnline) {
        // Everything is wrapped in a catch so that a missing indicator view, as in the
        // social-links header layout, is only logged and cannot crash an event handler.
        try {
            if (AccountStatus.isGuest(getApplicationContext())) {
                onlineIndicatorImage.setBackgroundResource(R.drawable.shape_bubble_offline);
                onlineIndicatorText.setText(getResources().getText(R.string.message_not_logged_in));
                onlineIndicatorText.setTextColor(getResources().getColor(R.color.offline_color));
            } else {
                if (isOnline) {
                    onlineIndicatorImage.setBackgroundResource(R.drawable.shape_bubble_online);
                    onlineIndicatorText.setText(getResources().getText(R.string.message_connected));
                    onlineIndicatorText.setTextColor(getResources().getColor(R.color.online_color));
                } else {
                    onlineIndicatorImage.setBackgroundResource(R.drawable.shape_bubble_offline);
                    onlineIndicatorText.setText(getResources().getText(R.string.message_not_connected));
                    onlineIndicatorText.setTextColor(getResources().getColor(R.color.offline_color));
                }
            }
        } catch (Throwable throwable) {
            Timber.d("nora_test: HomeActivity: onlineStatus error = %s", throwable.getMessage());
        }
    }

    /**
     * Picks the first screen from the intent in a fixed order of precedence: "KEY_RELOAD" opens
     * settings, "message" opens private chat, "tab" opens the named tab, and only on a fresh start
     * (no saved state) is the last used menu item restored. With saved state and none of these
     * extras, nothing is committed here.
     */
    private void handleStartupIntent(Bundle savedInstanceState) {
        if (!StringUtils.isEmpty(getIntent().getStringExtra("KEY_RELOAD"))) {
            try {
                // The extra is removed before the screen is shown, so handling the same intent
                // again does not reopen settings.
                getIntent().removeExtra("KEY_RELOAD");
                currentFragment = SettingsFragment.class.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.flContent, currentFragment).commit();
                // selectMenuItem runs after the commit and creates another fragment through
                // selectDrawerItem; that instance is never shown, because it is discarded on the
                // next line. Its effect here is the checked menu item, the title and the saved
                // last menu id.
                selectMenuItem(R.id.Settings);
                // Clearing the pending fragment keeps onDrawerClosed from committing a second
                // instance over the one just shown.
                currentFragment = null;
            } catch (Exception ex) {
                Timber.d("Nora_test: HomeActivity: onResume: KEY_RELOAD error = %s", ex.getMessage());
            }
        } else if (!StringUtils.isEmpty(getIntent().getStringExtra("message"))) {
            try {
                getIntent().removeExtra("message");
                currentFragment = PrivateChatFragment.class.newInstance();
                Bundle bundle = new Bundle();
                bundle.putString("activity", "ACTIVITY_HOME");
                currentFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.flContent, currentFragment).commit();
                selectMenuItem(R.id.private_chat);
                currentFragment = null;
            } catch (Exception ex) {
                Timber.d("Nora_test: HomeActivity: onResume: KEY_MESSAGE error = %s", ex.getMessage());
            }
        } else if (!StringUtils.isEmpty(getIntent().getStringExtra("tab"))) {
            try {
                Timber.d("Nora_test: normal: normal: normal error = %s", getIntent().getStringExtra("tab"));
                // Unknown tab names fall to default, which shows the player; for example "sport"
                // opens MatchesOfTheDayFragment and checks matches_of_the_day.
                switch (getIntent().getStringExtra("tab")) {
                    case "radio":
                        // selectMenuItem then replaces currentFragment with its own new instance
                        // of the same class, so the instance that is committed below is that one.
                        // Arguments set after the call, as in the radio case, land on it; the
                        // instance created here is used only if that creation fails.
                        currentFragment = PlayerFragment2.class.newInstance();
                        selectMenuItem(R.id.radio);
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "radio");
                        currentFragment.setArguments(bundle);
                        break;
                    case "multy_player":
                        currentFragment = MultiPlayerFragment.class.newInstance();
                        selectMenuItem(R.id.multy_player);
                        break;
                    case "shows":
                        currentFragment = SeriesFragment.class.newInstance();
                        selectMenuItem(R.id.Series);
                        break;
                    case "sport":
                        currentFragment = MatchesOfTheDayFragment.class.newInstance();
                        selectMenuItem(R.id.matches_of_the_day);
                        break;
                    case "settings":
                        currentFragment = SettingsFragment.class.newInstance();
                        selectMenuItem(R.id.Settings);
                        break;
                    default:
                        currentFragment = PlayerFragment2.class.newInstance();
                        selectMenuItem(R.id.radio);
                        bundle = new Bundle();
                        // The player type depends on app mode: "radio" when the mode is "FG", and
                        // "M3U_MODEL" for any other mode.
                        if (SettingsStore.getAppMode(getApplicationContext()).equals("FG")) {
                            bundle.putString("type", "radio");
                        } else {
                            bundle.putString("type", "M3U_MODEL");
                        }
                        currentFragment.setArguments(bundle);
                        break;
                }
                // Replacing the extras with an empty bundle drops "tab" and everything else, so a
                // later pass through this method sees no startup extras.
                getIntent().replaceExtras(new Bundle());
                getSupportFragmentManager().beginTransaction().replace(R.id.flContent, currentFragment).commit();
                currentFragment = null;
            } catch (Exception ex) {
                Timber.d("Nora_test: HomeActivity: onResume: KEY_MESSAGE error = %s", ex.getMessage());
            }
        } else if (savedInstanceState == null) {
            try {
                // Restores the last screen the user chose, which selectDrawerItem saved; an id
                // that is no longer in the menu falls back to radio inside selectMenuItem.
                selectMenuItem(SettingsStore.getLocalSettings(getApplicationContext()).getLastMenuItemId());
                // drawerBundle and currentFragment were just filled in by selectMenuItem; if that
                // fragment could not be created, the null is caught by the outer catch, and
                // nothing is shown or played.
                currentFragment.setArguments(drawerBundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.flContent, currentFragment).commit();
                currentFragment = null;

                // Start the channel passed in the intent
                if (!StringUtils.isEmpty(getIntent().getStringExtra("LIVE_MODEL"))) {
                    try {
                        // The extra holds a LiveModel as JSON; bad JSON throws, and the exception
                        // is logged by the inner catch without affecting the screen already
                        // committed.
                        LiveModel liveModel = LiveModel.fromJson(getIntent().getStringExtra("LIVE_MODEL"));

                        StatsHelper statsHelper = new StatsHelper(getApplicationContext(), "message_live");
                        statsHelper.sendEvent(liveModel.getName(), liveModel.getId());

                        // Extras are cleared before playback starts, so handling this intent again
                        // does not replay the channel.
                        getIntent().replaceExtras(new Bundle());
                        ActionHelper.playChannel(this, liveModel);
                    } catch (Exception ex) {
                        Timber.d("Nora_test: HomeActivity: onResume: LIVE_MODEL error = %s", ex.getMessage());
                    }

                } else {
                    // Start channel from startup
                    if (SettingsStore.getLocalSettings(getApplicationContext()).getStartupChannel() != null) {
                        try {
                            LiveModel liveModel = SettingsStore.getLocalSettings(getApplicationContext()).getStartupChannel();

                            String appMode = SettingsStore.getAppMode(getApplicationContext());
                            // The startup channel plays in every mode, but the statistics event is
                            // sent only in "FG" mode.
                            if (appMode.equals("FG")) {
                                StatsHelper statsHelper = new StatsHelper(getApplicationContext(), "message_live");
                                statsHelper.sendEvent(liveModel.getName(), liveModel.getId());
                            }

                            ActionHelper.playChannel(this, liveModel);
                        } catch (Exception ex) {
                            Timber.d("Nora_test: HomeActivity: onResume: startup channel error = %s", ex.getMessage());
                        }
                    }
                }
            } catch (Exception ex) {
                Timber.d("Nora_test: HomeActivity: savedInstanceState == null: error = %s", ex.getMessage());
            }
        }
    }

    /**
     * Looks up the menu item by id and delegates to selectDrawerItem; passing an id that the menu
     * lacks falls back to the radio item.
     */
    private void selectMenuItem(int menuItemId) {
        Menu menu = navigationView.getMenu();
        MenuItem menuItem = menu.findItem(menuItemId);
        if (menuItem == null) {
            // Use radio as default
            menuItem = menu.findItem(R.id.radio);
        }
        selectDrawerItem(menuItem);
    }

    /**
     * Wires drawer clicks to onDrawerItemClicked and adds a listener that refreshes the header on
     * open and commits the pending fragment on close.
     */
    private void setupDrawer(NavigationView navigationView) {
        // A null tint list keeps the menu icons in their own colours instead of tinting them.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(
                menuItem -> onDrawerItemClicked(menuItem));
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // The avatar is reloaded on every drawer open, but only for a logged-in user whose
                // stored info has an email.
                KeyboardUtils.hideKeyboard(HomeActivity.this);
                if (AccountStore.isLoggedIn(getApplicationContext())) {
                    MyInfoModel info = AccountStore.getMyInfo(getApplicationContext());
                    if (info != null && !StringUtils.isEmpty(info.getEmail())) {
                        loadProfileImage();
                    }
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Swapping fragments only after the close animation keeps the drawer animation
                // smooth. An IllegalStateException, which a transaction can throw after the
                // activity state is saved, is swallowed, and in that case the pending fragment
                // stays set for the next close.
                try {
                    if (currentFragment != null) {
                        FragmentManager fragmentManager = getSupportFragmentManager();

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Every fragment the manager currently holds is removed inside the same
                        // transaction that adds the new one, so no earlier screen stays attached.
                        for (Fragment fragment : fragmentManager.getFragments()) {
                            if (fragment != null) {
                                fragmentTransaction.remove(fragment);
                            }
                        }
                        // Pops the whole back stack synchronously before the commit, so the new
                        // screen becomes the root and onBackPressed then shows the exit dialog.
                        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                        currentFragment.setArguments(drawerBundle);
                        // Arguments are attached just before the commit, because currentFragment
                        // and drawerBundle were created together in selectDrawerItem.
                        fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.flContent, currentFragment).commit();
                        currentFragment = null;
                    }
                } catch (IllegalStateException ignored) {
                }
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }

            @Override
            public void onDrawerSlide(View view, float v) {

            }
        });
    }

    /**
     * Builds one of two header layouts. When chat is enabled and the mode is "FG", it shows the
     * status row, avatar and image chooser; otherwise it hides those and adds a button for each
     * social link.
     */
    private void setupNavigationHeader() {
        View headerLayout = navigationView.getHeaderView(0);

        final LinearLayout social_linear_layout = headerLayout.findViewById(R.id.social_linear_layout);
        // This branch is the only place that binds the indicator views, the profile image view and
        // the progress bar, so later code that uses them depends on it.
        if (!AccountStatus.isChatDisabled(getApplicationContext()) && SettingsStore.getAppMode(getApplicationContext()).equals("FG")) {
            social_linear_layout.setVisibility(View.GONE);
            onlineIndicatorImage = headerLayout.findViewById(R.id.onlineIndicator_imageview);
            onlineIndicatorText = headerLayout.findViewById(R.id.onlineIndicator_textview);

            profileImageView = headerLayout.findViewById(R.id.profile_imageView);
            ImageView chooseImageView = headerLayout.findViewById(R.id.chooseimage_imageView);
            progressBar = headerLayout.findViewById(R.id.progress_bar);

            chooseImageView.setOnClickListener(
                    view -> onChooseImageClicked(view));

            // Guests get a tappable status row that opens sign-in; signed-in users get their
            // avatar loaded straight away.
            if (AccountStatus.isGuest(getApplicationContext())) {
                LinearLayout status_linear_layout = headerLayout.findViewById(R.id.status_linear_layout);
                status_linear_layout.setOnClickListener(new StatusClickListener());
            } else {
                loadProfileImage();
            }

        } else {
            LinearLayout status_linear_layout = headerLayout.findViewById(R.id.status_linear_layout);
            status_linear_layout.setVisibility(View.GONE);

            ImageView chooseImageView = headerLayout.findViewById(R.id.chooseimage_imageView);
            chooseImageView.setVisibility(View.GONE);

            List<SocialModel> socialModelList = SettingsStore.getInstance(getApplicationContext()).getSocials();
            // Entries with an empty URL get no button, so the row can end up empty.
            for (SocialModel socialModel : socialModelList) {
                if (!StringUtils.isEmpty(socialModel.getUrl())) {
                    // Inflating with attachToRoot false returns the ImageButton itself, so it can
                    // be configured before addView puts it into the row.
                    ImageButton socialButton = (ImageButton) getLayoutInflater().inflate(R.layout.item_social_24, social_linear_layout, false);
                    socialButton.setOnClickListener(clicked -> onSocialItemClicked(socialModel, clicked));
                    socialButton.setContentDescription(socialModel.getName());

                    // The icon is loaded into the button, with the grey cloud drawable as the
                    // fallback resource.
                    ImageSaver.loadIcon(this, getApplicationContext(), socialModel.getIcon(), socialModel.getName(), R.drawable.ic_cloud_alert_grey600_48dp, socialButton);
                    social_linear_layout.addView(socialButton);
                }
            }
        }
    }

    private void setupDrawerToggle() {
        // Both overrides call invalidateOptionsMenu so the action bar menu is rebuilt each time
        // the drawer opens or closes.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // Syncs the indicator with the drawer's current state; onPostCreate syncs it again once
        // any saved state is restored.
        drawerToggle.syncState();
    }

    /**
     * Up navigation is off but the home button is enabled, so the drawer toggle shows its own icon
     * and clicks on it reach onOptionsItemSelected.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
    }

    public static HomeActivity getInstance() {
        return instance;
    }

    /**
     * Decodes the cropped image that UCrop returned and uses it according to type: 1 uploads it as
     * the profile picture and 2 saves it as the screen background. A missing result URI shows an
     * error toast; a decode failure is only logged.
     */
    private void handleCropResult(Intent data, int type) {
        Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
            Bitmap bitmap = null;
            try {
                // MediaStore.Images.Media.getBitmap is used below API 28 and ImageDecoder from API
                // 28 onward.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                } else {
                    ImageDecoder.Source source = ImageDecoder.createSource(this.getContentResolver(), resultUri);
                    bitmap = ImageDecoder.decodeBitmap(source);
                }
            } catch (IOException e) {
                Timber.d("nora_test: handleCropResult: error %s", e.getMessage());
            }
            if (bitmap == null) {
                return;
            }

            // The progress bar shown here is hidden again by onImageUploaded when a "profile"
            // ImageUploaded event arrives.
            if (type == 1) {
                progressBar.setVisibility(View.VISIBLE);
                MyInfoModel info = AccountStore.getMyInfo(getApplicationContext());
                if (info != null) {
                    // The endpoint is the configured server URL with "uploadImage" appended
                    // directly and no separator, so a server URL "X/" gives "X/uploadImage".
                    String uploadUrl = SettingsStore.getInstance(getApplicationContext()).getSettings().getServerUrl() + "uploadImage";
                    ImageSaver.uploadImage(this, bitmap, "profile", info.getId(), uploadUrl);
                }
            } else if (type == 2) {
                // The bitmap is saved under the fixed name "background", and the same name is then
                // stored in local settings.
                ImageSaver.saveBitmap(getApplicationContext(), bitmap, "background", "jpg");

                LocalSettingsModel localSettings = SettingsStore.getLocalSettings(getApplicationContext());
                localSettings.setBackground("background");
                SettingsStore.saveLocalSettings(getApplicationContext(), localSettings);
                // Reapplies the window style so the new background shows without restarting the
                // activity.
                applyWindowStyle();
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Subscriber methods can be called on the thread that posted the event, so each handler in
     * this group moves its work onto the UI thread before it touches views.
     */
    @Subscribe
    public void onMessageEvent(MyOnlineStatus event) {
        runOnUiThread(() -> onOnlineStatusChanged(event));
    }

    private void onOnlineStatusChanged(MyOnlineStatus event) {
        updateOnlineStatus(event.isOnline());
    }

    @Subscribe
    public void onMessageEvent(NewPurchase event) {
        runOnUiThread(() -> onPurchaseCompleted());
    }

    private void onPurchaseCompleted() {
        Timber.d("Nora_test: NewPurchase:");
        // The banner is hidden only when the purchase store reports an active purchase; otherwise
        // the event leaves the screen unchanged.
        if (PurchaseStore.hasActivePurchase(getApplicationContext())) {
            View bannerLayout = findViewById(R.id.banner_framelayout);
            bannerLayout.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onMessageEvent(RefreshSettings event) {
        Timber.d("Nora_test: RefreshSettings:");
        runOnUiThread(() -> onSettingsRefreshed());
    }

    /**
     * After a settings refresh, the banner is updated and the update and logout dialogs are
     * offered again, the same calls that onResume makes.
     */
    private void onSettingsRefreshed() {
        AdsHelper.updateBanner(this, this, "ACTIVITY_HOME");
        DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        DialogLauncher.showLogoutDialog(this, getSupportFragmentManager());
    }

    @Subscribe
    public void onMessageEvent(ImageUploaded event) {
        Timber.d("Nora_test: ImageUploaded:");
        runOnUiThread(() -> onImageUploaded(event));
    }

    /**
     * Only "profile" uploads are handled; the result must be exactly "success" to reload the
     * avatar, and the progress bar is hidden in both cases.
     */
    private void onImageUploaded(ImageUploaded event) {
        if (event.getType().equals("profile")) {
            if (event.getResult().equals("success")) {
                loadProfileImage();
                Toast.makeText(getApplication(), getResources().getString(R.string.message_image_saved_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplication(), getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Returning false tells NavigationView not to mark the item as selected; guests who tap
     * private chat get the sign-in dialog instead of the chat screen.
     */
    private boolean onDrawerItemClicked(MenuItem menuItem) {
        // Forces the AuthenticationDialog when "private chat" is clicked and the user is a guest
        if (menuItem.getItemId() == R.id.private_chat && AccountStatus.isGuest(getApplicationContext())) {
            AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance(getApplicationContext(), true, false);
            authenticationDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
            return false;
        }

        selectDrawerItem(menuItem);
        return true;
    }

    private void onSocialItemClicked(SocialModel socialModel, View clicked) {
        ActionHelper.openLink(this, socialModel.getUrl());
    }

    /**
     * Request code 1 passed here is what onActivityResult later maps to the profile upload in
     * handleCropResult.
     */
    private void onChooseImageClicked(View view) {
        if (AccountStatus.isGuest(getApplicationContext())) {
            AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance(getApplicationContext(), true, false);
            authenticationDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
        } else {
            ImagePicker.pickImage(getApplicationContext(), this, 1);
        }
    }

    /**
     * Only the LOGGED_IN state counts as online; every other login state shows as not connected.
     */
    private void checkXmppOnlineStatus() {
        XmppClient.LoginState state = ConnectXmpp.getLoginState();
        boolean isOnline = state.equals(XmppClient.LoginState.LOGGED_IN);
        updateOnlineStatus(isOnline);
    }

    /**
     * Items are only hidden here and never made visible again, so the changes last until the menu
     * is rebuilt.
     */
    public void updateMenuVisibility() {
        Menu nav_Menu = navigationView.getMenu();
        // Hide the private chat entry when chat is disabled
        if (AccountStatus.isChatDisabled(getApplicationContext())) {
            nav_Menu.findItem(R.id.private_chat).setVisible(false);
        }
        // In "FG" mode the tv, multi-player, matches and series entries are hidden.
        if (SettingsStore.getAppMode(getApplicationContext()).equals("FG")) {
            nav_Menu.findItem(R.id.tv).setVisible(false);
            nav_Menu.findItem(R.id.multy_player).setVisible(false);
            nav_Menu.findItem(R.id.matches_of_the_day).setVisible(false);
            nav_Menu.findItem(R.id.Series).setVisible(false);
        }
    }

    /**
     * Unchecks every known entry, creates the fragment for the chosen item with its arguments in
     * drawerBundle, and checks the item, sets the title, closes the drawer and saves the id. It
     * commits nothing; onDrawerClosed or handleStartupIntent does that. Each id in the uncheck
     * list must exist in the menu.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        // Uncheck all menu items
        navigationView.getMenu().findItem(R.id.private_chat).setChecked(false);
        navigationView.getMenu().findItem(R.id.tv).setChecked(false);
        navigationView.getMenu().findItem(R.id.radio).setChecked(false);
        navigationView.getMenu().findItem(R.id.multy_player).setChecked(false);
        navigationView.getMenu().findItem(R.id.favourite_channels).setChecked(false);
        navigationView.getMenu().findItem(R.id.matches_of_the_day).setChecked(false);
        navigationView.getMenu().findItem(R.id.Series).setChecked(false);
        navigationView.getMenu().findItem(R.id.Settings).setChecked(false);

        Class fragmentClass;
        // A new bundle on every call means arguments from an earlier choice never carry over.
        drawerBundle = new Bundle();
        drawerBundle.putString("activity", "ACTIVITY_HOME");
        int itemId = menuItem.getItemId();
        if (itemId == R.id.radio) {
            drawerBundle.putString("type", "radio");
            fragmentClass = PlayerFragment2.class;
        } else if (itemId == R.id.multy_player) {
            fragmentClass = MultiPlayerFragment.class;
        } else if (itemId == R.id.favourite_channels) {
            fragmentClass = FavouriteChannelsFragment.class;
        } else if (itemId == R.id.Series) {
            fragmentClass = SeriesFragment.class;
        } else if (itemId == R.id.Settings) {
            fragmentClass = SettingsFragment.class;
        } else if (itemId == R.id.private_chat) {
            fragmentClass = PrivateChatFragment.class;
        } else if (itemId == R.id.matches_of_the_day) {
            fragmentClass = MatchesOfTheDayFragment.class;
        } else {
            if (SettingsStore.getAppMode(getApplicationContext()).equals("FG")) {
                drawerBundle.putString("type", "radio");
            } else {
                drawerBundle.putString("type", "M3U_MODEL");
            }
            fragmentClass = PlayerFragment2.class;
        }

        try {
            // If creation fails, only a log line is written and currentFragment keeps its previous
            // value, which may be null.
            currentFragment = (Fragment) fragmentClass.newInstance();
        } catch (Exception e) {
            Timber.d("Nora_test: HomeActivity: selectDrawerItem: error = %s", e.getMessage());
        }

        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        // Closing the drawer triggers onDrawerClosed, which commits the fragment created above,
        // provided the drawer was open.
        drawerLayout.closeDrawers();

        LocalSettingsModel localSettings = SettingsStore.getLocalSettings(getApplicationContext());
        localSettings.setLastMenuItemId(menuItem.getItemId());
        // The saved id is what handleStartupIntent restores on the next fresh start.
        SettingsStore.saveLocalSettings(getApplicationContext(), localSettings);
    }

    public void setActionBarSubtitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(title);
        }
    }

    /**
     * Makes the system bars draw their own backgrounds, with a translucent status bar colour and a
     * transparent navigation bar, then lets ScreenHelper adjust the window for the current
     * orientation.
     */
    public void applyWindowStyle() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorStatusbar_trans));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        ScreenHelper.applyWindowStyle(getApplicationContext(), window, getResources().getConfiguration().orientation);
    }

    /**
     * Collapses an expanded action view in the toolbar, and only when the activity has a support
     * action bar.
     */
    public void collapseToolbarActionView() {
        if (this.getSupportActionBar() != null) {
            if (toolbar != null) {
                toolbar.collapseActionView();
            }
        }
    }

    /**
     * Only successful results are used: request code 1 is a profile picture and 2 is a background,
     * and both pass through handleCropResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                handleCropResult(data, 1);
            } else if (requestCode == 2) {
                handleCropResult(data, 2);
            }
        }
    }

    /**
     * Back first closes an open drawer; at the root, with an empty back stack, it shows the exit
     * dialog instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                DialogLauncher.showExitDialog(this, getSupportFragmentManager());
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * The drawer toggle must receive the new configuration to keep its indicator correct, and the
     * window style depends on orientation, so it is reapplied.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }

        applyWindowStyle();
    }

    /**
     * The order matters: the toolbar must exist before setupDrawerToggle uses it, drawerLayout and
     * navigationView before setupDrawer, and the menu and header before handleStartupIntent
     * selects an item.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window style is applied before setContentView so the system bar settings are in
        // place when the layout is first drawn.
        applyWindowStyle();
        setContentView(R.layout.activity_home);

        instance = this;

        // The banner returned here is kept so onPause, onResume and onDestroy can pause, resume
        // and destroy it.
        adView = AdsHelper.showBanner(this, this, "ACTIVITY_HOME");
        AdsHelper.loadInterstitial(getApplicationContext(), this);

        setupToolbar();

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nvView);

        setupDrawer(navigationView);

        setupDrawerToggle();
        setupNavigationHeader();
        updateMenuVisibility();
        handleStartupIntent(savedInstanceState);

        // Remote ads load only when the mode is not "FG", the app is not ad free, and the ads
        // settings are enabled.
        if (!SettingsStore.getAppMode(getApplicationContext()).equals("FG") && !SettingsStore.isAdFree(getApplicationContext())) {
            if (SettingsStore.getInstance(getApplicationContext()).getAdsSettings().isEnabled()) {
                AdsService adsService = new AdsService(getApplicationContext(), AdsService.getDefault());
                adsService.loadAds(SettingsStore.getInstance(getApplicationContext()).getAdsSettings().getAdsUrl());
            }
        }

        if (SettingsStore.getInstance(getApplicationContext()).getFeatures().isBillingEnabled()) {
            BillingManager billingManager = new BillingManager(this);
        }

        // The device warning dialog appears only when device checks are not disabled and
        // DeviceInfo reports that a warning is needed.
        if (!SettingsStore.isDeviceCheckDisabled(getApplicationContext())) {
            if (DeviceInfo.needsWarning(this)) {
                DialogLauncher.showVersionFeatureDialog(this, getSupportFragmentManager());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_activity_actionbarmenu, menu);
        return true;
    }

    /**
     * The banner is destroyed before the superclass call, while the activity is still valid.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * A long press on back ends the whole process at once through System.exit, without the usual
     * lifecycle callbacks.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
            return true;
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    /**
     * The drawer toggle gets first chance at every item. The cast action opens the cast dialog
     * unless FavouriteChannelsFragment has an instance that reports casting, and in both cases the
     * click counts as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        } else if (item.getItemId() == R.id.action_cast) {
            if (FavouriteChannelsFragment.getInstance() == null || !FavouriteChannelsFragment.getInstance().isCasting) {
                DialogLauncher.showCastDialog(this, null, getSupportFragmentManager());
                return true;
            } else {
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Mirrors onResume: clears the foreground flag, pauses the banner and, for a logged-in user,
     * reports offline presence to XMPP.
     */
    @Override
    public void onPause() {
        MyApplication.isInForeground = false;
        if (adView != null) {
            adView.pause();
        }

        if (AccountStore.isLoggedIn(getApplicationContext())) {
            ConnectXmpp.setStatus(getApplicationContext(), false);
        }

        super.onPause();
    }

    /**
     * Syncing here keeps the drawer indicator correct after the activity's state has been
     * restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Marks the app as in the foreground, restores the banner, offers the update and logout
     * dialogs and stops SwipOutService. For a logged-in user it also refreshes the indicator and
     * reports online presence.
     */
    @Override
    public void onResume() {
        super.onResume();

        MyApplication.isInForeground = true;
        AdsHelper.showBanner(this, this, "ACTIVITY_HOME");

        if (adView != null) {
            adView.resume();
        } else {
            // With no stored banner, AdsHelper is asked to resume the banner itself.
            AdsHelper.resumeBanner(this, this, "ACTIVITY_HOME");
        }

        DialogLauncher.showUpdateDialog(this, getSupportFragmentManager());
        DialogLauncher.showLogoutDialog(this, getSupportFragmentManager());
        Timber.d("Nora_test: NEW TEST: Home: onResume");

        ForegroundHelper.onAppForeground(getApplicationContext());

        try {
            // Any failure to stop the service is ignored so that resuming can finish.
            stopService(new Intent(getBaseContext(), SwipOutService.class));
        } catch (Exception ex) {
            // IGNORE
        }

        if (AccountStore.isLoggedIn(getApplicationContext())) {
            // The indicator is set from the current login state before presence is sent, so it
            // shows the state right away, without waiting for a MyOnlineStatus event.
            checkXmppOnlineStatus();
            ConnectXmpp.setStatus(getApplicationContext(), true);
            ConnectXmpp.checkConnection(getApplicationContext());

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration in onStart and removal in onStop limit event delivery to the time the
        // activity is visible, and the two calls must stay paired.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Sets the action bar title (setActionBarSubtitle sets its subtitle). Neither does anything
     * when there is no action bar.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Attached only while the user is a guest, but it checks again on each tap, so after signing
     * in a tap does nothing.
     */
    private class StatusClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (AccountStatus.isGuest(getApplicationContext())) {
                AuthenticationDialog authenticationDialog = AuthenticationDialog.newInstance(getApplicationContext(), true, false);
                authenticationDialog.show(getSupportFragmentManager(), getClass().getSimpleName());
            }
        }
    }
}
