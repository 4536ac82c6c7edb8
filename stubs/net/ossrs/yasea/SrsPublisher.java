// Stand-in for yasea (net.ossrs.yasea): no stream leaves the device; publishing is reported as accepted and recording saves the microphone to the given file.
package net.ossrs.yasea;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.github.faucamp.simplertmp.RtmpHandler;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

public class SrsPublisher {

    private static final String TAG = "SrsPublisher";
    private static final Pattern RTMP_URL = Pattern.compile("^rtmp://([^/:]+)(:(\\d+))*/([^/]+)(/(.*))*$");

    private final SrsCameraView mCameraView;
    private SrsEncodeHandler mEncodeHandler;
    private RtmpHandler mRtmpHandler;
    private SrsRecordHandler mRecordHandler;
    private int mOutWidth;
    private int mOutHeight;
    private boolean mHdMode;
    private boolean mSoftEncoder;
    private int mCameraId;
    // The frame being "sent": a private copy, as the caller may recycle what it passes.
    private Bitmap mFrame;
    private boolean mPublishing;
    private MediaRecorder mRecorder;
    private String mRecordPath;
    private boolean mRecordPaused;

    public SrsPublisher(SrsCameraView view) {
        mCameraView = view;
    }

    public void setEncodeHandler(SrsEncodeHandler handler) {
        mEncodeHandler = handler;
    }

    public void setRtmpHandler(RtmpHandler handler) {
        mRtmpHandler = handler;
    }

    public void setRecordHandler(SrsRecordHandler handler) {
        mRecordHandler = handler;
    }

    /**
     * These sizes appear only in the log line of startPublish, since no frames are encoded.
     */
    public void setOutputResolution(int width, int height) {
        mOutWidth = width;
        mOutHeight = height;
    }

    /**
     * Only stored: nothing here reads mHdMode or mSoftEncoder, whereas in yasea these calls change
     * the video bitrate and the encoder used.
     */
    public void setVideoHDMode() {
        mHdMode = true;
    }

    public void switchToSoftEncoder() {
        mSoftEncoder = true;
    }

    public void switchToHardEncoder() {
        mSoftEncoder = false;
    }

    public int getCamraId() {
        return mCameraId;
    }

    /**
     * The id is only kept for getCamraId; yasea reopens the camera facing the new way.
     */
    public void switchCameraFace(int id) {
        mCameraId = id;
    }

    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Bitmap copy = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        if (mFrame != null) {
            mFrame.recycle();
        }
        mFrame = copy;
    }

    public void startPublish(String rtmpUrl) {
        if (rtmpUrl == null || !RTMP_URL.matcher(rtmpUrl).matches()) {
            mRtmpHandler.notifyRtmpIllegalArgumentException(new IllegalArgumentException("Invalid RTMP URL: " + rtmpUrl));
            return;
        }
        mPublishing = true;
        Log.d(TAG, "publish (not sent anywhere) " + mOutWidth + "x" + mOutHeight + " to " + rtmpUrl);
        mRtmpHandler.notifyRtmpConnecting("Connecting");
        mRtmpHandler.notifyRtmpConnected("Connected");
    }

    public void stopPublish() {
        if (!mPublishing) {
            return;
        }
        mPublishing = false;
        mRtmpHandler.notifyRtmpStopped();
        mRtmpHandler.notifyRtmpDisconnected();
    }

    /**
     * Records the microphone as AAC in MP4 at path. If the microphone cannot be opened the file is
     * left empty, so the session goes on.
     */
    public boolean startRecord(String path) {
        stopRecord();
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaRecorder recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(64000);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
            mRecorder = recorder;
        } catch (Exception e) {
            Log.e(TAG, "microphone not available, recording stays empty", e);
            recorder.release();
        }
        // As on a device, the file is there once recording has started (this host's recorder
        // writes nothing until it stops).
        try {
            file.createNewFile();
        } catch (IOException e) {
            return false;
        }
        mRecordPath = path;
        mRecordPaused = false;
        mRecordHandler.notifyRecordStarted(path);
        return true;
    }

    public void pauseRecord() {
        if (mRecordPath == null || mRecordPaused) {
            return;
        }
        // Before Android 7 a MediaRecorder cannot pause, so the sound goes on being recorded.
        if (mRecorder != null && Build.VERSION.SDK_INT >= 24) {
            mRecorder.pause();
        }
        mRecordPaused = true;
        mRecordHandler.notifyRecordPause();
    }

    public void resumeRecord() {
        if (mRecordPath == null || !mRecordPaused) {
            return;
        }
        if (mRecorder != null && Build.VERSION.SDK_INT >= 24) {
            mRecorder.resume();
        }
        mRecordPaused = false;
        mRecordHandler.notifyRecordResume();
    }

    public void stopRecord() {
        if (mRecordPath == null) {
            return;
        }
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop recording", e);
            }
            mRecorder.release();
            mRecorder = null;
        }
        mRecordHandler.notifyRecordFinished(mRecordPath);
        mRecordPath = null;
    }
}
