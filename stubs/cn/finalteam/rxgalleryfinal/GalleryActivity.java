// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): the image grid opened by RxGalleryFinal.openGallery (the imgsel stand-in's grid).
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yuyh.library.imgsel.ImageLoader;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.yuyh.library.imgsel.ImgSelConfig;

import java.io.File;
import java.util.ArrayList;

public class GalleryActivity extends ImgSelActivity {

    static void open(Context context, boolean multiple, int maxSize) {
        sConfig = new ImgSelConfig.Builder(context, new ImageLoader() {
            @Override
            public void displayImage(Context context, String path, ImageView imageView) {
                Glide.with(context).load(new File(path)).centerCrop().into(imageView);
            }
        }).multiSelect(multiple).rememberSelected(false).maxNum(maxSize).build();
        Intent intent = new Intent(context, GalleryActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void deliver(ArrayList<String> result) {
        finish();
        RxGalleryFinal.onPicked(result);
    }
}
