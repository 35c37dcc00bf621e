/*
 * Shows one image, passed as the "image_url" intent extra, full screen under a toolbar, and lets
 * the user save it to the gallery. onCreate styles the window, sets up the toolbar and starts a
 * Glide load. The load's listener keeps the loaded frame in bitmap, and the save menu item reads
 * that field, so saving works only after a load has succeeded. imageName, taken from the URL, is
 * used for both the placeholder lookup and the saved file, each with the "jpg" extension.
 */
package com.zallavan.chattyradio.activities;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.messaging.utils.ImageSaver;
import com.zallavan.chattyradio.helpers.ScreenHelper;
import com.zallavan.chattyradio.helpers.PermissionRationale;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Nullable;

public class FullScreenActivity extends AppCompatActivity {

    /**
     * Last image Glide delivered. It stays null until onResourceReady runs, and
     * onOptionsItemSelected uses null to refuse a save.
     */
    private Bitmap bitmap = null;
    /**
     * Base name of the URL without folder or extension, so a URL ending in "/pics/cat.png" gives
     * "cat". It is set only when the extra is present.
     */
    private String imageName;

    /**
     * Requests WRITE_EXTERNAL_STORAGE through Dexter on the calling thread. The image is written
     * only from the grant callback; a denial does nothing, and a rationale request passes the
     * token to PermissionRationale.
     */
    private void saveImageToGallery() {

        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_image_saved_success), Toast.LENGTH_SHORT).show();

                        // bitmap is read when the grant arrives, so it is whatever frame was last
                        // loaded at that moment.
                        ImageSaver.saveImage(getApplicationContext(), bitmap, imageName, "jpg");

                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        PermissionRationale.showRationale(FullScreenActivity.this, token);
                    }
                }).onSameThread().check();
    }

    /**
     * The bar colour setters exist only from API 21, hence the version check; ScreenHelper then
     * adjusts the window for the current orientation.
     */
    private void applyWindowStyle() {

        // get window
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
        }

        ScreenHelper.applyWindowStyle(getApplicationContext(), window, getResources().getConfiguration().orientation);
    }

    private void setupToolbar() {

        // Add toolbar
        Toolbar toolbar = findViewById(R.id.my_toolbar);

        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so each call below is guarded.
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // Only the up arrow and the menu show; the title is hidden.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWindowStyle();

        setContentView(R.layout.activity_full_screen);

        // toolbar setup
        setupToolbar();

        ImageView imageView = findViewById(R.id.photo_view);

        // Without the extra nothing is loaded, bitmap stays null, and a save attempt shows the
        // error toast.
        if (getIntent().getStringExtra("image_url") != null) {

            String imageUrl = getIntent().getStringExtra("image_url");

            imageName = FilenameUtils.getBaseName(imageUrl);

            // Both the placeholder and the listener are attached to this one builder before into
            // starts the load.
            RequestBuilder<Drawable> requestBuilder = Glide.with(this).load(imageUrl);
            DrawableTransitionOptions transition = new DrawableTransitionOptions();
            transition.transition(R.anim.fade_in);
            requestBuilder
                    .transition(transition)
                    .placeholder(ImageSaver.loadDrawable(this, imageName, "jpg", R.drawable.ic_image_default))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            //Save reference to download to gallery if necessary. Glide gives a
                            // GIF as a GifDrawable, whose first frame is saved.
                            bitmap = resource instanceof GifDrawable ? ((GifDrawable) resource).getFirstFrame()
                                    : ((BitmapDrawable) resource).getBitmap();

                            // Returning false lets Glide go on to set the drawable into the view
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // bitmap keeps its previous value (null on a first load), so a failed
                            // load leaves saving disabled.
                            return false;
                        }
                    })
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.activity_full_screen__menu, menu);

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The up arrow acts like the back key.
        if (id == android.R.id.home) {
            onBackPressed();

        } else if (id == R.id.save_to_gallery) {

            // Nothing has loaded yet, or the load failed, so there is nothing to save.
            if (bitmap == null) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_image_saved_error), Toast.LENGTH_SHORT).show();
            } else {
                saveImageToGallery();
            }
        }

        // Every item, including unknown ones, is reported as handled.
        return true;
    }
}
