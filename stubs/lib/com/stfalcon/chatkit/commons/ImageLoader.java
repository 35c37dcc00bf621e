// Stand-in for ChatKit (com.stfalcon.chatkit.commons.ImageLoader): loads avatars and message
// images into the rows; the app supplies it (e.g. with Glide).
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, Object payload);
}
