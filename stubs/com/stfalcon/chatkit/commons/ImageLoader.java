// Stand-in for ChatKit's ImageLoader (ChatKit is not served for android.support): the callback the
// dialog and message lists use to fill avatar and picture views.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}
