// Stand-in for simplertmp (com.github.faucamp.simplertmp): passes publishing events to the listener on the main thread.
package com.github.faucamp.simplertmp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.SocketException;

/**
 * Only five of the listener's thirteen callbacks have a notify method in this stub, so streaming,
 * fps, bitrate and the other exception events are never raised. The library's handler has a notify
 * call for each of them.
 */
public class RtmpHandler extends Handler {

    private final RtmpListener mListener;

    public RtmpHandler(RtmpListener listener) {
        super(Looper.getMainLooper());
        mListener = listener;
    }

    public void notifyRtmpConnecting(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRtmpConnecting(msg);
            }
        });
    }

    public void notifyRtmpConnected(final String msg) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRtmpConnected(msg);
            }
        });
    }

    public void notifyRtmpStopped() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRtmpStopped();
            }
        });
    }

    public void notifyRtmpDisconnected() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRtmpDisconnected();
            }
        });
    }

    public void notifyRtmpIllegalArgumentException(final IllegalArgumentException e) {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onRtmpIllegalArgumentException(e);
            }
        });
    }

    public interface RtmpListener {

        void onRtmpConnecting(String msg);

        void onRtmpConnected(String msg);

        void onRtmpVideoStreaming();

        void onRtmpAudioStreaming();

        void onRtmpStopped();

        void onRtmpDisconnected();

        void onRtmpVideoFpsChanged(double fps);

        void onRtmpVideoBitrateChanged(double bitrate);

        void onRtmpAudioBitrateChanged(double bitrate);

        void onRtmpSocketException(SocketException e);

        void onRtmpIOException(IOException e);

        void onRtmpIllegalArgumentException(IllegalArgumentException e);

        void onRtmpIllegalStateException(IllegalStateException e);
    }
}
