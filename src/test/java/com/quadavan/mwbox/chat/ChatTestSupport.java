package com.quadavan.mwbox.chat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.Stubs;
import com.quadavan.mwbox.chat.db.ChatDbUtils;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.db.remote.AuthGuestResponse;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** Chat tests: signing in a seed user (its socket connects on LoginEvent), a second party's own socket, the texts a screen shows. */
final class ChatTestSupport {

    private ChatTestSupport() {
    }

    /** Signs in as a seed user the way a login answer does and waits for the app's socket. */
    static void login(long uid, String token, String nick) throws Exception {
        AuthGuestResponse r = new AuthGuestResponse();
        r.userAccount = new AuthGuestResponse.User();
        r.userAccount.uid = uid;
        r.userAccount.token = token;
        r.userAccount.nick = nick;
        r.userAccount.yyuid = 50000000L + uid;
        UserApi.login(r);
        Stubs.waitUntil(() -> ChatMessageClient_.getInstance_(BaseApplication.app).isConnected());
    }

    /** The process-wide chat singletons outlive a test in Robolectric's sandbox: close and forget them. */
    static void reset() throws Exception {
        ChatMessageClient client = ChatMessageClient_.getInstance_(BaseApplication.app);
        client.stop(BaseApplication.app);
        EventBus.getDefault().unregister(client);
        forget(ChatMessageClient_.class, "instance_");
        forget(ChatDbUtils.class, "instance");
        BaseApplication.groupId = 0;
    }

    private static void forget(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** All texts of the screen laid out tall (rows below the fold included); then the screen's own size again. */
    static String shown(Activity activity) {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth(), height = root.getHeight();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        StringBuilder out = new StringBuilder();
        collect(root, out);
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        return out.toString();
    }

    private static void collect(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('|');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** A second party: its own socket on the push server, collecting the frames it receives. */
    static class Peer extends WebSocketListener {
        final List<String> frames = new CopyOnWriteArrayList<>();
        final WebSocket socket;
        volatile boolean open;

        Peer(long uid, String token) {
            socket = new OkHttpClient().newWebSocket(new Request.Builder()
                    .url("ws://test-chat-miniworld.duowan.com/connect?channel=test&os=2&uid=" + uid + "&token=" + token + "&ver=1")
                    .build(), this);
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            open = true;
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            frames.add(text);
        }

        boolean got(String part) {
            for (String f : frames) {
                if (f.contains(part)) {
                    return true;
                }
            }
            return false;
        }
    }
}
