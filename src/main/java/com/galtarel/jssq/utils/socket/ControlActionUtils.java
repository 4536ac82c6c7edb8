/*
 * Turns control actions into two outputs: pieces of a bracketed list written to a per-list action
 * file, and JSON messages sent over a socket.io connection. The public doAction entry points stamp
 * each action and route it to saveActionOnLocal, doSendMessage, or both, according to flags that
 * stay set between calls. saveActionOnLocal uses the shared counter saveTimes and the startRecord
 * flag to decide whether a piece opens the list, needs a leading comma or closes it, then queues
 * the write on a single background thread. doSendMessage opens the socket lazily and parks a send
 * until the server answers the join emit.
 */
package com.galtarel.jssq.utils.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.model.ActionBean;
import com.galtarel.jssq.module.model.MessageBean;
import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.ui.control.ControlActivity;
import com.galtarel.jssq.module.view.control.ControlActionListener;
import com.galtarel.jssq.module.view.control.ControlMessageInterface;
import com.galtarel.jssq.module.view.control.ControlNetworkInterface;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.SharePrefHelper;
import com.galtarel.jssq.utils.file.FileUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title:操作指令执行回调类<br>
 */
public final class ControlActionUtils implements ControlMessageInterface, ControlNetworkInterface, CommonString {

    private static final boolean DEBUG = false;

    /**
     * Shared instance created by getInstance and cleared by release.
     */
    public static ControlActionUtils instance;
    /**
     * Whether doAction also sends the action over the socket; set by the four-argument doAction or
     * by setThroughSocket and kept for later calls.
     */
    private boolean mThroughSocket;
    /**
     * Whether doAction writes the action to the local list file; true until changed.
     */
    private boolean mSaveDataOnLocal = true;
    Context context;
    Handler handler;

    /**
     * Count of pieces written to the current list file; 1 means only the opening bracket is there,
     * so the next element takes no leading comma.
     */
    public int saveTimes = 0;

    //录音状态
    public boolean startRecord = false;

    private boolean mNeedResponse = true;

    int count = 1;

    int rount = 1;

    boolean isOk = true;

    public ControlActionUtils(Context context) {
        this.context = context;
    }

    /**
     * Double-checked lazy creation: the context of the first call is kept, and contexts passed
     * later are ignored until release clears instance.
     */
    public static ControlActionUtils getInstance(Context context) {

        if (instance == null) {
            synchronized (ControlActionUtils.class) {
                if (instance == null) {
                    instance = new ControlActionUtils(context);
                }
            }
        }
        return instance;
    }


    /**
     * 外部操作入口
     *
     * @param action         要执行的动作
     * @param throughSocket  是否通过Socket传输
     * @param saveDataOnLocal 是否将操作数据保留在本地
     */
    @Override
    public void doAction(ActionBean action, boolean throughSocket, boolean saveDataOnLocal, boolean isCrash) {
        // Both flags stay in the fields, so later two-argument doAction calls reuse them.
        mThroughSocket = throughSocket;
        mSaveDataOnLocal = saveDataOnLocal;
        doAction(action, isCrash);
    }

    /**
     * Records the crash flag for saveActionOnLocal, keeps lastAction in step with the newest
     * action, then saves and/or sends according to the stored flags, saving first.
     */
    @Override
    public void doAction(ActionBean actionBean, boolean isCrash) {

        this.isCrash = isCrash;

        // Adding 2 keeps saveTimes at 2 or more inside saveActionOnLocal, so a crash element is
        // always written with a leading comma; e.g. saveTimes 0 becomes 2, the element goes out as
        // ",<element>", and saveTimes ends at 3.
        if (isCrash) {
            saveTimes += 2;
        }

        Log.d("zyf", "连接浏览器的下一页==================next0" + mThroughSocket);
        // The first action creates lastAction; each later one overwrites it through setActionBean.
        if (lastAction == null) {
            lastAction = new ActionBean(actionBean);
        } else if (lastAction.equals(actionBean)) {
        }

        lastAction.setActionBean(actionBean);
        if (mSaveDataOnLocal) {
            // Stamping needs a stored "userBean" and a listener set by setControlActionListener
            // beforehand, since both are dereferenced here.
            SharePrefHelper sharePrefHelper = SharePrefHelper.getInstance(context);
            UserBean myUserBean = (UserBean) sharePrefHelper.getAsObject("userBean");
            actionBean.setUserId(myUserBean.getUserId());
            actionBean.setRecordStatus(actionListener.getrecordStatus());
            saveActionOnLocal(actionBean);
            // Every local save clears ControlActivity.isFirsted.
            ControlActivity.isFirsted = false;
        }
        if (mThroughSocket) {
            doSendMessage(actionBean);
        }
    }

