/*
 * Carries room chat over a socket.io connection: outgoing MessageBeans are sent, and incoming
 * system and chat events become MessageBeans shown by an IMessageView. Socket callbacks parse each
 * payload, add it to a concurrent queue and post updateThread to a Handler, which hands the oldest
 * queued message to the view on the Handler's thread. Sending opens the socket lazily, and a send
 * made with no socket is parked until the server answers the join emit for the room given to the
 * constructor.
 */
package com.galtarel.jssq.utils.socket;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.orhanobut.logger.Logger;
import com.galtarel.jssq.module.net.NetApi;
import com.galtarel.jssq.module.model.MessageBean;
import com.galtarel.jssq.module.model.SelfBean;
import com.galtarel.jssq.module.model.UserBean;
import com.galtarel.jssq.module.view.IMessageView;
import com.galtarel.jssq.module.view.control.ControlActionListener;
import com.galtarel.jssq.module.view.control.ControlNetworkInterface;
import com.galtarel.jssq.utils.CommonString;
import com.galtarel.jssq.utils.SharePrefHelper;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketMessage implements ControlNetworkInterface, CommonString {

    private static final boolean DEBUG = false;

    Context context;
    /**
     * Room joined on each connect; fixed at construction.
     */
    int roomId;
    IMessageView iMessageView;

    public SocketMessage(Context context, IMessageView iMessageView, int roomId) {
        this.context = context;
        this.iMessageView = iMessageView;
        this.roomId = roomId;
    }

    /**
     * Filled by socket callback threads and drained on the handler thread, hence a concurrent
     * queue; one post follows each add.
     */
    final Queue<MessageBean> messageBeans = new ConcurrentLinkedQueue<>();

    private boolean mNeedResponse = true;

    /**
     * Each post delivers the oldest queued message, so messages arriving before the handler runs
     * are all shown, in order.
     */
    Runnable updateThread = new Runnable() {
        @Override
        public void run() {
            iMessageView.getMessage(messageBeans.poll());
        }
    };

    /**
     * Created with the constructing thread's Looper, so SocketMessage must be built on a thread
     * that has one, and messages reach the view on that thread.
     */
    private Handler mHandler = new Handler();



    /**
     * Holds at most one send parked by doSendMessage until the JOIN reply.
     */
    private Runnable task;
    private static final String SYS = "sys";
    private static final String JOIN = "join";
    private static final String SEND_CHANNEL = "room";
    private static final String LEAVE = "leave";
    private static final String MSG = "msg";

    private final static String RESPONSE = "receive-APP";

    public static Socket socket;
    /**
     * Static: a second SocketMessage's openSocket replaces the shared reference, and closeSocket
     * on any instance closes it for all.
     */
    public static Socket socketClient;

    public ControlActionListener actionListener;

    /**
     * Sends at once when a socket exists; otherwise parks the send and opens one. After openSocket
     * assigns socketClient, later sends go straight out even before the join reply.
     */
    public void doSendMessage(final MessageBean messageBean) {
        Log.d("zyf", "连接浏览器的下一页==================next2");
        final Runnable actionRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("zyf", "连接浏览器的下一页==================next3");

                socketClient.send(messageBean.toJSONObject(context));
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
     * 打开Socket
     */
    @Override
    public void openSocket() {

        if (isConnecting()) {
            socketClient.off();
            socketClient.close();
        }
        // The address carries no room query; the room travels only in the join payload.
        String socketAddress = NetApi.SOCKET_ADDRESS;

        try {

            Log.d("zyf", "Socket地址：" + socketAddress);

            //使用系统默认的证书和主机名校验
            SSLContext mySSLContext = SSLContext.getInstance("SSL");
            // Null key and trust managers make the context use the platform defaults.
            mySSLContext.init(null, null, new SecureRandom());
            HostnameVerifier myHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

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

        // With no socket created, the listener is told and no handlers are attached.
        if (socketClient == null) {
            if (actionListener != null) {
                actionListener.openSocketFailed();
                Log.d("zyf", "opensocked failed");
            }
        } else {
            socketClient = socketClient.connect();

            // Each connect emits join with the stored user id, nickname and header URL plus this
            // instance's roomId; the stored "selfBean" and "userBean" must exist.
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
                        jo.put("headerUrl", myInfoBean.getHeaderUrl());

                        jo.put("roomId", roomId);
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
            socketClient.on(JOIN, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", "hand shake success");
                    if (actionListener != null) {
                        actionListener.openSocketSuccess();
                    }

                    // Sends the message parked by doSendMessage, once.
                    if (task != null) {
                        task.run();
                        task = null;
                    }

                }
            });
            // System notices share the queue with chat but are built with the two-argument
            // MessageBean constructor; a payload that is not JSON is dropped with a stack trace
            // and nothing is posted.
            socketClient.on(SYS, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", "sys shake success");

                    Object messageObj = args[0];

                    Logger.d("接收到socket消息系统提示" + messageObj.toString());

                    if (messageObj == null) {
                        return;
                    }

                    String info = messageObj.toString();

                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        messageBeans.add(new MessageBean(jsonObject,""));
                        mHandler.post(updateThread);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Chat payloads that are not JSON are dropped silently, with no post.
            socketClient.on(MSG, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", "hand shake success");

                    Object messageObj = args[0];

                    Logger.d("接收到socket聊天消息" + messageObj.toString());

                    if (messageObj == null) {
                        return;
                    }

                    String info = messageObj.toString();

                    try {
                        JSONObject jsonObject = new JSONObject(info);
                        messageBeans.add(new MessageBean(jsonObject));
                        mHandler.post(updateThread);

                    } catch (Exception e) {
                    }
                }
            });
            socketClient.on(SEND_CHANNEL, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d("zyf", Arrays.toString(args));
                }
            });
            // Replies on receive-APP are only logged.
            socketClient.on(RESPONSE, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Object messageObj = args[0];

                    Log.d("jjjjj", "接收到socket消息" + messageObj.toString());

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

    @Override
    public boolean isConnecting() {
        // Always false, so openSocket never closes an earlier socket first.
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
        // Reports success without acting; the next doSendMessage after closeSocket opens a fresh
        // socket.
        return true;
    }

    /**
     * 关闭Socket
     */
    @Override
    public void closeSocket() {
        // off removes every handler before close, so no callback runs on the discarded socket;
        // nulling makes the next send reopen.
        if (socketClient != null) {
            socketClient.off();
            socketClient.close();
            socketClient = null;
        }
    }

    /**
     * Also drops a parked send, so a later connection's join reply does not replay it.
     */
    public void release() {
        closeSocket();
        task = null;
    }
}
