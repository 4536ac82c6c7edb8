// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): opens GalleryActivity and hands the picked images to the subscriber on the main thread.
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultSubscriber;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RxGalleryFinal {

    // The subscriber of the gallery that is open now; one gallery is open at a time.
    private static RxBusResultSubscriber<?> sSubscriber;

    private final Context context;
    private boolean multiple;
    private int maxSize = 9;
    private RxBusResultSubscriber<?> subscriber;

    private RxGalleryFinal(Context context) {
        this.context = context;
    }

    public static RxGalleryFinal with(Context context) {
        return new RxGalleryFinal(context);
    }

    // Only images are offered.
    public RxGalleryFinal image() {
        return this;
    }

    public RxGalleryFinal radio() {
        multiple = false;
        return this;
    }

    public RxGalleryFinal multiple() {
        multiple = true;
        return this;
    }

    public RxGalleryFinal maxSize(int maxSize) {
        this.maxSize = maxSize;
        return this;
    }

    public RxGalleryFinal subscribe(RxBusResultSubscriber<?> subscriber) {
        this.subscriber = subscriber;
        return this;
    }

    public void openGallery() {
        sSubscriber = subscriber;
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putExtra(GalleryActivity.EXTRA_MULTIPLE, multiple);
        intent.putExtra(GalleryActivity.EXTRA_MAX_SIZE, maxSize);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called by GalleryActivity when it closes; an empty list means the pick was cancelled.
     */
    @SuppressWarnings("unchecked")
    static void onPicked(boolean multiple, List<String> paths) {
        RxBusResultSubscriber<?> target = sSubscriber;
        sSubscriber = null;
        if (target == null || paths.isEmpty()) {
            return;
        }
        Object event;
        if (multiple) {
            List<MediaBean> beans = new ArrayList<>();
            for (String path : paths) {
                beans.add(new MediaBean(path));
            }
            event = new ImageMultipleResultEvent(beans);
        } else {
            event = new ImageRadioResultEvent(new MediaBean(paths.get(0)));
        }
        Observable.just(event)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Subscriber<Object>) (Subscriber<?>) target);
    }
}
