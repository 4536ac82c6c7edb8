// Stand-in for the app's backend: the socket.io server behind SocketMessage (live chat) and ControlActionUtils.
package backend;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.google.gson.Gson;

import io.netty.channel.ChannelFuture;
import io.netty.channel.EventLoopGroup;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Room relay: "join" puts the client in a room and answers "join"; "message" goes to the whole room
 * as "msg"; joins and leaves are told to the room as "sys" login/logout with the online count.
 */
final class Chat {

    static {
        if (System.getProperty("org.slf4j.simpleLogger.defaultLogLevel") == null) {
            System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "warn");
            System.setProperty("org.slf4j.simpleLogger.log.com.corundumstudio.socketio.transport.PollingTransport", "off");
        }
    }

    final SocketIOServer io;
    final int port;

    Chat() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(0);
        // Polling only: the app's sslContext makes a websocket upgrade hang on a desktop JVM.
        config.setTransports(Transport.POLLING);
        config.setBossThreads(1);
        config.setWorkerThreads(2);
        io = new SocketIOServer(config);

        io.addEventListener("join", Object.class, (client, data, ack) -> {
            Map<?, ?> m = asMap(data);
            Object r = m.get("roomId");
            if (r instanceof Double && (Double) r == Math.floor((Double) r)) {
                r = ((Double) r).longValue();
            }
            String room = r != null ? String.valueOf(r) : client.getHandshakeData().getSingleUrlParam("roomId");
            if (room == null) {
                room = "0";
            }
            String old = client.get("room");
            if (old != null && !old.equals(room)) {
                leave(client, old);
            }
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("userId", m.get("userId"));
            user.put("userName", m.get("userName"));
            user.put("headerUrl", m.get("headerUrl"));
            user.put("type", m.get("type"));
            client.set("user", user);
            client.set("room", room);
            client.joinRoom(room);
            int n = io.getRoomOperations(room).getClients().size();
            Map<String, Object> joined = new LinkedHashMap<>();
            joined.put("roomId", room);
            joined.put("acount", n);
            client.sendEvent("join", joined);
            io.getRoomOperations(room).sendEvent("sys", sys("login", n, user));
        });

        io.addEventListener("message", Object.class, (client, data, ack) -> {
            String room = client.get("room");
            if (room == null) {
                room = client.getHandshakeData().getSingleUrlParam("roomId");
            }
            if (room != null) {
                io.getRoomOperations(room).sendEvent("msg", data != null ? data : new LinkedHashMap<>());
            }
        });

        io.addDisconnectListener(client -> {
            String room = client.get("room");
            if (room != null) {
                leave(client, room);
            }
        });

        ChannelFuture bound = (ChannelFuture) io.startAsync().syncUninterruptibly();
        port = ((InetSocketAddress) bound.channel().localAddress()).getPort();
    }

    private void leave(SocketIOClient client, String room) {
        int n = 0;
        for (SocketIOClient c : io.getRoomOperations(room).getClients()) {
            if (!c.getSessionId().equals(client.getSessionId())) {
                n++;
            }
        }
        client.leaveRoom(room);
        Object user = client.get("user");
        io.getRoomOperations(room).sendEvent("sys", client, sys("logout", n, user != null ? user : new LinkedHashMap<>()));
    }

    private static Map<String, Object> sys(String type, int n, Object user) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", type);
        m.put("acount", n);
        m.put("user", user);
        return m;
    }

    /** A JSON object arrives as a Map; any other payload arrives as its text, which may hold JSON. */
    private static Map<?, ?> asMap(Object data) {
        if (data instanceof Map) return (Map<?, ?>) data;
        if (data instanceof String) {
            try {
                Map<?, ?> m = new Gson().fromJson((String) data, Map.class);
                if (m != null) return m;
            } catch (RuntimeException ignored) {
                // not JSON: no fields
            }
        }
        return new LinkedHashMap<>();
    }

    /** Shuts the boss group first, then the workers, without netty's 2 s quiet period. */
    void close() {
        for (String name : new String[]{"bossGroup", "workerGroup"}) {
            try {
                Field f = SocketIOServer.class.getDeclaredField(name);
                f.setAccessible(true);
                EventLoopGroup g = (EventLoopGroup) f.get(io);
                if (g != null) {
                    g.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
                }
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        io.stop();
    }
}
