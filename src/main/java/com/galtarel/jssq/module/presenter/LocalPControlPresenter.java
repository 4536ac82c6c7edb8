/*
 * Runs a recording session for a slide deck. It starts, pauses, resumes and stops an audio
 * recorder and sends page and control actions through one shared action channel, either over a
 * socket or saved locally. Control moves through a state machine: start() sends NEW from INIT, the
 * channel's success callback moves INIT to START, the recorder's onRecordStart moves to RUNNING,
 * pause() moves to PAUSING and stop() moves to FINISH. The recorder number and timer value are
 * saved to a status file on pause, on stop and on timer ticks, so start() can continue a crashed
 * session. UI changes go as Messages to a handler whose what-codes come from setHandlerMessage.
 * Static fields (activity, npp info, ppt bean, channel, time1) are shared with the static
 * offline-save dialogs.
 */
package com.galtarel.jssq.module.presenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orhanobut.logger.Logger;
import com.galtarel.jssq.R;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.LiveRoomBean;
import com.galtarel.jssq.module.model.NppBean;
import com.galtarel.jssq.module.model.NppStatusold;
import com.galtarel.jssq.module.model.PptBean;
import com.galtarel.jssq.module.net.LeoCallBack;
import com.galtarel.jssq.module.net.LeoHttp;
import com.galtarel.jssq.module.ui.control.ActivityUploadNpp;
import com.galtarel.jssq.module.ui.control.ControlActivity;
import com.galtarel.jssq.module.view.TimeView;
import com.galtarel.jssq.module.view.control.ControlActionListener;
import com.galtarel.jssq.module.view.control.ControlInterfaceView;
import com.galtarel.jssq.module.view.control.ControlStates;
import com.galtarel.jssq.module.view.control.NppRecorderInterface;
import com.galtarel.jssq.module.view.control.RecorderError;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.PermissionCheckUtils;
import com.galtarel.jssq.utils.QrCodeUtils;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.StringUtils;
import com.galtarel.jssq.utils.UiUtils;
import com.galtarel.jssq.utils.file.FileUtils;
import com.galtarel.jssq.utils.socket.ControlActionUtils;
import com.galtarel.jssq.utils.time.TimerUtils;
import com.galtarel.jssq.utils.view.DialogShareImageView;

import java.io.File;
import java.util.Map;
import java.util.Random;

public class LocalPControlPresenter implements ControlInterfaceView, ControlStates, CommonString {
    /**
     * Static, so each new presenter replaces it through the constructor, and the static dialogs
     * showNonet and showEditName use whichever presenter set it last.
     */
    protected static Activity mActivity;
    static PptBean pptBean;

    /**
     * Closed by the channel listener's dissmiss callback when it is non-null.
     */
    public static MaterialDialog dialog = null;
    protected static NppBean nppInfo;
    public static boolean isFirst = true;
    /**
     * One channel shared by all presenters; initActionUtils replaces it and onContextDestroy sets
     * it to null.
     */
    public static ControlActionUtils actionUtils;
    public boolean throughNet;
    public LiveRoomBean liveRoom;
    protected NppStatusold mNppStatusold;
    /**
     * Passed to the upload screen as the "md5" extra when the recording is saved.
     */
    String md5;
    /**
     * The server npp id as text, or the stored "offlineNppid" preference when the id is 0; it keys
     * the action channel.
     */
    String nppid;
    public ActionBean actionBean;
    public TimerUtils timerUtils;
    /**
     * These five ints are Message.what codes supplied by setHandlerMessage, not values; each
     * helper below wraps one in a Message for uiHandler.
     */
    protected int showProgress;
    protected int showVolumeEffect;//显示声音数值
    protected int showPage; //显示页面
    protected int changeStartButton; //开始按钮
    protected int changeTouYing; //是否是投影模式
    protected Handler uiHandler;
    public SOCKET_STATES socket_states = SOCKET_STATES.INIT;
    public RECORD_STATES record_states = RECORD_STATES.INIT;
    public CONTROL_STATES control_states = CONTROL_STATES.INIT;
    private static FileUtils fileUtils;
    private NppRecordManager recordManager;
    private String publisherPath;

    /**
     * Gate for next, pre and gotoPage: false while an action waits for acknowledgement, and set
     * back to true by success or by the countdown in autoSetCallBackSuccess.
     */
    private boolean callBackSuccess;
    private boolean saveOnLocal;
    /**
     * Local page counter, used by next and pre only when hasHtml returns false.
     */
    private int nowPage = 0;
    /**
     * When true, onContextResume opens the QR dialog; showQRAlert clears it.
     */
    private boolean alert = false;
    /**
     * Built on a background thread by initQrBitmap, so it stays null until that thread ends; it is
     * recycled on destroy.
     */
    private Bitmap qrAddress;
    Handler mHandler = new Handler();
    public boolean startProgressed = false;
    public boolean isConnected = false;//是否连接远程客户端
    public boolean isfirstTouch = true;
    public boolean isstart = false;
    /**
     * Set by sendEndAction; after that, setThroughNet with reset marks the rebuilt channel's
     * startRecord.
     */
    boolean isStartRecord = false;


