// Stand-in for yasea (net.ossrs.yasea): passes recording events to the listener on the main thread.
package net.ossrs.yasea;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class SrsRecordHandler extends Handler {

    private final SrsRecordListener mListener;

    public SrsRecordHandler(SrsRecordListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    void notifyRecordStarted(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRecordStarted(msg);
            }
        });
    }

    void notifyRecordPause() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRecordPause();
            }
        });
    }

    void notifyRecordResume() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRecordResume();
            }
        });
    }

    void notifyRecordFinished(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRecordFinished(msg);
            }
        });
    }

    public interface SrsRecordListener {

        void onRecordPause();

        void onRecordResume();

        void onRecordStarted(String msg);

        void onRecordFinished(String msg);

        void onRecordIOException(IOException e);

        void onRecordIllegalArgumentException(IllegalArgumentException e);
    }
}
