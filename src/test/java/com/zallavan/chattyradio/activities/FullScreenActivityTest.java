/*
 * Tests that FullScreenActivity loads a chat image from the in-process backend. With the storage
 * permission, its save menu item writes the image to the gallery; without it, the item starts
 * Dexter's permission screen. showImage waits until the placeholder is replaced, so every save
 * acts on a loaded image.
 */
package com.zallavan.chattyradio.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.karumi.dexter.DexterActivity;
import com.zallavan.chattyradio.R;
import com.zallavan.chattyradio.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FullScreenActivityTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void theImageShowsAndItsSaveItemSavesItToTheGallery() throws Exception {
        Backend backend = TestBackend.start(context);
        // With storage write granted, saving goes straight to the media store instead of asking.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FullScreenActivity screen = showImage(backend, "photo1.png");

        shadowOf(screen).clickMenuItem(R.id.save_to_gallery);
        TestBackend.waitFor(() -> screen.getString(R.string.message_image_saved_success).equals(ShadowToast.getTextOfLatestToast()));
        // The first insert is stored under the source name with a .jpg ending: photo1.png becomes
        // photo1.jpg.
        assertEquals("photo1.jpg", shadowOf(context.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        // A GIF comes from the image loader as an animation: its first frame is saved.
        Files.createDirectories(TestBackend.dataDir.resolve("img/chat"));
        // An 8×8 GIF is written where the backend keeps chat images, so showImage can load it by
        // name.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", TestBackend.dataDir.resolve("img/chat/anim.gif").toFile());
        FullScreenActivity gif = showImage(backend, "anim.gif");
        shadowOf(gif).clickMenuItem(R.id.save_to_gallery);
        // The second insert belongs to the GIF's save.
        TestBackend.waitFor(() -> shadowOf(context.getContentResolver()).getInsertStatements().size() == 2);
        assertEquals("anim.jpg", shadowOf(context.getContentResolver()).getInsertStatements().get(1)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        backend.stop();
    }

    @Test
    public void saveWithoutThePermissionAsksOnAScreenThatResolves() throws Exception {
        Backend backend = TestBackend.start(context);
        FullScreenActivity screen = showImage(backend, "photo1.png");

        shadowOf(screen).clickMenuItem(R.id.save_to_gallery);
        // Without the permission, save starts an activity instead of writing.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        // resolveActivity returns null for an intent that no declared activity handles, so this
        // checks that the permission screen can open.
        assertNotNull(context.getPackageManager().resolveActivity(ask, 0));
        // Closing the permission screen ends Dexter's request, so that a later Save asks again.
        Robolectric.buildActivity(DexterActivity.class, ask).setup().destroy();
        backend.stop();
    }

    /** Opens the backend's chat image full screen and waits until it has loaded. */
    private FullScreenActivity showImage(Backend backend, String file) throws InterruptedException {
        FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, new Intent(context, FullScreenActivity.class)
                .putExtra("image_url", "http://127.0.0.1:" + backend.port() + "/live/img/chat/" + file)).setup().get();
        ImageView image = screen.findViewById(R.id.photo_view);
        // The image view starts on the ic_image_default drawable; any other source means the image
        // has loaded.
        TestBackend.waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.drawable.ic_image_default);
        return screen;
    }
}