    /**
     * page, step and recordStates hold the last acknowledged action; start and resume compare them
     * with the caller's position to decide whether to save a SYNC action.
     */
    int num;
    int page;
    int step;
    boolean recordStates;
    /**
     * Copy of the channel's saveTimes, kept so the count survives when the channel is rebuilt.
     */
    int saveTimes = 0;

    public LocalPControlPresenter(Activity mActivity, NppBean nppInfo, PptBean pptBean, NppStatusold status, boolean isCrash, String md5) {
        // The activity, npp info and ppt bean are written to static fields, not per-instance ones.
        this.mActivity = mActivity;
        this.nppInfo = nppInfo;
        this.pptBean = pptBean;
        this.isCrash = isCrash;
        mNppStatusold = status;
        this.md5 = md5;
        fileUtils = FileUtils.getInstance(mActivity);
        // An id of 0 means there is no server id yet, so the locally stored offline id is used
        // instead.
        if (nppInfo.getNppId() == 0) {
            nppid = SharePrefHelper.getInstance(mActivity).getAsString("offlineNppid", "");
        } else {
            nppid = nppInfo.getNppId() + "";
        }
        // Created first, because setTimeView and the recorder callbacks use timerUtils without a
        // null check.
        initTimer();
        if (nppInfo != null) {
            // Builds the channel and registers the listener that drives the state machine.
            initActionUtils();
        }
    }

    @Override
    public void onContextResume() {
        if (recordManager != null) {
            recordManager.onContextResume();
        }
        if (alert) {
            showQRAlert();
        }
    }

    @Override
    public void onContextStop() {
        if (recordManager != null) {
            recordManager.onContextStop();
        }
    }

    @Override
    public void onContextDestroy() {

        // The action channel (and its socket) is released in every state, then dropped by the
        // null assignment below.
        if (actionUtils != null) {
            actionUtils.release();
            actionUtils.saveTimes = 0;
            actionUtils.actionListener = null;
        }
        if (qrAddress != null) {
            qrAddress.recycle();
        }
        if (recordManager != null) {
            recordManager.onContextDestroy();
        }
        if (timerUtils != null) {
            timerUtils.clear();
        }
        // 下一次录制按它自己的 npp id 重新建状态文件
        if (mNppStatusold != null) {
            mNppStatusold.release();
        }
        // time1 is static, so it is reset here; otherwise the next presenter would start reading
        // the old time.
        time1 = 0;
        qrAddress = null;
        actionUtils = null;
        recordManager = null;
        actionBean = null;
    }


    @Override
    public void setHandler(Handler handler) {
        uiHandler = handler;
    }

    @Override
    public void setHandlerMessage(int changePage, int showProgress, int changeTouYing, int showVolumeEffect, int changeStartButton) {
        this.showPage = changePage;
        this.changeTouYing = changeTouYing;
        this.showProgress = showProgress;
        this.showVolumeEffect = showVolumeEffect;
        this.changeStartButton = changeStartButton;
    }

    @Override
    public void setTimeView(TimeView timeView) {
        timerUtils.setTimeView(timeView);
    }

    /**
     * 开始
     *
     * @param page
     * @param pptStep
     */
    @Override
    public void start(int page, int pptStep, boolean isCrash) {
        this.isCrash = isCrash;
        // Net mode with no live socket shows a reconnect dialog instead of acting. Otherwise the
        // method chooses by control state: INIT sends NEW, RUNNING pauses, PAUSING resumes, and
        // any other state (START after NEW was acknowledged, or FINISH) begins recording.
        if (throughNet && socket_states != SOCKET_STATES.CONNECTED) {
            notifyReconnect();
        } else if (control_states == CONTROL_STATES.INIT) {
            sendNew();
        } else if (control_states == CONTROL_STATES.RUNNING) {
            pause();
        } else if (control_states == CONTROL_STATES.PAUSING) {
            resume(page, pptStep);
        } else {

            // Reset before initRecorder, so an earlier failure does not stop this try.
            record_states = RECORD_STATES.INIT;
            initRecorder();

            // Together with the next check, a SYNC action at time1 is saved locally unless the
            // caller is at the acknowledged page and step and recording was already on. Example:
            // ack at page 3 step 0 with recordStates true and the caller at 3/0 saves nothing; the
            // caller at 4/0 saves one.
            if (this.page != page || this.step != pptStep) {
                actionBean.setPage(page);
                actionBean.setStep(pptStep);
                actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
                actionBean.setTime((int) time1);
                actionBean.setRecordStatus(true);
                actionUtils.saveActionOnLocal(actionBean);
            }
            if (!recordStates && this.page == page && this.step == pptStep) {
                actionBean.setPage(page);
                actionBean.setStep(pptStep);
                actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
                actionBean.setRecordStatus(true);
                actionBean.setTime((int) time1);
                actionUtils.saveActionOnLocal(actionBean);
            }

            // A status object here means a restored or earlier session, so the recorder continues
            // from its saved segment number and the timer from its saved time.
            if (mNppStatusold != null) {
                if (recordManager != null) recordManager.startFromCrash(mNppStatusold.getRecordNum());
                timerUtils.setTime((long) mNppStatusold.getTime());
                // RECORD_FAIL here comes from initRecorder's checks or from the recorder's
                // onInitFail. The restored time is then discarded.
                if (record_states == RECORD_STATES.RECORD_FAIL) {
                    timerUtils.setTime(0);
                }
            } else {

                // With no status yet, the recorder is started or created. A status file is written
                // only if recording has not failed, so a failed start leaves nothing to restore.
                if (recordManager != null) {
                    recordManager.start(isCrash);
                } else {
                    initRecorder();
                }

                if (record_states != RECORD_STATES.RECORD_FAIL) {
                    initNppStatus();
                    mNppStatusold.saveStatusFile();
                }
            }
        }
    }

