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

import com.galtarel.jssq.module.net.RetrofitClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class HttpsImageTest {

    @Test
    public void aPptThumbnailLoadedOverHttpsShowsInMyDocuments() throws Exception {
        Backend.logIn(Backend.register(Backend.newPhone(), "secret1"), "secret1");
        Request.Builder upload = new Request.Builder().url(Backend.get().baseUrl() + "/api/ppt/uploadPpt")
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "deck.pdf",
                        RequestBody.create(MediaType.parse("application/pdf"), "%PDF-1.4\n/Type /Page\n")).build());
        for (Map.Entry<String, String> h : RetrofitClient.getInstance(main()).getHeaderMap(main()).entrySet()) {
            upload.header(h.getKey(), h.getValue());
        }
        new OkHttpClient().newCall(upload.build()).execute().close();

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

    private static android.content.Context main() {
        return RuntimeEnvironment.getApplication();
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
