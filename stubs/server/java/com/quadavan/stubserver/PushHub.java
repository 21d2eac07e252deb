// Stand-in for the program's servers: the push/chat websocket (/connect).
package com.quadavan.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

/**
 * /connect?channel=&amp;os=2&amp;uid=&amp;token=&amp;ver= opens a socket for a known uid with its current
 * token; anything else is refused with 401. Frames (JSON, keys as ChatMessageItem has them):
 * {bType:11,groupId} subscribes to a room and answers its online count; bType 1 is a room message,
 * confirmed to its sender with bType 51 and passed to the others in the room; bType 10 is a private
 * message, confirmed with bType 52 {index} and delivered to the receiver, or kept and sent as
 * bType 53 when the receiver next connects. Friend requests arrive as bType 54 {count}; bType 61
 * {hasAuth} tells whether the user may speak in rooms. notice() pushes a system notice
 * {code:"message",msgList:[{content,custom}]}.
 */
public class PushHub {

    private final Store store;
    private final List<Conn> conns = new ArrayList<>();

    public PushHub(Store store) {
        this.store = store;
    }

    MockResponse accept(Call call) {
        synchronized (store) {
            JsonObject user = store.find("users", "uid", call.l("uid"));
            String token = call.p("token");
            if (user == null || token == null || !token.equals(Store.str(user, "token"))) {
                return new MockResponse().setResponseCode(401).setBody("{\"code\":-5,\"msg\":\"token invalid\"}");
            }
            return new MockResponse().withWebSocketUpgrade(new Conn(call.l("uid")));
        }
    }

    /** Sends frame to every open socket of uid; false when none is open. */
    boolean send(long uid, JsonObject frame) {
        boolean sent = false;
        for (Conn c : new ArrayList<>(conns)) {
            if (c.uid == uid && c.socket != null) {
                c.socket.send(frame.toString());
                sent = true;
            }
        }
        return sent;
    }

    /** A system notice for uid (custom type 1000 opens uri when tapped); false when uid has no open socket. */
    public boolean notice(long uid, String title, String content, String uri) {
        synchronized (store) {
            JsonObject custom = new JsonObject();
            custom.addProperty("type", 1000);
            custom.addProperty("title", title);
            custom.addProperty("content", content);
            custom.addProperty("uri", uri);
            JsonObject item = new JsonObject();
            item.addProperty("content", content);
            item.addProperty("custom", custom.toString());
            JsonArray list = new JsonArray();
            list.add(item);
            JsonObject frame = new JsonObject();
            frame.addProperty("code", "message");
            frame.add("msgList", list);
            return send(uid, frame);
        }
    }

    /** A new friend request for uid: pushed now, or counted for the next connection. */
    void friendApply(long uid) {
        JsonObject frame = new JsonObject();
        frame.addProperty("bType", 54);
        frame.addProperty("count", 1);
        if (!send(uid, frame)) {
            JsonObject user = store.find("users", "uid", uid);
            if (user != null) {
                Store.inc(user, "pendingApply", 1);
            }
        }
    }

    /** Users with an open socket subscribed to the room. */
    Set<Long> online(long groupId) {
        Set<Long> uids = new LinkedHashSet<>();
        for (Conn c : conns) {
            if (c.groupId == groupId) {
                uids.add(c.uid);
            }
        }
        return uids;
    }

    private void roomCount(long groupId) {
        JsonObject frame = new JsonObject();
        frame.addProperty("bType", 11);
        frame.addProperty("count", online(groupId).size());
        frame.addProperty("groupId", groupId);
        for (Conn c : new ArrayList<>(conns)) {
            if (c.groupId == groupId) {
                c.socket.send(frame.toString());
            }
        }
    }

    /** The sender block of a message, from the store's user. */
    JsonObject sender(long uid) {
        JsonObject user = store.find("users", "uid", uid);
        JsonObject s = new JsonObject();
        s.addProperty("uid", uid);
        s.addProperty("yyuid", Store.lng(user, "yyuid"));
        s.addProperty("nick", Store.str(user, "nick"));
        s.addProperty("head", Store.str(user, "head"));
        return s;
    }