    @Override
    public void pause() {
        // Only a running session can pause. The timer and recorder stop, and the segment number
        // and time are written to the status file before the state changes. Passing true makes the
        // button show "start" (arg1 0).
        if (control_states == CONTROL_STATES.RUNNING) {
            timerUtils.pause();
            if (recordManager != null) recordManager.pause();
            initNppStatus();
            if (recordManager != null) mNppStatusold.setRecordNum(recordManager.getNum());
            mNppStatusold.setTime(getSecond());
            mNppStatusold.saveStatusFile();
            control_states = CONTROL_STATES.PAUSING;
            changeStartView(true);
        }
    }

    @Override
    public void resume(int page, int pptStep) {

        // Same SYNC rule as in start: a SYNC action is saved unless the position matches the last
        // acknowledgement and recording was already on.
        if (this.page != page || this.step != pptStep) {
            actionBean.setPage(page);
            actionBean.setStep(pptStep);
            actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
            actionBean.setTime((int) time1);
            actionBean.setRecordStatus(true);
            actionUtils.saveActionOnLocal(actionBean);
        }

        if (!recordStates && this.page == page && this.step == pptStep) {
            actionBean.setPage(page);
            actionBean.setStep(pptStep);
            actionBean.setRecordStatus(true);
            actionBean.setTime((int) time1);
            actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
            actionUtils.saveActionOnLocal(actionBean);
        }


        if (control_states == CONTROL_STATES.PAUSING) {
            // Without a recorder the state goes straight to RUNNING. With one, the state stays
            // PAUSING here, and onRecordStart is the place in this file that sets RUNNING.
            if (recordManager == null) {
                control_states = CONTROL_STATES.RUNNING;
            }
            if (recordManager != null) recordManager.resume();
            if (record_states == RECORD_STATES.RECORD_FAIL) {
                return;
            }
        }

    }

    @Override
    public void next() {
        // Works only after the previous action was acknowledged, and closes the gate again until
        // the next success or the countdown. hasHtml returns true here, so nowPage is untouched
        // unless a subclass overrides it; when it is used, it is clamped to the page count (10
        // pages: 10 becomes 11 and is clamped back to 10).
        if (callBackSuccess) {
            initActionBean(ActionBean.ACTION_TYPE.NEXT);
            if (!hasHtml()) {
                nowPage++;
                nowPage = nowPage >= nppInfo.getPageAmount() ? nppInfo.getPageAmount() : nowPage;
                actionBean.setPage(nowPage);
            }
            actionBean.setTime(getSecond());
            getCallBackSuccess(false);
            actionUtils.doAction(actionBean, isCrash);
            Logger.d("zyfaction", "action4");
        }
    }

    @Override
    public void next(int i) {

    }


    @Override
    public void pre() {
        // Mirrors next. When the counter is used, it cannot go below 1 (1 becomes 0 and is reset
        // to 1).
        if (callBackSuccess) {
            initActionBean(ActionBean.ACTION_TYPE.PRE);
            if (!hasHtml()) {
                nowPage--;
                nowPage = nowPage <= 0 ? 1 : nowPage;
                actionBean.setPage(nowPage);
            }
            actionBean.setTime(getSecond());
            getCallBackSuccess(false);
            actionUtils.doAction(actionBean, isCrash);
        }
    }

    @Override
    public void pre(int i) {

    }

    /**
     * Returns true, so the page counter in next and pre is skipped; the receiving side then
     * decides the page from the action type.
     */
    protected boolean hasHtml() {
        return true;
    }

    @Override
    public void stop() {
        if (control_states == CONTROL_STATES.FINISH) return;
        // The time is read before the recorder stops, so the END action carries the moment stop
        // was pressed.
        int second = getSecond();
        // Before NEW has been acknowledged and recording started, or once the recorder failed and
        // is gone, there is nothing to save, so the activity just closes. The END action is still
        // sent below.
        if (control_states == CONTROL_STATES.INIT || control_states == CONTROL_STATES.START || recordManager == null) {
            mActivity.finish();
        } else {
            // The status is marked FINISH before recorder.stop. The recorder's saveSuccess
            // callback then opens the upload screen and closes this one.
            initNppStatus();
            mNppStatusold.setStatus(NppStatusold.Status.FINISH);
            mNppStatusold.saveStatusFile();
            recordManager.stop();
        }
        initActionBean(ActionBean.ACTION_TYPE.END);
        actionBean.setTime(second);

        actionUtils.doAction(actionBean, isCrash);
        stopAutoBlackScreen();
        control_states = CONTROL_STATES.FINISH;
    }

