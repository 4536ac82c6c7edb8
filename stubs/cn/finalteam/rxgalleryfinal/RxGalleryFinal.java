// Stand-in for RxGalleryFinal (cn.finalteam.rxgalleryfinal): opens GalleryActivity and hands the picked images to the subscriber on the main thread.
package cn.finalteam.rxgalleryfinal;

import android.content.Context;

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
    private static boolean sMultiple;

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
        sMultiple = multiple;
        GalleryActivity.open(context, multiple, maxSize);
    }

    /**
     * Called by GalleryActivity with the chosen images.
     */
    @SuppressWarnings("unchecked")
    static void onPicked(List<String> paths) {
        RxBusResultSubscriber<?> target = sSubscriber;
        sSubscriber = null;
        if (target == null) {
            return;
        }
        Object event;
        if (sMultiple) {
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
