/*
 * Drives a recording session for a slide deck. User controls (start, pause, next, previous, jump,
 * stop) become ActionBean messages sent through a shared ControlActionUtils, an NppRecordManager
 * records the audio, and UI changes are posted as Messages to a handler whose what codes come from
 * setHandlerMessage. control_states moves from INIT to START when the server answers the NEW
 * action, to RUNNING when the recorder reports it started, to PAUSING on pause and to FINISH on
 * stop; socket_states and record_states gate these steps. A TimerUtils keeps time1 current and
 * writes an NppStatusold file at each multiple of 5000, so an interrupted session can resume from
 * its saved time and record count.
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

/**
 * Subclasses supply startProgressAtFirst and can override hasHtml, autoBlackScreen and the other
 * empty hooks. The static fields are overwritten by each new instance, so all instances share the
 * latest activity and beans, which the static showNonet dialog reads.
 */
public abstract class ControlPresenter implements ControlInterfaceView, ControlStates, CommonString {
    /**
     * Shared channel for sending actions; initActionUtils rebuilds it and onContextDestroy clears
     * it.
     */
    public static ControlActionUtils actionUtils;
    protected static Activity mActivity;
    protected static NppBean nppInfo;
    public static MaterialDialog dialog = null;
    static PptBean pptBean;
    private static FileUtils fileUtils;
    /**
     * Last value reported by the timer listener, in the timer's millisecond count. It is the time
     * of locally saved SYNC actions and what getNewTime hands to the action utils. It is reset to
     * 0 on destroy.
     */
    static long time1 = 0;
    public static boolean isFirst = true;
    public LiveRoomBean liveRoom;
    public boolean throughNet;
    public SOCKET_STATES socket_states = SOCKET_STATES.INIT;
    public RECORD_STATES record_states = RECORD_STATES.INIT;
    public CONTROL_STATES control_states = CONTROL_STATES.INIT;
    public ActionBean actionBean;
    public TimerUtils timerUtils;
    protected Handler uiHandler;
    protected int showProgress;
    protected int showPage;
    protected int changeTouYing;
    protected int showVolumeEffect;
    protected int changeStartButton;
    protected NppStatusold mNppStatusold;
    /**
     * Local page counter, used by next and pre only when hasHtml returns false; gotoPage also sets
     * it.
     */
    private int nowPage = 0;
    private boolean alert = false;
    private NppRecordManager recordManager;
    private Bitmap qrAddress;
    /**
     * Gate for next, pre and gotoPage. It is false while a navigation action waits for a reply,
     * and set true again by the success callback or when the countdown in autoSetCallBackSuccess
     * ends.
     */
    private boolean callBackSuccess;
    private String publisherPath;
    private boolean saveOnLocal;
    int num;
    /**
     * page, step and recordStates hold the last values reported back in the success callback;
     * start and resume compare the requested page and step with them to decide whether to save a
     * SYNC action.
     */
    int page;
    int step;
    boolean recordStates;
    Handler mHandler = new Handler();
    public boolean startProgressed = false;
    public boolean isConnected = false;
    public boolean isfirstTouch = true;
    public boolean isstart = false;
    boolean isStartRecord = false;
    /**
     * Count carried over from the action utils each time they are rebuilt, so a new
     * ControlActionUtils continues from the old value.
     */
    int saveTimes = 0;
    /**
     * Id used for the recorder and the action utils: the saved offline id from shared preferences
     * when the bean's id is 0, otherwise the bean's id as text.
     */
    String nppid;
    boolean isCrash;

    /**
     * Stores the session data, including the static fields, resolves nppid, creates the timer and
     * the action utils, and lets the subclass decide through startProgressAtFirst whether progress
     * counts as started.
     */
    public ControlPresenter(Activity activity, NppBean bean, PptBean pptBean, NppStatusold mNppStatusold, boolean isCrash) {
        this.mActivity = activity;
        this.nppInfo = bean;
        this.pptBean = pptBean;
        this.isCrash = isCrash;
        this.mNppStatusold = mNppStatusold;
        fileUtils = FileUtils.getInstance(mActivity);
        if (bean.getNppId() == 0) {
            nppid = SharePrefHelper.getInstance(mActivity).getAsString("offlineNppid", "");
        } else {
            nppid = "" + bean.getNppId();
        }
        initTimer();
        if (nppInfo != null)
            initActionUtils();
        if (startProgressAtFirst()) {
            startProgress();
        }
    }