    @Override
    public int getSecond() {
        // Returns the timer's millisecond count cast to int, not seconds; the same value is stored
        // in the status file and in actions.
        return (int) timerUtils.getMillSecond();
    }


    @Override
    public void gotoPage(int page) {
        // Also guarded by the acknowledgement gate. It sets nowPage to the target so later next
        // and pre count from there.
        if (callBackSuccess) {
            nowPage = page;
            initActionBean(ActionBean.ACTION_TYPE.JUMP);
            actionBean.setTime(getSecond());
            actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
            actionBean.setPage(page);
            getCallBackSuccess(false);
            actionUtils.doAction(actionBean, isCrash);
        }
    }

    @Override
    public void jumpToAnim(int page, int pptStep) {

    }


    @Override
    public void doShare(String sharedSequence) {

    }

    @Override
    public void setThroughNet(boolean through, boolean reset) {
        // A reset builds a new channel but keeps the old saveTimes count and the startRecord mark.
        // In net mode the socket is opened, and openSocketSuccess then sends NEW.
        if (reset) {
            if (actionUtils != null) {
                saveTimes = actionUtils.saveTimes;
            }
            initActionUtils();
            if (saveTimes != 0) {
                actionUtils.saveTimes = saveTimes;
            }

            if (isStartRecord) {
                actionUtils.startRecord = true;
            }
        }
        this.throughNet = through;
        if (through) {
            actionUtils.openSocket();
        }
        actionUtils.setNppId(nppid);
    }

    @Override
    public void setSaveOnLocal(boolean saveOnLocal) {
        this.saveOnLocal = saveOnLocal;
    }

    //在线直播
    @Override
    public void setLive(LiveRoomBean live) {
        this.liveRoom = live;

        // A live room forces net mode, starts building the room-address QR code in the background,
        // and opens the socket.
        if (liveRoom != null) {
            throughNet = true;
            initQrBitmap();
            actionUtils.openSocket();
        }
    }

    @Override
    public void autoBlackScreen() {

    }

    public void stopAutoBlackScreen() {

    }

    public void setToOldBrightness() {

    }

    @Override
    public void setPublisherPath(String filePath) {
        // Stored so that a recorder created later by initRecorder gets the same path.
        this.publisherPath = filePath;
        if (recordManager != null && publisherPath != null) {
            recordManager.setPublisherPath(publisherPath);
        }
    }


    @Override
    public boolean canDoAction() {
        // Returns false and starts a reconnect when net mode is on but the socket is not
        // connected; callers should skip the action then.
        if (throughNet && socket_states != SOCKET_STATES.CONNECTED) {
            notifyReconnect();
            return false;
        }
        return true;
    }

    /**
     * init
     */
    protected void initActionBean(ActionBean.ACTION_TYPE type) {
        // One bean is created lazily and reused for every action, so page, step and browser flags
        // from earlier actions stay on it unless they are overwritten. A missing npp id (<= 0) or
        // a null source is filled in each time.
        if (actionBean == null) {
            actionBean = new ActionBean();
            actionBean.setNppId(nppInfo.getNppId());
            actionBean.setSource("APP");
            actionBean.setLive(liveRoom != null);
        }
        if (actionBean != null) {
            if (actionBean.getNppId() <= 0) {
                actionBean.setNppId(nppInfo.getNppId());
            }
            if (actionBean.getSource() == null) {
                actionBean.setSource("APP");
            }
        }
        actionBean.setType(type);

    }

    private void initShareUtils(String callBack) {


    }


    boolean isCrash;

    /**
     * Sets the gate and shows the wait indicator while it is false. Passing false also starts a
     * countdown of 3 whose finish reopens the gate, so a lost acknowledgement does not block
     * navigation for good; passing true cancels that countdown.
     */
    private synchronized void getCallBackSuccess(boolean isCallBackSuccess) {

        autoSetCallBackSuccess(isCallBackSuccess);
        this.callBackSuccess = isCallBackSuccess;
        showControlWait(!isCallBackSuccess);
    }

