/*
 * Keeps one WebSocket chat connection open to a URL built from the app's user id, token, channel
 * and version code, and hands incoming frames to subclasses through onTextMessage. connect opens
 * the socket asynchronously with this object as its listener; onOpen stores the socket, resets the
 * retry counters, starts a repeating heartbeat and calls onBind. The heartbeat sends a group frame
 * and counts ticks that arrive with no incoming message, closing the socket after three, and
 * reconnects whenever no socket is held. onClosed and onFailure only clear the socket and flags,
 * so reconnection waits for the next heartbeat tick. stop shuts everything down and cancels a
 * JobScheduler job whose id comes from the app id.
 */
package com.quadavan.mwbox.chat;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.mwbox.MwBoxApplication;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public abstract class ChatBaseMessageClient extends WebSocketListener {
    protected static final String TAG = "ChatBaseMessageClient";
    /**
     * Non-null only between onOpen and onClosed, onFailure or stop; isConnected treats a non-null
     * value as connected.
     */
    private WebSocket mConnection;
    /**
     * Time of the last successful open, used by connect to ignore calls made within 5 seconds of
     * it.
     */
    private long openTime;
    /**
     * Attempts since the last successful open; onOpen resets it to 0, and connect refuses once it
     * is above 10, so at most 11 attempts are made in a row.
     */
    private int connectTimes;
    /**
     * True from the start of an attempt until onOpen, onClosed or onFailure, so overlapping
     * connect calls are ignored.
     */
    private boolean connecting;
    private int jobId = 1001;
    /**
     * Returns null when no user id is set, so connect gives up. Replacing "http" with "ws" turns
     * the https base into wss, so the socket runs over TLS.
     */
    protected String serverURL(Context context) {
        if(TextUtils.isEmpty(BaseApplication.APP_UID)) return null;
        String server = "https://chat.example";
        server = server.replace("http", "ws");
        if(TextUtils.isEmpty(server)) return null;
        String url = String.format("%s/connect?channel=%s&os=2&uid=%s&token=%s&ver=%s", server, MwBoxApplication.APP_CHANNEL, BaseApplication.APP_UID, BaseApplication.APP_TOKEN, PackageUtils.getVersionCode(context));
        return url;
    }

    public WebSocket getWebSocket() {
        return isConnected() ? mConnection : null;
    }

    public void sendMessage(String message) {
        if (!TextUtils.isEmpty(message) && mConnection != null) {
            mConnection.send(message);
        }
    }

    public boolean isConnected() {
        return mConnection != null;
    }

    /**
     * Offsets the job id by the numeric app id, e.g. APP_ID "5" gives 1006; an empty or
     * non-numeric id leaves it at 1001.
     */
    public ChatBaseMessageClient() {
        if(!TextUtils.isEmpty(BaseApplication.APP_ID)){
            try {
                jobId+= Integer.valueOf(BaseApplication.APP_ID);
            }catch (Exception e){
            }
        }
    }

    /**
     * Synchronized because the heartbeat thread and the caller can both call it. Each guard below
     * returns without counting an attempt, and the result arrives later through onOpen or
     * onFailure.
     */
    public synchronized void connect(Context context) {
        if (openTime != 0 &&  System.currentTimeMillis() - openTime < 5000) {
            return;
        }

        // Keeps only the application context, so no activity is held by the connection.
        context = context.getApplicationContext();
        log("Status: chat... is connecting " + connecting);

        if (connecting) {
            return;
        }
        if (connectTimes > 10) {
            return;
        }

        log("Status: chat... connection is " + isConnected());

        if (isConnected()) {
            return;
        }

        boolean available = NetworkUtils.isAvailable();
        log("Status: chat... network available " + available);

        if (!available) {
            return;
        }
        String wsuri = serverURL(context);
        log("Status: chat... to " + hideToken(wsuri));
        if (wsuri == null) {
            return;
        }
        connecting = true;
        connectTimes ++;
        // The old scheduler keeps ticking so a failed attempt is retried; onOpen shuts it down and
        // starts a fresh one.
        client = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(70, TimeUnit.SECONDS)
                .writeTimeout(70, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(wsuri)
                .build();
        client.newWebSocket(request, this);
    }

    /**
     * Stops the heartbeat first so it cannot reconnect after the socket is torn down.
     */
    public void stop(final Context context) {
        stopHeartbeat();

        // Sends a close frame with code 4997, then cancel drops the socket right away instead of
        // waiting for the server's reply.
        if (mConnection != null)
            mConnection.close(4997, "stop close");

        try {
            if (mConnection != null) {
                mConnection.cancel();
            }
        } catch (Exception e) {
        }
        mConnection = null;
        // Cancels pending calls and shuts the client's dispatcher executor down; a later connect
        // builds a new client.
        if(client!=null){
            client.dispatcher().cancelAll();
            client.dispatcher().executorService().shutdown();
        }

        // JobScheduler exists only from API 21, so older devices skip cancelling the job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobId);
            log("job cancel -->" + jobId);
        }
    }

    private OkHttpClient client;
    /**
     * Runs on the scheduler thread. ping counts ticks since the last incoming message; onMessage
     * resets it. With no message, the third tick closes with code 4999, about 30+38+38 seconds
     * after open.
     */
    private void heartbeat(final Context context) {
        if (isConnected()) {
            try {
                if(MwBoxApplication.groupId!=0){
                    mConnection.send(String.format("{bType:11,groupId:%s}",String.valueOf(MwBoxApplication.groupId)));
                }
                ping ++;
                if(ping >=3){
                    ping = 0;
                    mConnection.close(4999, "ping max");
                }
            } catch (Throwable e) {
                // Any error while sending closes the socket with code 4998 and restarts the count.
                mConnection.close(4998, e.getMessage());
                e.printStackTrace();
                ping = 0;
            }
            try {
                if (!isConnected()) {
                    connect(context);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            connect(context);

        }
        log("Status: chat heartbeat " + isConnected() + " " + System.currentTimeMillis());
    }

    private ScheduledExecutorService scheduledExecutorService;
    private int ping;

    private void stopHeartbeat() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    private void log(String log) {
        Log.i(TAG, log);
    }

    // Masks the session token so it doesn't end up in the log
    private String hideToken(String url) {
        return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        ping = 0;
        openTime = System.currentTimeMillis();
        connectTimes = 0;
        connecting = false;
        mConnection = webSocket;
        Context context = BaseApplication.app;
        log("Status: chat " + hideToken(serverURL(context)));

        stopHeartbeat();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First tick 30 s after open, then 38 s after each tick finishes; a fixed delay keeps a
        // slow tick from stacking up runs.
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                heartbeat(BaseApplication.app);
            }
        }, 30*1000, 38 * 1000, TimeUnit.MILLISECONDS);

        // Tells the subclass the socket is ready, so it can bind or resubscribe on every fresh
        // connection.
        onBind(context, "bind");
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        onMessage(text);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        // Binary frames are turned into a lowercase hex string and take the same path as text
        // frames.
        onMessage(bytes.hex());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // The heartbeat is left running, so its next tick finds no socket and calls connect.
        mConnection = null;
        ping = 0;
        connecting = false;
        log(String.format("Status: chat lost (%d, %s)  ", code, reason));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        ping = 0;
        connecting = false;
        mConnection = null;
        // -1000 stands in for a close code because a failure has none; the HTTP status message is
        // appended when a response exists.
        log(String.format("Status: chat lost (%d, %s)  ", -1000, t.getMessage()) + (response!=null?response.message():""));
        t.printStackTrace();
    }

    /**
     * Any incoming frame, even an empty one, proves the link is alive and resets the heartbeat
     * count; only non-empty text goes on to the subclass.
     */
    public void onMessage(final String text) {
        ping = 0;
        if (!TextUtils.isEmpty(text)) {
            log("Status: onTextMessage: " + text);
            Context context = BaseApplication.app;
            onTextMessage(context, text);
        }
    }
    protected abstract void onTextMessage(Context context, String text);
    protected abstract void onBind(Context context, String type);
}
