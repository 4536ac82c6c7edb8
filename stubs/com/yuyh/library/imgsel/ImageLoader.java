// Stand-in for the imgsel library (com.yuyh.library.imgsel): how the picker shows a thumbnail.
package com.yuyh.library.imgsel;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Context context, String path, ImageView imageView);
}
