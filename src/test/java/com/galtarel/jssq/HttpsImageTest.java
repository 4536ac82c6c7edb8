package com.galtarel.jssq;

import static com.galtarel.jssq.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class HttpsImageTest {

    @Test
    public void aPptThumbnailLoadedOverHttpsShowsInMyDocuments() throws Exception {
        String phone = Backend.register(Backend.newPhone(), "secret1");
        Backend.logIn(phone, "secret1");
        Backend.uploadPpt(phone, "secret1", "deck.pdf", "%PDF-1.4\n/Type /Page\n".getBytes("ISO-8859-1"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImageView[] thumb = new ImageView[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            RecyclerView list = find(main.getWindow().getDecorView());
            RecyclerView.ViewHolder row = list == null ? null : list.findViewHolderForAdapterPosition(1);
            thumb[0] = row == null ? null : (ImageView) row.itemView.findViewById(R.id.iv_image);
            Drawable d = thumb[0] == null ? null : thumb[0].getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
        });
        // the stand-in's title page, drawn on a light grey ground
        assertEquals(0xFFF4F4F4, ((BitmapDrawable) thumb[0].getDrawable()).getBitmap().getPixel(1, thumb[0].getHeight() - 2));
    }

    private static RecyclerView find(android.view.View v) {
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = find(((android.view.ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }
}