    /**
     * Turning socket sending on or off also clears the need-response flag.
     */
    @Override
    public void setThroughSocket(boolean throughSocket) {
        mThroughSocket = throughSocket;
        setNeedResponse(false);
    }

    @Override
    public void setSaveDataOnLocal(boolean saveDataOnLocal) {
        this.mSaveDataOnLocal = saveDataOnLocal;
    }

    @Override
    public void setControlActionListener(ControlActionListener listener) {
        actionListener = listener;
    }

    /**
     * Removes only heartBeatRunnable, and does nothing when no handler or runnable was ever set.
     */
    private void stopHeartBeat() {
        if (handler != null && heartBeatRunnable != null) {
            handler.removeCallbacks(heartBeatRunnable);
        }
    }

    /**
     * Names the list: saveActionOnLocal writes under npplist/<nppId> and receive-APP replies are
     * logged under it, so it should be set before either happens.
     */
    public void setNppId(String nppId) {
        mNppId = nppId;
        Logger.d("AAAA" + nppId);
    }

    private String mNppId;

    /**
     * Returns false unconditionally, so openSocket never closes a previous socket before creating
     * a new one.
     */
    @Override
    public boolean isConnecting() {
        return false;
    }

    @Override
    public void setNeedResponse(boolean needResponse) {
        this.mNeedResponse = needResponse;
    }

    /**
     * 重连
     */
    @Override
    public boolean reconnect() {
        // Reports success without touching the socket; a new socket is opened by doSendMessage
        // once socketClient is null.
        return true;
    }

    /**
     * 关闭Socket
     */
    @Override
    public void closeSocket() {
        // Marks the connection as closed and resets startRecord; saveTimes stays, so a NEW on the
        // same list (a reconnect) opens no second one. The next send opens a new socket.
        isOk = false;
        if (socketClient != null) {
            socketClient.off();
            socketClient.close();
            socketClient = null;
        }
        if (timer3 != null) {
            timer3.cancel();
        }
        stopHeartBeat();
        startRecord = false;
    }

    /**
     * Beyond closeSocket, drops any parked send and the shared instance, so the next getInstance
     * builds a fresh object with saveTimes and startRecord back at their defaults.
     */
    public void release() {
        closeSocket();
        if (timer3 != null) {
            timer3.cancel();
        }
        task = null;
        instance = null;
    }

    /**
     * 执行具体操作
     *
     * @param type 操作类型
     * @param page 翻到指定页
     */
    private void doAction(int nppId, ActionBean.ACTION_TYPE type, int page, int time) {
        // Builds an action from raw values and always sends it over the socket, keeping the
        // current local-save setting and treating it as not a crash.
        ActionBean actionBean = new ActionBean();
        actionBean.setNppId(nppId);
        actionBean.setType(type);
        actionBean.setPage(page);
        actionBean.setTime(time);
        doAction(actionBean, true, mSaveDataOnLocal, false);
    }

    public ControlActionListener actionListener;
    private ActionBean lastAction;
    private ActionBean heartActionBean;
    private boolean isFirst;
    boolean isCrash;
    FileUtils fileUtils;
    private ExecutorService saveOnLocalThread;