    private void autoSetCallBackSuccess(boolean isCallBackSuccess) {
        if (isCallBackSuccess) {
            UiUtils.cancelCountDown();
        } else {
            UiUtils.countDown(3, new UiUtils.OnCountDownListener() {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    getCallBackSuccess(true);
                }
            });
        }
    }

    private void initNppStatus() {
        // Created only once, keyed by the numeric npp id. A new status starts at segment 0 in
        // RECORDING, with the current net and live flags.
        if (mNppStatusold == null) {
            mNppStatusold = NppStatusold.getInstance(mActivity, nppInfo.getNppId() + "");
            mNppStatusold.setRecordNum(0);
            mNppStatusold.setStatus(NppStatusold.Status.RECORDING);
            mNppStatusold.setThroughNet(throughNet);
            mNppStatusold.setLive(liveRoom != null);
        }
    }

    private void initRecorder() {
        // checkCanRecord may set RECORD_FAIL. The recorder is then not created, and it is never
        // created twice.
        checkCanRecord();
        if (record_states != RECORD_STATES.RECORD_FAIL && recordManager == null) {
            String nppid;
            if (nppInfo.getNppId() == 0) {
                nppid = SharePrefHelper.getInstance(mActivity).getAsString("offlineNppid", "");
            } else {
                nppid = nppInfo.getNppId() + "";
            }
            recordManager = new NppRecordManager(mActivity, nppid, liveRoom != null, liveRoom);
            recordManager.setRecordCallback(new NppRecorderInterface.RecordCallback() {
                @Override
                public void onInitFail(RecorderError recorderError) {
                    // The recorder is released and set to null, so a later initRecorder builds a
                    // new one. UNKNOWN_ERROR also zeros the timer and turns the button back to
                    // "start".
                    record_states = RECORD_STATES.RECORD_FAIL;
                    recordManager.release();
                    recordManager = null;
                    alert(getErrorStringRes(recorderError));
                    if (recorderError == RecorderError.UNKNOWN_ERROR) {
                        timerUtils.pause();
                        timerUtils.setTime(0);
                        changeStartView(true);
                    }
                }

                @Override
                public void onRecordStart() {
                    // A timer that was started before (a resume after pause) continues; otherwise
                    // it starts from its current value, which start may have set from the status
                    // file.
                    if (timerUtils.isStarted()) {
                        timerUtils.resume();
                    } else {
                        timerUtils.start();
                    }
                    record_states = RECORD_STATES.RECORDING;
                    control_states = CONTROL_STATES.RUNNING;
                    changeStartView(false);
                }

                @Override
                public void listenVolume(int value) {
                    // Turns the raw level into a decibel-like value: 100 gives 40 and 1000 gives
                    // 60. A value of 0 gives negative infinity, which the int cast turns into
                    // Integer.MIN_VALUE.
                    showVolumeEffect((int) (20 * Math.log10((float) value)));
                }

                @Override
                public void saveSuccess() {

                    // Opens the upload screen with the npp, ppt, record type, md5 and live flag,
                    // then closes this screen.
                    Intent intent = new Intent(mActivity, ActivityUploadNpp.class);
                    intent.putExtra("NppBean", nppInfo);
                    intent.putExtra("pptBean", (Parcelable) pptBean);
                    intent.putExtra("recodetype", "picture");
                    if (liveRoom != null) {
                        intent.putExtra("live", true);
                    }
                    intent.putExtra("md5", md5);
                    mActivity.startActivity(intent);
                    mActivity.finish();
                }

                @Override
                public void saveFailed(RecorderError recorderError) {
                    alert(getErrorStringRes(recorderError));
                }
            });
            recordManager.setPublisherPath(publisherPath);
        }
    }

    public static void showNonet() {

        // Offline save. The audio file and the action file, both named by the npp id, are renamed
        // to a random number, and the session details are stored in preferences under keys that
        // start with that number.
        new MaterialDialog.Builder(mActivity).content("当前没有网络，先保存到本地？").positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // nextInt(10000) gives 0..9999; % 9001 maps it to 0..9000; + 1000 gives
                        // 1000..10000. Example: 9500 % 9001 = 499, so the result is 1499.
                        int random = new Random().nextInt(10000) % (9001) + 1000;//1000-10000
                        int nppid = nppInfo.getNppId();
                        String actionpath = fileUtils.getAPPPATH() + "/npplist/" + nppid + "/" + nppid;
                        String newactionpath = fileUtils.getAPPPATH() + "/npplist/" + nppid + "/" + random;
                        String filePath = fileUtils.getAPPPATH() + "/npplist/" + nppid + "/" + nppid + ".amr";
                        String newPath = fileUtils.getAPPPATH() + "/npplist/" + nppid + "/" + random + ".amr";

                        File file = new File(filePath);
                        File newFile = new File(newPath);
                        boolean flag = false;
                        if (file.exists()) {
                            flag = file.renameTo(newFile);
                        }

                        File actionFile = new File(actionpath);
                        File newActionFile = new File(newactionpath);
                        boolean actionFlag = false;
                        if (actionFile.exists()) {
                            actionFlag = actionFile.renameTo(newActionFile);
                        }
                        // 只改了一个名字时改回去，录音和动作文件仍在 npp id 下
                        if (flag != actionFlag) {
                            if (flag) newFile.renameTo(file); else newActionFile.renameTo(actionFile);
                        }

                        // Continues only when both files were renamed. It then stores audio
                        // length, ppt id, thumbnail and time1 under the random prefix and asks for
                        // a name.
                        if (flag && actionFlag) {
                            UiUtils.hideDialog();
                            Logger.d("------->>>" + pptBean.toString());
                            SharePrefHelper.getInstance(mActivity).put(random + "audiolength", nppInfo.getAudioLength());
                            SharePrefHelper.getInstance(mActivity).put(random + "pptId", pptBean.getPptId());
                            SharePrefHelper.getInstance(mActivity).put(random + "image", pptBean.getThumb());
                            SharePrefHelper.getInstance(mActivity).put(random + "time", time1);
                            showEditName(random);
                        }
                    }
                }).negativeText("取消").show();
    }

    private static void showEditName(final int random) {
        //这里展示一个输入框
        UiUtils.showInputDialog(mActivity, "请设置要保存的名称", 1, 28, pptBean.getFilename(), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                // The chosen name is stored under the bare random number, next to the keys written
                // in showNonet, and the screen then closes.
                SharePrefHelper.getInstance(mActivity).put(random + "", input.toString());
                UiUtils.toast(mActivity, "保存成功");
                mActivity.finish();
            }
        });

    }


    //检查是否可以录音 -- 如果不能 录音状态置为失败
    private void checkCanRecord() {
        // Either failed check sets RECORD_FAIL; both checks always run, so both toasts can appear.
        PermissionCheckUtils.hasPermission(mActivity, PermissionCheckUtils.PermissionType.RECORD);
        int permission = ContextCompat.checkSelfPermission(mActivity,
                "android.permission.RECORD_AUDIO");
        if (permission != PackageManager.PERMISSION_GRANTED) {
            UiUtils.Toast(mActivity, "录音权限被关闭，无法录音");
            record_states = RECORD_STATES.RECORD_FAIL;
        }
        // The free-space check is skipped for live sessions; the message shows the available space
        // formatted in KB.
        if (liveRoom == null && !FileUtils.isAvailableSpaceEnough(5)) {
            String error = getString(R.string.not_enough_available_space);

            error = String.format(error, StringUtils.getNumberWithUnit(FileUtils.getAvailableSpace(), "KB"));
            UiUtils.Toast(mActivity, error);
            record_states = RECORD_STATES.RECORD_FAIL;
        }
    }


    private void showVolumeEffect(int value) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = showVolumeEffect;
            m.arg1 = value;
            uiHandler.sendMessage(m);
        }
    }

    private void changeStartView(boolean start) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = changeStartButton;
            // true (show "start") is sent as arg1 0, false as 1.
            m.arg1 = start ? 0 : 1;
            uiHandler.sendMessage(m);
        }
    }

    private void showControlWait(boolean show) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = showProgress;
            // The wait indicator is sent as arg1 1 to show it and 0 to hide it.
            m.arg1 = show ? 1 : 0;
            uiHandler.sendMessage(m);
        }
    }

    protected void changtouYing(boolean b, int netstate) {
        // netstate 0 turns off net mode and the remote connection before the handler is told.
        if (netstate == 0) {
            throughNet = false;
            isConnected = false;
        }

        if (uiHandler != null) {
            Message m = new Message();
            m.what = changeTouYing;
            // The projection flag goes in obj as a Boolean and the net state in arg1.
            m.obj = b;
            m.arg1 = netstate;
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Like initTimer, but it only updates time1 and never writes the status file.
     */
    public void initTimer1() {
        timerUtils = new TimerUtils(100);
        timerUtils.setListener(new TimerUtils.Listener() {
            @Override
            public void onTime(long time) {
                time1 = time;
            }
        });
    }

    /**
     * Last timer value in milliseconds. Static so that the static offline-save dialog can store
     * it; it is also read by SYNC actions and getNewTime.
     */
    static long time1 = 0;

    public void initTimer() {
        timerUtils = new TimerUtils(100);
        timerUtils.setListener(new TimerUtils.Listener() {
            @Override
            public void onTime(long time) {
                time1 = time;
                // The status file is rewritten on ticks whose time is an exact multiple of 5000 ms
                // (for example 15000, but not 15100), with the current time and recorder segment
                // number.
                if (time % 5000 == 0) {
                    initNppStatus();
                    mNppStatusold.setTime((int) time);
                    if (recordManager != null) mNppStatusold.setRecordNum(recordManager.getNum());
                    mNppStatusold.saveStatusFile();
                }
            }
        });
    }

    public void initActionUtils() {

        // saveTimes is copied from the old channel. The singleton instance is then cleared, so
        // getInstance returns a new channel, and the count is handed over.
        if (actionUtils != null) {
            saveTimes = actionUtils.saveTimes;
        }

        ControlActionUtils.instance = null;
        actionUtils = ControlActionUtils.getInstance(mActivity);
        actionUtils.saveTimes = saveTimes;
        actionUtils.setNppId(nppid);
        ControlActionListener listener = new ControlActionListener() {
            @Override
            public void openSocketSuccess() {
                // In net mode NEW is sent as soon as the socket opens, and saveTimes is restored
                // around that send so it does not change the count.
                if (throughNet) {
                    saveTimes = actionUtils.saveTimes;
                    sendNew();
                    actionUtils.saveTimes = saveTimes;
                }
                socket_states = SOCKET_STATES.CONNECTED;
                // Only the INIT state reacts to the opened socket by sending NEW; all other states
                // leave it alone.
                switch (control_states) {
                    case INIT:
                        sendNew();
                        break;
                    case RUNNING:
                        break;
                    case FINISH:
                        break;
                    case START:
                        break;
                    case PAUSING:
                        break;
                }
            }

            @Override
            public void openSocketFailed() {
                alert(R.string.terrible_network);
                socket_states = SOCKET_STATES.SOCKET_CONNECT_FAIL;
            }

            @Override
            public void reconnectSuccess() {
                socket_states = SOCKET_STATES.CONNECTED;
            }

            @Override
            public void reconnecting() {
                socket_states = SOCKET_STATES.RECONNECTING;
            }

            @Override
            public void success(ActionBean actionBean) {
                // Stores the acknowledged position for the SYNC checks in start and resume, and
                // reopens the navigation gate.
                page = actionBean.getPage();
                step = actionBean.getStep();
                recordStates = actionBean.isRecordStatus();
                if (actionBean.isNeedBrowser()) {
                    isConnected = true;
                }
                getCallBackSuccess(true);
                // The first acknowledgement in INIT is taken as the answer to NEW and moves the
                // session to START.
                if (control_states == CONTROL_STATES.INIT) {
                    onNewSuccess();
                }

                if (control_states == CONTROL_STATES.RUNNING || control_states == CONTROL_STATES.PAUSING ||
                        control_states == CONTROL_STATES.START) {
                    // SYNC acknowledgements only confirm what was saved locally, so only other
                    // action types update the page display.
                    if (actionBean.getType() != ActionBean.ACTION_TYPE.SYNC) {
                        showPage(actionBean);
                    }
                }
            }

            @Override
            public void failed(boolean noOperator, String why) {
                socket_states = SOCKET_STATES.SOCKET_CONNECT_FAIL;
            }

            @Override
            public void changeTouYing(boolean isProjection, int netstate) {
                changtouYing(isProjection, netstate);
            }

            @Override
            public void dissmiss() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public long getNewTime() {
                // Gives the channel the latest timer value in milliseconds.
                return time1;
            }

            @Override
            public boolean getrecordStatus() {
                // The channel is told that recording is on only while the session is RUNNING.
                return control_states == CONTROL_STATES.RUNNING;
            }

        };
        actionUtils.setControlActionListener(listener);
        actionUtils.setNppId(nppid);
    }

    private void startProgress() {
        // Records that NEW was sent at least once; onNewSuccess uses this flag.
        if (!startProgressed) {
            startProgressed = true;
        }
    }


    private void notifyReconnect() {
        // Shows a progress dialog that cannot be cancelled and reopens the socket. socket_states
        // changes only through the listener callbacks.
        UiUtils.showIndeterminateProgressDialog(mActivity, "提示信息", getString(R.string.socket_disconnect), false);
        actionUtils.openSocket();
    }


    public void sendNew() {

        // Runs on the UI thread. When a status exists, NEW carries the saved time so the receiver
        // can continue a restored session. Otherwise the time is 0, and a live session without a
        // controller sends JUMP instead of NEW.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startProgress();
                initActionBean(ActionBean.ACTION_TYPE.NEW);
                if (mNppStatusold != null) {
                    if (liveRoom != null) {
                        actionBean.setLive(true);
                    }
                    if (ControlActivity.controller != null && isConnected) {
                        actionBean.setNeedBrowser(true);
                    }
                    actionBean.setTime(mNppStatusold.getTime());
                    actionBean.setType(ActionBean.ACTION_TYPE.NEW);
                    actionUtils.doAction(actionBean, throughNet, saveOnLocal, isCrash);
                    Logger.d("zyfaction", "action1");
                } else {
                    actionBean.setTime(0);
                    actionBean.setType(ActionBean.ACTION_TYPE.NEW);
                    if (liveRoom != null && ControlActivity.controller == null) {
                        actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
                    }
                    if (liveRoom != null) {//本地直播
                        actionBean.setLive(true);
                    }
                    if (ControlActivity.controller != null && isConnected) {
                        actionBean.setNeedBrowser(true);
                    }
                    Logger.d("zyf===============");
                    actionUtils.doAction(actionBean, throughNet, saveOnLocal, isCrash);
                }
            }
        });
    }

    public ActionBean getActionBean() {
        return actionBean;
    }

    public void setActionBean(ActionBean actionBean) {
        this.actionBean = actionBean;
    }

    public void sendAction() {

        // Requires ControlActivity.controller: the RECO action sent is the controller's bean, not
        // this presenter's.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initActionBean(ActionBean.ACTION_TYPE.RECO);
                ControlActivity.controller.actionBean.setType(ActionBean.ACTION_TYPE.RECO);
                actionUtils.doAction(ControlActivity.controller.actionBean, throughNet, saveOnLocal, isCrash);
                Logger.d("zyfaction", "action3");
            }
        });
    }

    public void sendEndAction(long mTime, ActionBean.ACTION_TYPE type) {

        // (int) mTime * 100 casts before multiplying, so mTime 12 becomes 1200. Net mode and the
        // remote connection are switched off, and the channel is released.
        if (actionBean == null) {
            initActionBean(ActionBean.ACTION_TYPE.END);
        }
        actionBean.setTime((int) mTime * 100);
        isStartRecord = true;
        isConnected = false;
        throughNet = false;
        saveTimes = actionUtils.saveTimes;
        actionBean.setType(type);
        actionUtils.setThroughSocket(false);
        if (actionUtils != null) {
            actionUtils.release();
        }

    }

    protected void showPage(final ActionBean actionBean) {
        // this.actionBean is null once the screen is destroyed while the last action is saved
        if (actionBean != null && this.actionBean != null) {
            // The acknowledged action is copied into the shared bean. Browser-driven NEXT, PRE or
            // JUMP actions replay the animation position on the UI thread through jumpToAnim,
            // which does nothing here.
            this.actionBean.setActionBean(actionBean);
            this.actionBean.setSource("APP");
            if (actionBean.isNeedBrowser() && (actionBean.getType() == ActionBean.ACTION_TYPE.NEXT || actionBean.getType() == ActionBean.ACTION_TYPE.PRE
                    || actionBean.getType() == ActionBean.ACTION_TYPE.JUMP)) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("zyf", "jumpToAnim====" + actionBean.toString());
                        jumpToAnim(actionBean.getPage(), actionBean.getStep());
                    }
                });
            }
        }
        if (uiHandler != null) {
            StringBuilder sb = new StringBuilder();
            // A negative step shows the previous page, and only a negative result becomes 1.
            // Example: page 5 step -1 with 10 pages gives "4/10"; with no page count the label
            // uses the page_number format. The message still carries the raw page and step.
            int p = actionBean.getPage();
            if (actionBean.getStep() < 0) {
                p--;
            }
            if (p < 0) {
                p = 1;
            }
            if (nppInfo.getPageAmount() > 0) {
                sb.append(p).append('/').append(nppInfo.getPageAmount());
            } else {
                sb.append(String.format(getString(R.string.page_number), p));
            }


            Message m = new Message();
            m.what = showPage;
            m.arg1 = actionBean.getPage();
            m.arg2 = actionBean.getStep();
            m.obj = sb.toString();
            uiHandler.sendMessage(m);
        }
    }

    protected void onNewSuccess() {
        // A net-mode session that is not live, and that sent NEW, counts as connected to the
        // remote client once NEW is acknowledged.
        if (startProgressed && throughNet && liveRoom == null) {
            isConnected = true;
        }
        control_states = CONTROL_STATES.START;
        autoBlackScreen();
    }

    private void initQrBitmap() {
        // The launcher icon is used as the QR logo. The code is made off the UI thread, so
        // qrAddress is assigned later.
        Drawable drawable = mActivity.getResources().getDrawable(R.mipmap.ic_launcher);
        final Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        if (liveRoom != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    qrAddress = QrCodeUtils.createCode(liveRoom.getRoomAddress(), bmp);
                }
            }).start();

        }
    }

    private void showQRAlert() {

        alert = false;
        // If the app path is null it is read again, and then the public Pictures directory is used
        // when external storage is mounted. A long click saves the image as "<title>_<id>.png"
        // there.
        String path = FileUtils.getInstance(mActivity).getAPPPATH();
        if (path == null) {
            path = FileUtils.getInstance(mActivity).getAPPPATH();
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                if (filepath != null) {
                    path = filepath.getAbsolutePath();
                }
            }
        }
        String savePath = path + "/" + nppInfo.getTitle() + "_" + nppInfo.getNppId() + ".png";
        DialogShareImageView dialogImageView = new DialogShareImageView();
        dialogImageView.setRecycleImageWhenStop(false);
        dialogImageView.setImageLongClickSave(savePath);
        dialogImageView.setImageClickListener();
        dialogImageView.withText(liveRoom.getRoomName())
                .withBitmap(qrAddress)
                .withFullScreen(true)
                .withScaleable(true)
                .show(mActivity.getFragmentManager(), null);

    }

    public void sentLiveStates(Map<String, Object> params) {

        // Posts live-status params to the server; success, empty and failure results are all
        // ignored.
        LeoHttp.getInstance(mActivity).post("/api/npp/updateLiveStatus", params, Object.class, new LeoCallBack<Object>() {
            @Override
            public void onSuccess(Object result) {

            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {

            }
        });

    }

    private void alert(Object o) {
    }


    private String getString(int res) {
        return mActivity.getString(res);
    }

    private int getErrorStringRes(RecorderError recorderError) {
        // Falls back to the software-permission message; UNKNOWN_ERROR uses the same text.
        int res = R.string.record_no_permission_by_soft;
        switch (recorderError) {
            case FILE_NOT_EXISTS:
                res = R.string.record_file_not_exist;
                break;
            case NO_PERMISSION_BY_SOFT:
                res = R.string.record_no_permission_by_soft;
                break;
            case NO_PERMISSION_BY_USER:
                res = R.string.record_no_permission_by_user;
                break;
            case UNKNOWN_ERROR:
                res = R.string.record_no_permission_by_soft;
                break;
        }
        return res;
    }
}
