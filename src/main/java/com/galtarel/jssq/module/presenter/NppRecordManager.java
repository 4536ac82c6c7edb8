/*
 * Wraps a recorder obtained from `NPPRecorder.getInstance` in a small state machine and forwards
 * its prepare, save and volume events to a single `RecordCallback`. The constructor derives a
 * per-id directory path and registers the recorder listeners. `start` or `startFromCrash` move
 * INIT to RUNNING, and `pause`/`resume` switch between RUNNING and PAUSE. `stop` only asks the
 * recorder to end; STOP is set later by the save listener. The context lifecycle hooks write the
 * id, state ordinal, live flag and the recorder's num to a JSON file on stop, read it back on
 * resume, and delete it on destroy before releasing.
 */
package com.galtarel.jssq.module.presenter;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.view.control.ContextLifeCycleInterface;
import com.galtarel.jssq.module.view.control.NppRecorderInterface;
import com.galtarel.jssq.module.view.control.RecorderError;
import com.galtarel.jssq.utils.file.FileString;
import com.galtarel.jssq.utils.file.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NppRecordManager implements NppRecorderInterface, ContextLifeCycleInterface, FileString {

    private static final String NUM_NAME = "num";
    private static final String STATE_NAME = "state";
    private static final String LIVE_NAME = "live";
    private static final String NPP_NAME = "nppId";
    /**
     * These are bit flags OR-ed into `liveFinishFlag`: 0x10 and 0x01 are separate bits, and
     * `SUCCESS_FLAG` 0x11 means both have been seen.
     */
    private static final int PUSH_STOP_FLAG = 0x10;
    private static final int STOP_FLAG = 0x01;
    private static final int SUCCESS_FLAG = 0x11;
    private String publisherPath;
    private NPPRecorder nppRecorder;
    private String nppId;
    /**
     * Set from the public API, from the listener callbacks and from `restoreInstance`. The ordinal
     * is what gets persisted, so reordering the `STATE` constants changes how existing saved files
     * are read back.
     */
    public STATE state = STATE.INIT;
    private boolean live;
    private String liveUrl;
    private int liveFinishFlag = 0;
    Context context;
    private NppRecorderInterface.RecordCallback recordCallback;
    private String recorderPath;
    private FileUtils fileUtils;

    private static final String SAVE_FILE = "saveInstance";
    LiveRoomBean liveRoomBean;
    /**
     * `liveRoomBean` is dereferenced only when `live` is true, to build the push URL from its live
     * key. Both branches end by calling `initRecord`.
     */
    public NppRecordManager(Context context, String nppId, boolean live, LiveRoomBean liveRoomBean) {
        this.context = context;
        this.nppId = nppId;
        this.live = live;
        this.liveRoomBean = liveRoomBean;
        fileUtils = FileUtils.getInstance(context);
        // Must run after `nppId` is assigned, because the directory path ends with the id. Every
        // later save, restore or delete builds on `recorderPath`.
        initRecorderPath();
        if (live) {
            liveUrl = "rtmp://live-push.example/audio/" + liveRoomBean.getLiveKey();
            Logger.d("--------------->>>>>>>推流地址" + liveUrl);

            initLivePublisher();
            initRecord();
        } else {
            initRecord();
        }
    }

    @Override
    public void start(boolean isCrash) {
        // Calls made in any state other than INIT are ignored, so a second start does nothing. The
        // state still moves to RUNNING even when no recorder exists.
        if (state == STATE.INIT) {
            state = STATE.RUNNING;
            if (nppRecorder != null) {
                nppRecorder.startRecord(nppId + "", isCrash);
            }

        }
    }

    @Override
    public void startFromCrash(int startNum) {
        // Same guard as `start`, but the recorder resumes from the given `startNum` instead of
        // taking the crash flag.
        if (state == STATE.INIT) {
            state = STATE.RUNNING;
            if (nppRecorder != null) {
                nppRecorder.startRecordFromCrash(nppId + "", startNum);
            }

        }
    }

    @Override
    public void pause() {
        if (state == STATE.RUNNING) {
            state = STATE.PAUSE;
            if (nppRecorder != null) {
                nppRecorder.pauseRecord();
            }
        }
    }

    @Override
    public void resume() {
        if (state == STATE.PAUSE) {
            state = STATE.RUNNING;
            if (nppRecorder != null) {
                nppRecorder.restartRecord();
            }
        }
    }

    @Override
    public void stop() {
        // The state is deliberately left unchanged here. It becomes STOP only when the save
        // listener reports success or failure. In INIT, STOP or FAIL this call does nothing.
        if ((null != nppRecorder) && (state == STATE.RUNNING || state == STATE.PAUSE)) {
            nppRecorder.endRecord();
        }
    }

    @Override
    public STATE getState() {
        return state;
    }

    @Override
    public void release() {
        if (nppRecorder != null) {
            nppRecorder.release();
        }
        recordCallback = null;
        // Clearing `fileUtils` is why `restoreInstance` fetches a new instance before reading.
        fileUtils = null;
    }

    public int getNum() {
        // Live sessions and a missing recorder both yield -1.
        if (!live && nppRecorder != null) {
            return nppRecorder.getNum();
        }
        return -1;
    }

    public void setRecordCallback(RecordCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    public void setPublisherPath(String path) {
        this.publisherPath = path;
    }

    private void initLivePublisher() {
    }


    private void initRecord() {
        nppRecorder = NPPRecorder.getInstance(context);
        // `prepareFail` notifies the callback before setting FAIL, so the callback still sees the
        // previous state when it runs.
        nppRecorder.setPlayerPrepareListener(new NPPRecorder.PlayerPrepareListener() {
            @Override
            public void prepareFail(RecorderError errorInfo) {
                notifyInitError(errorInfo);
                state = STATE.FAIL;
            }

            @Override
            public void startRecord() {
                notifyRecordSuccess();
            }
        });


        nppRecorder.setRecordSaveListener(new NPPRecorder.RecordSaveListener() {
            @Override
            public void saveSuccess() {
                notifySaveSuccess();
                // Both save outcomes end the session in STOP; only the callback method differs.
                state = STATE.STOP;
            }

            @Override
            public void saveFailed(RecorderError errorInfo) {
                notifySaveFailed(errorInfo);
                state = STATE.STOP;
            }
        });
        nppRecorder.setRecordVolumeListener(new NPPRecorder.RecordVolumeListener() {
            @Override
            public void listen(int volume) {
                listenVolume(volume);
            }
        });
    }

    private void initRecorderPath() {
        if (recorderPath == null) {
            // Computed only once, so a path set earlier is kept.
            recorderPath = FileUtils.getAPPPATH() + "/npplist/" + nppId;
        }
    }

    private void notifyRecordSuccess() {
        if (recordCallback != null) {
            recordCallback.onRecordStart();
        }
    }

    private void notifyInitError(RecorderError errorInfo) {
        if (recordCallback != null) {
            recordCallback.onInitFail(errorInfo);
        }
    }

    private void notifySaveSuccess() {
        if (recordCallback != null) {
            recordCallback.saveSuccess();
        }
    }

    private void notifySaveFailed(RecorderError errorInfo) {
        if (recordCallback != null) {
            recordCallback.saveFailed(errorInfo);
        }
    }

    private void listenVolume(int volume) {
        if (recordCallback != null) {
            recordCallback.listenVolume(volume);
        }
    }

    private void notifyLiveSuccess(int flag) {
        // Flags accumulate in any order, and repeats are harmless. Example: STOP_FLAG gives 0x01,
        // then PUSH_STOP_FLAG gives 0x01 | 0x10 = 0x11, which equals `SUCCESS_FLAG` and fires
        // `saveSuccess`. The 0xffff mask compares only the low 16 bits.
        liveFinishFlag |= flag;
        if ((liveFinishFlag & 0xffff) == SUCCESS_FLAG) {
            notifySaveSuccess();
        }
    }

    private void saveInstance() {
        JSONObject jo = new JSONObject();
        try {
            // The num key is written only when a recorder exists; restore falls back to the
            // current num when it is absent.
            jo.put(NPP_NAME, nppId)
                    .put(STATE_NAME, state.ordinal())
                    .put(LIVE_NAME, live);
            if (nppRecorder != null) {
                jo.put(NUM_NAME, nppRecorder.getNum());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        fileUtils.saveFile(jo.toString().getBytes(), recorderPath, SAVE_FILE, false, null);
    }

    @Override
    public void onContextResume() {
        restoreInstance();
    }

    @Override
    public void onContextStop() {
        saveInstance();
    }

    @Override
    public void onContextDestroy() {
        //当界面销毁，删除保存的状态文件
        deleteSaveFile();
        release();
    }

    private void restoreInstance() {
        if (fileUtils == null) {
            fileUtils = FileUtils.getInstance(context);
        }
        String path = recorderPath + File.separator + SAVE_FILE;
        // The saved state is applied inside the listener rather than on return from this call.
        fileUtils.readFileInThread(path, new FileUtils.FileReadListener() {
            @Override
            public void readSuccess(InputStream is) {
                ByteArrayOutputStream baos = null;
                try {
                    baos = new ByteArrayOutputStream();
                    while (true) {
                        // Copies the stream byte by byte until -1. `baos.toString()` then decodes
                        // it with the platform default charset.
                        int ch = is.read();
                        if (ch == -1) {
                            break;
                        }
                        baos.write(ch);
                    }

                    JSONObject jo = new JSONObject(baos.toString());
                    int num = 0;
                    if (nppRecorder != null) {
                        num = nppRecorder.getNum();
                    }
                    // Precedence for num: the saved value, otherwise the recorder's current value,
                    // otherwise 0.
                    num = jo.optInt(NUM_NAME, num);
                    int stateOrdin = jo.optInt(STATE_NAME, 0);
                    // For id "0" the saved file is deleted and nothing is restored.
                    if ("0".equals(nppId)) {
                        FileUtils.deleteFile(path);
                        return;
                    }
                    // An ordinal outside the enum range throws and lands in the catch below. In
                    // that case state, live and num all stay as they were.
                    state = STATE.values()[stateOrdin];
                    live = jo.optBoolean(LIVE_NAME, live);

                    if (nppRecorder != null) {
                        nppRecorder.setNum(num);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (baos != null) {
                        try {
                            baos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void readFailed(String errorInfo) {
            }
        });
    }

    private void deleteSaveFile() {
        // Builds the same path that `restoreInstance` reads.
        String path = recorderPath + File.separator + SAVE_FILE;
        FileUtils.deleteFile(path);
    }
}