    /**
     * Forwards resume to the recorder and reopens the QR dialog when the alert flag is set;
     * showQRAlert clears the flag.
     */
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
        // The action utils (and their socket) are released in every state, and the static
        // reference is cleared below.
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
        time1 = 0;
        qrAddress = null;
        actionUtils = null;
        recordManager = null;
        actionBean = null;
    }

    @Override
    public void setHandler(Handler handler) {
        this.uiHandler = handler;
    }

    /**
     * The screen assigns these what codes; each UI helper below posts one of them.
     */
    @Override
    public void setHandlerMessage(int show_page, int show_progress, int change_tou_ying, int show_volume_effect, int change_start_button) {
        this.showPage = show_page;
        this.changeTouYing = change_tou_ying;
        this.showProgress = show_progress;
        this.showVolumeEffect = show_volume_effect;
        this.changeStartButton = change_start_button;
    }

    @Override
    public void setTimeView(final TimeView timeView) {
        timerUtils.setTimeView(timeView);
    }

    /**
     * One handler for the start button, chosen by state. With network mode on and the socket not
     * connected it only starts a reconnect. INIT sends the NEW action, RUNNING pauses, PAUSING
     * resumes, and any other state starts the recorder.
     */
    @Override
    public void start(final int page, int step, boolean isCrash) {
        this.isCrash = isCrash;
        if (throughNet && SOCKET_STATES.CONNECTED != socket_states) {
            notifyReconnect();
            return;
        } else if (control_states == CONTROL_STATES.INIT) {
            sendNew();
        } else if (control_states == CONTROL_STATES.RUNNING) {
            this.pause();
        } else if (control_states == CONTROL_STATES.PAUSING) {
            this.resume(page, step);
        } else {
            // Reached from START or any later state other than RUNNING or PAUSING. record_states
            // is reset before initRecorder, so an earlier failure does not stop this try, and a
            // failure set inside checkCanRecord holds for the lines below.
            record_states = RECORD_STATES.INIT;
            initRecorder();
            // Saves a SYNC action locally when the requested page or step differs from the last
            // one the server reported, e.g. requested page 4 after a reply for page 3. The next
            // block covers the same position when the server reported recordStatus false. At most
            // one of the two saves runs.
            if (this.page != page || this.step != step) {
                actionBean.setPage(page);
                actionBean.setStep(step);
                actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
                actionBean.setTime((int) time1);
                actionBean.setRecordStatus(true);
                actionUtils.saveActionOnLocal(actionBean);
            }

            if (!recordStates && this.page == page && this.step == step) {
                actionBean.setPage(page);
                actionBean.setStep(step);
                actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
                actionBean.setRecordStatus(true);
                actionBean.setTime((int) time1);
                actionUtils.saveActionOnLocal(actionBean);
            }

            // A non-null status object means a saved session exists. The recorder continues from
            // the saved record count and the timer from the saved time, or from 0 if the recorder
            // check failed.
            if (mNppStatusold != null) {
                if (recordManager != null)
                    this.recordManager.startFromCrash(mNppStatusold.getRecordNum());
                timerUtils.setTime(mNppStatusold.getTime());
                if (record_states == RECORD_STATES.RECORD_FAIL) {
                    timerUtils.setTime(0);
                }
            } else {
                // Fresh session: start the recorder if one exists, otherwise try to build it
                // again. The status file is created and saved only while recording has not failed.
                if (recordManager != null) {
                    recordManager.start(isCrash);
                } else {
                    initRecorder();
                }
                if (record_states != RECORD_STATES.RECORD_FAIL) {
                    this.initNppStatus();
                    mNppStatusold.saveStatusFile();
                }
            }
        }
    }

    /**
     * Only sets the shared bean's type to SYNC; nothing is sent.
     */
    public void SYNC() {
        initActionBean(ActionBean.ACTION_TYPE.SYNC);
    }

    /**
     * Acts only while RUNNING. It stops the timer and recorder and writes the current record count
     * and timer value to the status file, then switches to PAUSING and shows the start button.
     */
    @Override
    public void pause() {
        if (control_states == CONTROL_STATES.RUNNING) {
            timerUtils.pause();
            if (recordManager != null) {
                this.recordManager.pause();
            }
            this.initNppStatus();
            if (recordManager != null)
                mNppStatusold.setRecordNum(recordManager.getNum());
            mNppStatusold.setTime(getSecond());
            mNppStatusold.saveStatusFile();
            control_states = CONTROL_STATES.PAUSING;
            changeStartView(true);
        }
    }

    /**
     * Saves the same SYNC action as start before resuming. With no recorder the state goes
     * straight to RUNNING. With one, the state is left PAUSING here; onRecordStart is the callback
     * that sets RUNNING.
     */
    @Override
    public void resume(int page, int step) {
        if (this.page != page || this.step != step) {
            actionBean.setPage(page);
            actionBean.setStep(step);
            actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
            actionBean.setTime((int) time1);
            actionBean.setRecordStatus(true);
            actionUtils.saveActionOnLocal(actionBean);
        }
        if (!recordStates && this.page == page && this.step == step) {
            actionBean.setPage(page);
            actionBean.setStep(step);
            actionBean.setRecordStatus(true);
            actionBean.setTime((int) time1);
            actionBean.setType(ActionBean.ACTION_TYPE.SYNC);
            actionUtils.saveActionOnLocal(actionBean);
        }
        if (control_states == CONTROL_STATES.PAUSING) {
            if (recordManager == null) {
                control_states = CONTROL_STATES.RUNNING;
            }
            if (recordManager != null) {
                recordManager.resume();
            }
            if (record_states == RECORD_STATES.RECORD_FAIL) {
            }
        }
    }

    /**
     * Runs only when the previous navigation got its reply. The page is advanced locally only when
     * hasHtml returns false, clamped to the deck size: with 5 pages and nowPage 5 it stays 5. The
     * gate then stays closed until a reply or the countdown reopens it.
     */
    @Override
    public void next() {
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

    /**
     * Mirror of next: nowPage goes down and is clamped to at least 1, so from page 1 it stays 1.
     */
    @Override
    public void pre() {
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

    /**
     * Runs once, because FINISH blocks later calls. The timer value is read first, so the END
     * action carries the time at stop.
     */
    @Override
    public void stop() {
        if (control_states != CONTROL_STATES.FINISH) {
            int second = getSecond();
            // Before recording starts, or once the recorder failed and is gone, there is nothing to
            // save, so the screen just closes. The END action is still sent below.
            if (control_states == CONTROL_STATES.INIT || control_states == CONTROL_STATES.START || recordManager == null) {
                mActivity.finish();
            } else {
                initNppStatus();
                mNppStatusold.setStatus(NppStatusold.Status.FINISH);
                this.mNppStatusold.saveStatusFile();
                // The outcome of saving comes through the recorder callbacks set in initRecorder:
                // saveSuccess opens the upload screen, and saveFailed goes to alert.
                recordManager.stop();
            }
            initActionBean(ActionBean.ACTION_TYPE.END);
            actionBean.setTime(second);
            actionUtils.doAction(actionBean, isCrash);
            stopAutoBlackScreen();
            control_states = CONTROL_STATES.FINISH;
        }
    }

    /**
     * Sends a JUMP to the given page under the same reply gate as next and pre. It also sets
     * nowPage, so later local next and pre steps start from that page.
     */
    @Override
    public void gotoPage(final int page) {
        if (callBackSuccess) {
            this.nowPage = page;
            initActionBean(ActionBean.ACTION_TYPE.JUMP);
            actionBean.setTime(getSecond());
            actionBean.setType(ActionBean.ACTION_TYPE.JUMP);
            actionBean.setPage(page);
            getCallBackSuccess(false);
            actionUtils.doAction(actionBean, isCrash);
        }
    }

    @Override
    public void autoBlackScreen() {

    }

    @Override
    public void doShare(String toUserId) {

    }

    /**
     * With newHandler the action utils are rebuilt, keeping saveTimes and, once sendEndAction has
     * run, the startRecord flag. The socket opens only in network mode, and the npp id is set on
     * whichever utils are current.
     */
    @Override
    public void setThroughNet(boolean throughNet, boolean newHandler) {
        if (newHandler) {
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
        this.throughNet = throughNet;
        if (throughNet) {
            actionUtils.openSocket();
        }
        actionUtils.setNppId(nppid);
    }

    @Override
    public void setSaveOnLocal(boolean saveOnLocal) {
        this.saveOnLocal = saveOnLocal;
    }

    /**
     * A live room forces network mode, starts building the room QR code on a background thread and
     * opens the socket; null only clears the room.
     */
    @Override
    public void setLive(LiveRoomBean live) {
        this.liveRoom = live;
        if (liveRoom != null) {
            this.throughNet = true;
            initQrBitmap();
            actionUtils.openSocket();
        }
    }

    @Override
    public void setPublisherPath(String publisherPath) {
        // Kept so that a recorder created later in initRecorder gets the path too.
        this.publisherPath = publisherPath;
        if (recordManager != null && publisherPath != null) {
            recordManager.setPublisherPath(publisherPath);
        }
    }

    public void stopAutoBlackScreen() {

    }

    public void setToOldBrightness() {

    }

    /**
     * Returns false and starts a reconnect when network mode is on and the socket is not
     * CONNECTED; otherwise returns true.
     */
    @Override
    public boolean canDoAction() {
        boolean canDo = true;
        if (throughNet && SOCKET_STATES.CONNECTED != socket_states) {
            notifyReconnect();
            canDo = false;
        }
        return canDo;
    }

    /**
     * Returns true here, so next and pre leave the page to the server; a subclass that returns
     * false makes them count pages locally.
     */
    protected boolean hasHtml() {
        return true;
    }

    /**
     * Returns the timer's getMillSecond value cast to int; status files and action times store
     * this value.
     */
    @Override
    public int getSecond() {
        return (int) timerUtils.getMillSecond();
    }

    /**
     * Creates the shared action bean on first use with the npp id, source APP and live flag. Later
     * calls refill an id of 0 or less and a null source, then set only the type, so page, step and
     * time keep their previous values until the caller changes them.
     */
    public void initActionBean(ActionBean.ACTION_TYPE type) {
        if (actionBean == null) {
            actionBean = new ActionBean();
            actionBean.setNppId(nppInfo.getNppId());
            actionBean.setSource("APP");
            actionBean.setLive((liveRoom != null ? true : false));
        }
        if (actionBean != null) {
            if (actionBean.getNppId() <= 0)
                actionBean.setNppId(nppInfo.getNppId());
            if (actionBean.getSource() == null)
                actionBean.setSource("APP");
        }
        actionBean.setType(type);
    }

    /**
     * Setter for the navigation gate. Closing it starts the countdown and shows the wait
     * indicator; opening it cancels the countdown and hides the indicator.
     */
    private synchronized void getCallBackSuccess(boolean callBackSuccess) {
        this.autoSetCallBackSuccess(callBackSuccess);
        this.callBackSuccess = callBackSuccess;
        showControlWait(!callBackSuccess);
    }

    /**
     * A UiUtils countdown of 3 reopens the gate if no reply arrives, so a lost reply does not
     * block navigation for good.
     */
    private void autoSetCallBackSuccess(boolean callBackSuccess) {
        if (callBackSuccess) {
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

    /**
     * Creates the status object only when none exists, keyed by the npp id, with record count 0,
     * status RECORDING and the current network and live flags. An existing one, e.g. from a crash
     * resume, is kept as is.
     */
    private void initNppStatus() {
        if (this.mNppStatusold == null) {
            this.mNppStatusold = NppStatusold.getInstance(mActivity, nppInfo.getNppId() + "");
            mNppStatusold.setRecordNum(0);
            mNppStatusold.setStatus(NppStatusold.Status.RECORDING);
            mNppStatusold.setThroughNet(throughNet);
            mNppStatusold.setLive(liveRoom != null);
        }
    }

    /**
     * Checks permission and space first, then builds a recorder only when that check passed and
     * none exists yet. The recorder is keyed by the offline id when the bean's id is 0.
     */
    private void initRecorder() {
        checkCanRecord();
        if (record_states != RECORD_STATES.RECORD_FAIL && this.recordManager == null) {
            String nppid;
            if (nppInfo.getNppId() == 0) {
                nppid = SharePrefHelper.getInstance(mActivity).getAsString("offlineNppid", "");
            } else {
                nppid = "" + nppInfo.getNppId();
            }
            this.recordManager = new NppRecordManager(mActivity, nppid, liveRoom != null, liveRoom);
            recordManager.setRecordCallback(new NppRecorderInterface.RecordCallback() {
                @Override
                public void onInitFail(RecorderError recorderError) {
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
                public void listenVolume(int volume) {
                    showVolumeEffect((int) (20 * Math.log10((float) volume)));
                }

                @Override
                public void saveSuccess() {

                    Intent intent = new Intent(mActivity, ActivityUploadNpp.class);
                    intent.putExtra("NppBean", nppInfo);
                    intent.putExtra("pptBean", (Parcelable) pptBean);
                    intent.putExtra("recodetype", "ppt");
                    mActivity.startActivity(intent);
                    mActivity.finish();

                }

                @Override
                public void saveFailed(RecorderError error) {
                    alert(getErrorStringRes(error));
                }
            });
            recordManager.setPublisherPath(this.publisherPath);
        }
    }

    /**
     * Static, so it reads the static activity and beans. On confirm, the session's audio and
     * action files are renamed from the npp id to a random id, and metadata is stored under that
     * id.
     */
    public static void showNonet() {
        new MaterialDialog.Builder(mActivity).content("当前没有网络，先保存到本地？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Random random = new Random();
                        // nextInt(10000) gives 0 to 9999, modulo 9001 folds 9001 to 9999 onto 0 to
                        // 998, and adding 1000 gives 1000 to 10000. Example: 9500 % 9001 = 499, so
                        // the id is 1499.
                        int id = random.nextInt(10000) % (9001) + 1000;
                        int nppid = nppInfo.getNppId();
                        // Both files sit under npplist/<npp id>/ in the app path: the action file
                        // is named by the id, and the audio file by the id plus .amr.
                        String actionpath = FileUtils.getAPPPATH() + "/npplist" + "/"
                                + nppid + "/" + nppid;
                        String newactionpath = FileUtils.getAPPPATH() + "/npplist" + "/" + nppid + "/" + id;
                        String filePath = FileUtils.getAPPPATH() + "/npplist" + "/"
                                + nppid + "/" + nppid + ".amr";
                        String newPath = FileUtils.getAPPPATH() + "/npplist" + "/" + nppid + "/" + id + ".amr";
                        File file = new File(filePath);
                        File newFile = new File(newPath);
                        boolean noName = false;
                        if (file.exists()) {
                            noName = file.renameTo(newFile);
                        }
                        File file1 = new File(actionpath);
                        File newfile1 = new File(newactionpath);
                        boolean noName1 = false;
                        if (file1.exists()) {
                            noName1 = file1.renameTo(newfile1);
                        }
                        // 只改了一个名字时改回去，录音和动作文件仍在 npp id 下
                        if (noName != noName1) {
                            if (noName) newFile.renameTo(file); else newfile1.renameTo(file1);
                        }
                        // Runs only when both renames succeeded. It stores the audio length, deck
                        // id, thumbnail and last timer value under keys prefixed with the new id,
                        // then asks the user to name the save.
                        if (noName && noName1) {
                            UiUtils.hideDialog();
                            Logger.d("------->>>" + pptBean.toString());
                            SharePrefHelper.getInstance(mActivity).put(id + "audiolength", nppInfo.getAudioLength());
                            SharePrefHelper.getInstance(mActivity).put(id + "pptId", pptBean.getPptId());
                            SharePrefHelper.getInstance(mActivity).put(id + "image", pptBean.getThumb());
                            SharePrefHelper.getInstance(mActivity).put(id + "time", time1);
                            showEditName(id);
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * Stores the entered name under the plain id key, next to the id-prefixed keys written by
     * showNonet, then closes the screen.
     */
    private static void showEditName(int id) {
        UiUtils.showInputDialog(mActivity, "请设置要保存的名称", 1, 28,
                pptBean.getFilename(), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog mmDialog, CharSequence input) {
                        SharePrefHelper.getInstance(mActivity).put(id + "", input.toString());
                        UiUtils.toast(mActivity, "保存成功");
                        mActivity.finish();
                    }
                });
    }

    /**
     * Sets RECORD_FAIL when RECORD_AUDIO is not granted or, for a recording that is not live, when
     * FileUtils reports too little free space. It only ever sets RECORD_FAIL, so an earlier
     * failure stays until record_states is reset.
     */
    private void checkCanRecord() {
        PermissionCheckUtils.hasPermission(mActivity, PermissionCheckUtils.PermissionType.RECORD);
        int hasPermission = ContextCompat.checkSelfPermission(
                mActivity, android.Manifest.permission.RECORD_AUDIO);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            UiUtils.Toast(mActivity, "录音权限被关闭，无法录音");
            this.record_states = RECORD_STATES.RECORD_FAIL;
        }
        if (this.liveRoom == null && !FileUtils.isAvailableSpaceEnough(5)) {
            String error = getString(R.string.not_enough_available_space);
            // The message shows the free space from getAvailableSpace, formatted with a KB unit.
            error = String.format(error, StringUtils.getNumberWithUnit(FileUtils.getAvailableSpace(), "KB"));
            UiUtils.Toast(mActivity, error);
            this.record_states = RECORD_STATES.RECORD_FAIL;
        }
    }

    /**
     * These helpers post to uiHandler using the what codes from setHandlerMessage, and do nothing
     * before setHandler is called.
     */
    private void showVolumeEffect(int volume) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = showVolumeEffect;
            m.arg1 = volume;
            uiHandler.sendMessage(m);
        }
    }

    private void changeStartView(boolean showStart) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = changeStartButton;
            m.arg1 = showStart ? 0 : 1;
            uiHandler.sendMessage(m);
        }
    }

    /**
     * arg1 is 1 to show the wait indicator and 0 to hide it.
     */
    private void showControlWait(boolean show) {
        if (uiHandler != null) {
            Message m = new Message();
            m.what = showProgress;
            m.arg1 = show ? 1 : 0;
            uiHandler.sendMessage(m);
        }
    }

    /**
     * A netstate of 0 leaves network mode and clears isConnected before the screen is told. The
     * boolean goes in obj and the state in arg1; openSocketSuccess sends state 2.
     */
    protected void changtouYing(boolean no_return_to_net, int netstate) {
        if (netstate == 0) {
            this.throughNet = false;
            this.isConnected = false;
        }
        if (uiHandler != null) {
            Message m = new Message();
            m.what = changeTouYing;
            m.obj = no_return_to_net;
            m.arg1 = netstate;
            uiHandler.sendMessage(m);
        }
    }

    /**
     * Copies a reply into the shared bean, with source forced to APP. For browser-linked
     * navigation replies it runs jumpToAnim on the UI thread, then posts a page label.
     */
    protected void showPage(final ActionBean actionBean) {
        this.actionBean.setActionBean(actionBean);
        this.actionBean.setSource("APP");
        if (actionBean.isNeedBrowser() && (actionBean.getType() == ActionBean.ACTION_TYPE.NEXT
                || actionBean.getType() == ActionBean.ACTION_TYPE.PRE
                || actionBean.getType() == ActionBean.ACTION_TYPE.JUMP)) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("zyf", "jumpToAnim====" + actionBean.toString());
                    jumpToAnim(actionBean.getPage(), actionBean.getStep());
                }
            });
        }
        if (uiHandler != null) {
            StringBuilder sb = new StringBuilder();
            int p = actionBean.getPage();
            // A negative step counts as the previous page, and a negative result shows as 1. Page
            // 3 with step -1 gives "2/10" for a 10-page deck; page 0 with step -1 gives 1; page 0
            // with step 0 stays 0.
            if (actionBean.getStep() < 0) { //pre
                p--;
            }
            p = p < 0 ? 1 : p;
            if (nppInfo.getPageAmount() > 0) {
                sb.append(p).append('/').append(nppInfo.getPageAmount());
            } else {
                // Decks with no page count use the page_number string instead of a fraction.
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

    /**
     * The app icon is passed to QrCodeUtils as a logo. The QR bitmap is built off the main thread
     * and stored in qrAddress, which showQRAlert reads and onContextDestroy recycles.
     */
    private void initQrBitmap() {
        Drawable btnDrawable = mActivity.getResources().getDrawable(R.mipmap.ic_launcher);
        final Bitmap bmp = ((BitmapDrawable) btnDrawable).getBitmap();
        if (liveRoom != null)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    qrAddress = QrCodeUtils.createCode(liveRoom.getRoomAddress(), bmp);
                }
            }).start();
    }

    /**
     * Long-pressing the image saves it as <title>_<npp id>.png in the app path. When the app path
     * is null and external storage is mounted, the public Pictures folder is used instead.
     */
    private void showQRAlert() {
        this.alert = false;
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
        final String savePath = path + "/" + nppInfo.getTitle() + "_" + nppInfo.getNppId() + ".png";
        final DialogShareImageView dialogImageView = new DialogShareImageView();
        dialogImageView.setRecycleImageWhenStop(false);
        dialogImageView.setImageLongClickSave(savePath);
        dialogImageView.setImageClickListener();
        dialogImageView.withText(liveRoom.getRoomName())
                .withBitmap(qrAddress)
                .withFullScreen(true)
                .withScaleable(true).show(mActivity.getFragmentManager(), null);
    }

    /**
     * Maps recorder errors to messages; UNKNOWN_ERROR and any unlisted value fall back to the
     * no-permission-by-software text.
     */
    private int getErrorStringRes(RecorderError error) {
        int res = R.string.record_no_permission_by_soft;
        switch (error) {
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

    private String getString(int res) {
        return mActivity.getString(res);
    }

    private void alert(Object o) {
    }

    /**
     * Same timer as initTimer, but its listener only records time1 and saves no status.
     */
    public void initTimer1() {
        timerUtils = new TimerUtils(100);
        timerUtils.setListener(new TimerUtils.Listener() {
            @Override
            public void onTime(long millSecond) {
                time1 = millSecond;
            }
        });
    }

    /**
     * Creates the session timer; its listener keeps time1 current for SYNC actions and getNewTime.
     */
    public void initTimer() {
        timerUtils = new TimerUtils(100);
        timerUtils.setListener(new TimerUtils.Listener() {
            @Override
            public void onTime(long millSecond) {
                time1 = millSecond;
                // Status is saved only when the reported value is an exact multiple of 5000: 10000
                // saves, 10050 does not. It also reads recordManager's count, when there is one.
                if (millSecond % 5000 == 0) {
                    initNppStatus();
                    mNppStatusold.setTime((int) millSecond);
                    if (recordManager != null)
                        mNppStatusold.setRecordNum(recordManager.getNum());
                    mNppStatusold.saveStatusFile();
                }
            }
        });
    }

    /**
     * Clears the ControlActionUtils singleton so getInstance builds a fresh one, carries over
     * saveTimes, and installs the listener through which socket and reply events drive this
     * presenter.
     */
    public void initActionUtils() {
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
                // In network mode a reconnect re-sends NEW and then puts back the current saveTimes.
                if (throughNet) {
                    saveTimes = actionUtils.saveTimes;
                    sendNew();//制作状态下网络恢复
                    actionUtils.saveTimes = saveTimes;//制作状态下网络恢复
                }
                socket_states = SOCKET_STATES.CONNECTED;
                if (liveRoom == null) {
                    // 投影：服务器回了 join，显示已连接并关掉连接对话框
                    changeTouYing(true, 2);
                    dissmiss();
                }
                // Only INIT acts here, starting the session with a NEW action once the socket is
                // up; RUNNING and PAUSING need nothing.
                switch (control_states) {
                    case INIT:
                        ControlPresenter.this.sendNew();
                        break;
                    case RUNNING:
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
            public void success(ActionBean actionBean1) {
                // start and resume compare against the reply's page, step and record status. Every
                // reply reopens the navigation gate.
                page = actionBean1.getPage();
                step = actionBean1.getStep();
                recordStates = actionBean1.isRecordStatus();

                if (actionBean1.isNeedBrowser()) {
                    isConnected = true;
                }
                getCallBackSuccess(true);
                // A reply in INIT counts as the answer to NEW and moves the state to START.
                // Because the next check includes START, that same reply also updates the page
                // display unless it is a SYNC.
                if (control_states == CONTROL_STATES.INIT) {
                    onNewSuccess();
                }
                if (control_states == CONTROL_STATES.RUNNING || control_states == CONTROL_STATES.PAUSING ||
                        control_states == CONTROL_STATES.START) {
                    if (actionBean1.getType() != ActionBean.ACTION_TYPE.SYNC) {
                        showPage(actionBean1);
                    }
                }
            }

            @Override
            public void failed(boolean is_reconnet, String msg) {
                socket_states = SOCKET_STATES.SOCKET_CONNECT_FAIL;
            }

            @Override
            public void changeTouYing(boolean no_return_to_net, int netstate) {
                changtouYing(no_return_to_net, netstate);
            }

            @Override
            public void dissmiss() {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public long getNewTime() {

                return time1;
            }

            // Tells the action utils whether recording is running.
            @Override
            public boolean getrecordStatus() {
                return control_states == CONTROL_STATES.RUNNING;
            }
        };
        actionUtils.setControlActionListener(listener);
        actionUtils.setNppId(nppid);
    }

    /**
     * Only sets startProgressed to true; onNewSuccess reads it to decide whether a network session
     * counts as connected.
     */
    private void startProgress() {
        if (!startProgressed) {
            startProgressed = true;
        }
    }

    //网络恢复/重连
    private void notifyReconnect() {
        // Shows the disconnect progress dialog and reopens the socket; the listener's
        // openSocketSuccess or openSocketFailed reports the result.
        UiUtils.showIndeterminateProgressDialog(mActivity, getString(R.string.socket_disconnect), getString(R.string.socket_disconnect), false);
        actionUtils.openSocket();

    }

    //发送新制作请求
    public void sendNew() {
        // Runs on the UI thread. With a saved status (crash resume), NEW carries the saved time
        // and follows the saveOnLocal setting. Otherwise the time is 0 and local saving is forced
        // on, and a live room with no ControlActivity.controller sends JUMP instead of NEW.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startProgress();
                initActionBean(ActionBean.ACTION_TYPE.NEW);
                if (mNppStatusold != null) {
                    if (liveRoom != null)
                        actionBean.setLive(true);
                    if (ControlActivity.controller != null && isConnected)
                        actionBean.setNeedBrowser(true);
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
                    if (liveRoom != null)
                        actionBean.setLive(true);
                    if (ControlActivity.controller != null && isConnected)
                        actionBean.setNeedBrowser(true);
                    Logger.d("zyf===============");
                    actionUtils.doAction(actionBean, throughNet, true, isCrash);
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
        // Sends a RECO action built from ControlActivity.controller's bean, so that controller
        // must exist; initActionBean only prepares this presenter's own bean.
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

    /**
     * Sets the time to the given value times 100, with the cast applied before the multiply: 12
     * becomes 1200. It leaves network mode, keeps saveTimes, marks isStartRecord so a later
     * setThroughNet with a new handler sets startRecord, and releases the action utils. It sends
     * nothing itself.
     */
    public void sendEndAction(long time1, ActionBean.ACTION_TYPE type) {
        if (actionBean == null) {
            initActionBean(ActionBean.ACTION_TYPE.END);
        }
        actionBean.setTime((int) time1 * 100);
        isStartRecord = true;
        isConnected = false;
        throughNet = false;
        saveTimes = actionUtils.saveTimes;
        actionBean.setType(type);
        if (actionUtils != null) {
            actionUtils.setThroughSocket(false);
            if (actionUtils != null) {
                actionUtils.release();
            }
        }
    }


    /**
     * Called for the first reply received in INIT.
     */
    protected void onNewSuccess() {
        if (startProgressed && throughNet && liveRoom == null) {
            isConnected = true;
        }
        control_states = CONTROL_STATES.START;
        autoBlackScreen();
    }

    public void sentLiveStates(Map<String, Object> params) {

        // Posts the live status params with LeoHttp; the callbacks ignore success and failure.
        LeoHttp.getInstance(mActivity).post("/api/npp/updateLiveStatus", params, Object.class, new LeoCallBack<Object>() {
            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onSuccessEmptyOrNull() {

            }

            @Override
            public void onFailure(int code, String err) {

            }
        });
    }

    /**
     * Decides whether the constructor marks progress as started.
     */
    protected abstract boolean startProgressAtFirst();
}