    public void saveActionOnLocal(final ActionBean actionBean) {

        // The path is rebuilt on each call from mNppId, so changing the id sends later pieces to
        // another list directory.
        fileUtils = FileUtils.getInstance(context);
        String savestring = null;

        String lastPath = fileUtils.getAPPPATH() + "/npplist/" + mNppId;
        // Piece chosen per action, e.g. from saveTimes 0: NEW writes "[" (saveTimes 1), the next
        // action writes "A" (2), another writes ",B" (3), and END writes ",E]" (4), giving
        // [A,B,E].
        if (actionBean.getType() == ActionBean.ACTION_TYPE.NEW
                && !actionBean.isNeedBrowser()
                && !isCrash) {
            // A second NEW while recording (or on reconnect, list already open) writes nothing.
            if (startRecord || saveTimes > 0) {
                return;
            }

            // startRecord marks the list as opened; closeSocket resets it.
            startRecord = true;
            savestring = "[";
        } else if (actionBean.getType() == ActionBean.ACTION_TYPE.END
                && actionBean.getSource() != "WEB") {
            // An END with page 0 is ignored: nothing is written and saveTimes does not advance.
            if (actionBean.getPage() == 0) {
                return;
            }

            // saveTimes 1 means only "[" is in the file, so the closing element needs no comma.
            if (saveTimes == 1) {
                savestring = actionBean.toListString() + "]";
            } else {
                savestring = "," + actionBean.toListString() + "]";
            }
            Log.d("JJH", savestring);
        } else if (isCrash) {

            // Reached by crash actions not handled as END above, including a crash NEW, which
            // therefore writes an element instead of "[".
            if (isCrash) {
                if (saveTimes == 1) {
                    savestring = actionBean.toListString();
                } else {
                    savestring = "," + actionBean.toListString();
                }

            }
        } else {

            if (saveTimes == 1) {

            }
            // Any other action is a plain element: no comma directly after "[", a comma otherwise.
            if (saveTimes == 1) {
                savestring = actionBean.toListString();

            } else {
                savestring = "," + actionBean.toListString();
            }
        }
        // Counted on the calling thread before the write is queued, so the next call picks its
        // comma correctly even while earlier writes are still pending.
        saveTimes++;
        final String finalSave = savestring;
        Log.d("zyf", "保存WebView的返回0" + finalSave);
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (fileUtils != null) {
                    // Writes the piece to the "action" file under lastPath and reports the outcome
                    // to actionListener.
                    fileUtils.saveFile(finalSave.getBytes(), lastPath, "action", true, new FileUtils.FileSaveListener() {
                        @Override
                        public void saveProgress(int size) {

                        }

                        @Override
                        public void saveSuccess(String filePath) {

                            Log.d("zyf", "saveSuccess AAAA:" + String.valueOf(actionBean));
                            // Actions flagged as needing the browser are saved without a success
                            // callback.
                            if (actionListener != null && !actionBean.isNeedBrowser()) {
                                actionListener.success(actionBean);
                            }
                            Log.d("JJH", filePath);
                        }

                        @Override
                        public void saveFail(String errorInfo) {
                            // Failures reach the listener with false as the first argument; with
                            // no listener they are dropped.
                            if (actionListener != null) {
                                actionListener.failed(false, errorInfo);
                                Log.d("AAAA", errorInfo);
                            }
                        }
                    });
                }

            }

        };
        // One executor, created on first use, runs every save in submission order, so pieces reach
        // the file in the order their commas were decided.
        if (saveOnLocalThread == null) {
            saveOnLocalThread = Executors.newSingleThreadExecutor();
        }
        saveOnLocalThread.execute(runnable);
    }

    Timer timer3;
    Runnable heartBeatRunnable;

    /**
     * Sends at once when a socket exists; otherwise parks the send in task and opens a socket,
     * whose JOIN handler runs it. Once openSocket has assigned socketClient, later calls send
     * directly, even before the join reply.
     */
    public void doSendMessage(final ActionBean bean) {
        Log.d("zyf", "连接浏览器的下一页==================next2");
        final Runnable actionRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("zyf", "连接浏览器的下一页==================next3");

                // send emits the action's JSON as a socket.io message event.
                socketClient.send(bean.toJSONObject(context));

            }
        };
        if (socketClient == null) {
            task = actionRunnable;
            openSocket(); //重连方法写在这里
        } else {
            actionRunnable.run();
        }
    }

    /**
     * Holds at most one parked send; the JOIN handler runs and clears it.
     */
    private Runnable task;
    private static final String SYS = "sys";
    private static final String JOIN = "join";
    private static final String SEND_CHANNEL = "room";
    private static final String LEAVE = "leave";
    private static final String MSG = "msg";
    private final static String RESPONSE = "receive-APP";

    /**
     * Static, so the connection is shared by every ControlActionUtils instance.
     */
    public static Socket socket;
    public static Socket socketClient;

    @Override
    public void openSocket() {
        if (isConnecting()) {
            socketClient.off();
            socketClient.close();
        }
        // Room 544 is fixed both in this query and in the join payload below.
        String socketAddress = NetApi.SOCKET_ADDRESS + "?roomId=544";

        try {

            Log.d("zyf", "Socket地址：" + socketAddress);

            //使用系统默认的证书和主机名校验
            SSLContext mySSLContext = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the platform defaults, matching the
            // default hostname verifier taken next.
            mySSLContext.init(null, null, new SecureRandom());
            HostnameVerifier myHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

            // Set as IO defaults as well as on these options, so socket.io clients created without
            // options get the same settings.
            IO.setDefaultSSLContext(mySSLContext);
            IO.setDefaultHostnameVerifier(myHostnameVerifier);
            IO.Options opt = new IO.Options();
            opt.sslContext = mySSLContext;
            opt.hostnameVerifier = myHostnameVerifier;
            socketClient = IO.socket(socketAddress, opt);

        } catch (URISyntaxException e) {
            e.printStackTrace();
            socketClient = null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

        // When no socket was created, the listener is told and no handlers are registered.
        if (socketClient == null) {
            if (actionListener != null) {
                actionListener.openSocketFailed();
                Log.d("zyf", "opensocked failed");
            }
        } else {
            // Handlers are attached right after connect is requested; connect returns the same
            // socket.
            socketClient = socketClient.connect();

            // On each connect the client joins the room, reading userId from the stored "selfBean"
            // and the nickname from the stored "userBean"; both must be present.
            socketClient.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... objects) {
                    Log.d("zyf", "connect success");
                    JSONObject jo = new JSONObject();
                    try {
                        SharePrefHelper sharePrefHelper = SharePrefHelper.getInstance(context);
                        SelfBean myUserBean = (SelfBean) sharePrefHelper.getAsObject("selfBean");
                        jo.put("userId", myUserBean.getUserId());

                        sharePrefHelper = SharePrefHelper.getInstance(context);
                        UserBean myInfoBean = (UserBean) sharePrefHelper.getAsObject("userBean");
                        jo.put("userName", myInfoBean.getNickname());

                        jo.put("roomId", "544");
                        jo.put("type", "teacher");

                        socketClient.emit(JOIN, jo);

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            });

            socketClient.on(Socket.EVENT_RECONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", "reconnect success");
                    if (actionListener != null) {
                        actionListener.reconnectSuccess();
                    }
                }
            });
            // The server's join reply completes the handshake: the listener hears of success, then
            // any parked send goes out.
            socketClient.on(JOIN, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", "hand shake success");
                    if (actionListener != null) {
                        actionListener.openSocketSuccess();
                    }


                    // Runs the send parked by doSendMessage, once.
                    if (task != null) {
                        task.run();
                        task = null;
                    }

                }
            });
            // System and chat messages are only logged here.
            socketClient.on(SYS, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", "hand shake success");

                    Object messageObj = args[0];

                    Logger.d("接收到socket消息系统提示" + messageObj.toString());
                }
            });
            socketClient.on(MSG, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", "hand shake success");

                    Object messageObj = args[0];

                    Logger.d("接收到socket聊天消息" + messageObj.toString());
                }
            });
            socketClient.on(SEND_CHANNEL, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", Arrays.toString(args));
                }
            });
            // Each reply is written to the per-list log file named by mNppId.
            socketClient.on(RESPONSE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Object messageObj = args[0];

                    Log.d("jjjjj", "接收到socket消息" + messageObj.toString());

                    if (fileUtils == null)
                        fileUtils = FileUtils.getInstance(context);

                    fileUtils.saveLog("接收到socket消息" + messageObj.toString() + "\n", mNppId);


                    if (messageObj == null) {
                        return;
                    }

                    String info = messageObj.toString();

                    try {
                        new JSONObject(info);
                    } catch (Exception e) {
                    }
                }
            });
            // Disconnects are ignored; reconnect attempts and successes are passed to the
            // listener.
            socketClient.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            });

            // 正在重连中
            socketClient.on(Socket.EVENT_RECONNECT_ATTEMPT, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", "reconnecting...");
                    if (actionListener != null) {
                        actionListener.reconnecting();
                    }
                }
            });
        }
    }
}
