/*
 * Runs a two-step pick and crop: a headless fragment starts the gallery picker, receives its
 * result, removes itself and starts uCrop on behalf of the activity. The same request code travels
 * through both steps, so the activity matches the final crop result by the code it passed in.
 */
package com.zallavan.chattyradio.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Picks a gallery image and crops it with uCrop; the crop result reaches the activity's
 * onActivityResult under the caller's request code (UCrop.getOutput gives the cropped image).
 */
public class ImagePicker {

    public static void pickImage(Context context, Activity activity, int requestCode) {
        PickFragment fragment = new PickFragment();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "ImagePicker").commitNow();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /** Receives the picked image and hands it to uCrop for the activity. */
    public static class PickFragment extends Fragment {
        @Override
        public void onActivityResult(int code, int resultCode, Intent data) {
            super.onActivityResult(code, resultCode, data);
            Activity activity = requireActivity();
            // The fragment is removed on every result, cancelled ones included, so helpers don't
            // pile up.
            getFragmentManager().beginTransaction().remove(this).commit();
            if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                // One cache file per request code, overwritten by the next crop with that code.
                // For example, code 7 writes cropped_7.jpg.
                Uri destination = Uri.fromFile(new File(activity.getCacheDir(), "cropped_" + code + ".jpg"));
                UCrop.of(data.getData(), destination).start(activity, code);
            }
        }
    }
}
