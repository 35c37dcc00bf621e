/*
 * Stores, loads and sends images. Named images live as files in the app's external pictures
 * folder, or in internal storage when that folder is unavailable. loadDrawable and loadIcon read
 * these files back with a resource fallback, and saveBitmap writes them. saveImage copies a bitmap
 * to the shared gallery, and uploadImage sends one to the backend and reports the outcome on
 * EventBus.
 */
package com.zallavan.chattyradio.messaging.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zallavan.chattyradio.chat.model.event.ImageUploaded;
import com.zallavan.chattyradio.network.ApiRequest;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import timber.log.Timber;

/** Images kept in the app's pictures folder under a name (the profile image, the background), and saved to the gallery. */
public class ImageSaver {

    private static File file(Context context, String name, String extension) {
        // getExternalFilesDir gives null when shared storage is unavailable, and the internal
        // files dir is used then. The same name can therefore point to different files depending
        // on storage state.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir != null ? dir : context.getFilesDir(), name + "." + extension);
    }

    /** The saved image of that name, or the fallback resource. */
    public static Drawable loadDrawable(Context context, String name, String extension, int fallbackRes) {
        File file = file(context, name, extension);
        if (file.exists()) {
            // createFromPath gives null for a file it cannot read or decode, and then the fallback
            // resource is used too.
            Drawable drawable = BitmapDrawable.createFromPath(file.getAbsolutePath());
            if (drawable != null) {
                return drawable;
            }
        }
        return ContextCompat.getDrawable(context, fallbackRes);
    }

    /** Saves the bitmap as a JPEG under the name (the same name replaces the older image). */
    public static void saveBitmap(Context context, Bitmap bitmap, String name, String extension) {
        // FileOutputStream truncates an existing file, so saving under the same name overwrites
        // it. Try-with-resources closes the stream even when compress fails. The extension only
        // names the file, since the content is always JPEG.
        try (FileOutputStream out = new FileOutputStream(file(context, name, extension))) {
            // The image is saved at quality 90 on a scale of 0 to 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failed write is only logged, and the caller is not told.
            Timber.d("ImageSaver: saveBitmap: error = %s", e.getMessage());
        }
    }

    /** Saves the bitmap to the device's gallery (the shared pictures collection) as name.extension. */
    public static void saveImage(Context context, Bitmap bitmap, String name, String extension) {
        MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, name + "." + extension, null);
    }

    /**
     * Uploads the bitmap (JPEG, Base64) with its type and account id to the backend URL given;
     * posts ImageUploaded(type, "success") or ImageUploaded(type, the error).
     */
    public static void uploadImage(Activity activity, Bitmap bitmap, String type, String id, String url) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The whole image is compressed in memory before encoding. NO_WRAP keeps the Base64 text
        // on one line.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The trailing arguments are key and value pairs in order: type, id and image. The
        // callback posts whatever status the request reports, together with the type, so
        // subscribers can tell which upload finished.
        ApiRequest.send(activity, url, ImageSaver.class.getName(),
                (status, data) -> EventBus.getDefault().post(new ImageUploaded(type, status)),
                "type", type, "id", id, "image", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
    }

    /** Loads an icon URL into the button; the image saved under name stands in while it loads. */
    public static void loadIcon(Activity activity, Context context, String url, String name, int errorRes, ImageButton button) {
        // The load is tied to the activity's lifecycle. The placeholder file is read synchronously
        // on the calling thread, always with the "png" extension. If the URL fails, the error
        // resource is shown.
        Glide.with(activity)
                .load(url)
                .placeholder(loadDrawable(context, name, "png", errorRes))
                .error(errorRes)
                .into(button);
    }
}
