// Stand-in for yasea (net.ossrs.yasea): the camera preview; frames come from SrsPublisher.setBitmap, so it draws nothing.
package net.ossrs.yasea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class SrsCameraView extends View {

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