    private void onFrame(Conn conn, String text) {
        JsonObject in;
        try {
            in = new JsonParser().parse(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        int bType = (int) Store.lng(in, "bType");
        long now = System.currentTimeMillis();
        if (bType == 11) {
            long old = conn.groupId;
            conn.groupId = Store.lng(in, "groupId");
            if (old != 0 && old != conn.groupId) {
                roomCount(old);
            }
            roomCount(conn.groupId);
        } else if (bType == 1) {
            long groupId = Store.lng(in, "groupId");
            JsonObject msg = in.deepCopy();
            msg.add("sender", sender(conn.uid));
            msg.addProperty("systemTime", now);
            store.add("groupMessages", "id", msg);
            JsonObject group = store.find("chatGroups", "id", groupId);
            if (group != null) {
                group.addProperty("msg", Store.str(msg, "msg"));
                group.addProperty("userNick", Store.str(msg.getAsJsonObject("sender"), "nick"));
                group.addProperty("sendTime", now);
            }
            JsonObject ok = new JsonObject();
            ok.addProperty("bType", 51);
            ok.addProperty("code", 0);
            ok.addProperty("msg", Store.str(msg, "msg"));
            conn.socket.send(ok.toString());
            for (Conn c : new ArrayList<>(conns)) {
                if (c != conn && c.groupId == groupId) {
                    c.socket.send(msg.toString());
                }
            }
        } else if (bType == 10) {
            long to = Store.lng(in, "receiveUid");
            JsonObject receiver = store.find("users", "uid", to);
            JsonObject ok = new JsonObject();
            ok.addProperty("bType", 52);
            ok.addProperty("index", Store.lng(in, "index"));
            if (receiver == null || Store.arrayHas(receiver, "blacks", conn.uid)) {
                ok.addProperty("code", 1);
                conn.socket.send(ok.toString());
                return;
            }
            JsonObject msg = in.deepCopy();
            msg.add("sender", sender(conn.uid));
            msg.addProperty("systemTime", now);
            store.add("privateMessages", "id", msg);
            if (!send(to, msg)) {
                JsonObject offline = new JsonObject();
                offline.addProperty("uid", to);
                offline.addProperty("text", msg.toString());
                store.list("offlineMessages").add(offline);
            }
            ok.addProperty("code", 0);
            conn.socket.send(ok.toString());
        }
    }

    private void onOpen(Conn conn) {
        conns.add(conn);
        JsonArray pending = new JsonArray();
        for (JsonObject o : new ArrayList<>(store.list("offlineMessages"))) {
            if (Store.lng(o, "uid") == conn.uid) {
                pending.add(Store.str(o, "text"));
                store.list("offlineMessages").remove(o);
            }
        }
        if (pending.size() > 0) {
            JsonObject frame = new JsonObject();
            frame.addProperty("bType", 53);
            frame.add("messages", pending);
            conn.socket.send(frame.toString());
        }
        JsonObject user = store.find("users", "uid", conn.uid);
        if (Store.lng(user, "pendingApply") > 0) {
            JsonObject frame = new JsonObject();
            frame.addProperty("bType", 54);
            frame.addProperty("count", Store.lng(user, "pendingApply"));
            user.addProperty("pendingApply", 0);
            conn.socket.send(frame.toString());
        }
        JsonObject auth = new JsonObject();
        auth.addProperty("bType", 61);
        auth.addProperty("hasAuth", Store.lng(user, "guest") == 0 ? 1 : 0);
        conn.socket.send(auth.toString());
    }

    private class Conn extends WebSocketListener {
        final long uid;
        WebSocket socket;
        long groupId;

        Conn(long uid) {
            this.uid = uid;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            synchronized (store) {
                socket = webSocket;
                PushHub.this.onOpen(this);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            synchronized (store) {
                onFrame(this, text);
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            gone();
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            gone();
        }

        private void gone() {
            synchronized (store) {
                conns.remove(this);
                if (groupId != 0) {
                    roomCount(groupId);
                }
            }
        }
    }
}
