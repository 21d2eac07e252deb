/*
 * Keeps one OkHttp WebSocket push connection alive for the signed-in user. connect checks
 * identity, throttle, push id, attempt count, network and the push switch before opening a socket
 * to the URL from serverURL; the listener callbacks then keep mConnection, connecting and
 * connectTimes in step. onOpen starts a heartbeat that resends the group id or reconnects after a
 * drop, and schedules a periodic PushJobService job as a fallback. Text and binary frames both end
 * in onMessage(String), which routes to the subclass's onTextMessage, and stop tears everything
 * down.
 */
package com.quadavan.library.push;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quadavan.library.BaseApplication;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.StringUtils;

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
     * jobId starts at 1000 from its initializer and a numeric APP_ID is added, e.g. "25" gives
     * 1025; a non-numeric id leaves 1000.
     */
    public ChatBaseMessageClient() {
        if (!TextUtils.isEmpty(BaseApplication.APP_ID)) {
            try {
                jobId += Integer.valueOf(BaseApplication.APP_ID);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Returns null when there is no user id or no push server domain, so connect skips the
     * attempt; the other query values come from BaseApplication and the app version code.
     */
    protected String serverURL(Context context) {
        String url = null;
        if (!TextUtils.isEmpty(BaseApplication.APP_UID)) {
            String domain = Push.getServer(context);
            if (!TextUtils.isEmpty(domain)) {
                url = String.format("%s/connect?channel=%s&os=2&uid=%s&token=%s&ver=%s",
                        domain, BaseApplication.APP_CHANNEL, BaseApplication.APP_UID, BaseApplication.APP_TOKEN, PackageUtils.getVersionCode(context));
            }
        }
        return url;
    }

    // Masks the token query parameter so it never reaches the log
    private static String hideToken(String url) {
        return url == null ? null : url.replaceAll("token=[^&]*", "token=***");
    }


    /**
     * Empty messages and sends while disconnected are dropped silently.
     */
    public void sendMessage(String msg) {
        if (!TextUtils.isEmpty(msg) && null != mConnection) {
            mConnection.send(msg);
        }
    }

    public void sendGroupId() {
        // Sends nothing when groupId is 0 or there is no open socket.
        if (BaseApplication.groupId != 0 && null != mConnection) {
            mConnection.send(String.format("{bType:11,groupId:%d}", BaseApplication.groupId));
        }
    }

    /**
     * True only between onOpen storing the socket and onClosed, onFailure or stop clearing it; a
     * socket still opening counts as not connected.
     */
    public boolean isConnected() {
        return mConnection != null;
    }

    /**
     * Heartbeat scheduler; replaced on each onOpen and shut down through stopHeartbeat.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Synchronized because both app code and the heartbeat thread call it; each guard returns
     * without any callback, so a skipped attempt is only retried by a later call.
     */
    public synchronized void connect(Context context) {

        // User ids that are empty, "1" or "0" never connect.
        if (!StringUtils.isEmpty(BaseApplication.APP_UID) && !"1".equals(BaseApplication.APP_UID)
                && !"0".equals(BaseApplication.APP_UID)) {
            // Skips attempts within 5 seconds of the last successful open, e.g. a call 3000 ms
            // after onOpen returns at once.
            if (openTime != 0 && System.currentTimeMillis() - openTime < 5000) {
                return;
            }
            String pushId = Push.getPushId(context);
            log("Status: chat... Connecting... push id " + pushId);
            if (TextUtils.isEmpty(pushId)) {
                return;
            }
            final Context appContext = context.getApplicationContext();
            log("Status: chat... is connecting " + connecting);
            // connectTimes counts attempts since the last open and only onOpen resets it, so at
            // most 11 attempts (counts 0 to 10) run between successful opens; connecting blocks
            // overlapping attempts until a callback clears it.
            if (!connecting && connectTimes <= 10) {
                log("Status: chat... connection is " + isConnected());
                if (!isConnected()) {
                    boolean available = NetworkUtils.isAvailable();
                    log("Status: chat... network available " + available);
                    if (available) {
                        String wsuri = serverURL(appContext);
                        log("Status: chat... to " + hideToken(wsuri));
                        if (wsuri != null) {
                            boolean enable = Push.isEnable(appContext);
                            log("Status: chat Connecting... push enable " + enable);
                            if (enable) {
                                connecting = true;
                                connectTimes++;
                                // The old heartbeat keeps ticking so a failed attempt is retried;
                                // onOpen stops it and starts a fresh one.
                                // A new client for each attempt. The 10 s ping detects dead
                                // sockets, and the read and write timeouts exceed it.
                                client = new OkHttpClient.Builder()
                                        .pingInterval(10, TimeUnit.SECONDS)
                                        .connectTimeout(60, TimeUnit.SECONDS)
                                        .readTimeout(70, TimeUnit.SECONDS)
                                        .writeTimeout(70, TimeUnit.SECONDS)
                                        .build();
                                Request request = new Request.Builder()
                                        .url(wsuri)
                                        .build();
                                // Opening is asynchronous; the result arrives through onOpen or
                                // onFailure on this listener.
                                client.newWebSocket(request, this);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Client of the latest attempt, kept so stop can cancel its calls and threads.
     */
    private OkHttpClient client;

    /**
     * Closes with normal code 1000, cancels a connection still being opened, shuts down the
     * client's dispatcher threads and cancels the fallback job, so nothing reconnects by itself.
     */
    public void stop(Context context) {
        stopHeartbeat();
        if (mConnection != null) {
            mConnection.close(1000, "客户端主动关闭");
        }
        // Cleared right away rather than waiting for onClosed, so isConnected turns false at once.
        mConnection = null;
        if (client != null) {
            client.dispatcher().cancelAll();
            client.dispatcher().executorService().shutdown();
        }
        // JobScheduler exists from API 21, matching the same check in onOpen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobId);
            log("job cancel -->" + jobId);
        }
    }

    /**
     * Runs on the heartbeat thread: while connected it resends the group id when one is set,
     * otherwise it calls connect, whose guards decide whether a new attempt starts.
     */
    private void heartbeat(Context context) {
        if (isConnected()) {
            if (BaseApplication.groupId > 0) {
                sendGroupId();
            }
        } else {
            connect(context);
        }
        log("Status: chat heartbeat " + isConnected() + " " + System.currentTimeMillis());
    }

    private void stopHeartbeat() {
        // shutdown lets a tick already running finish but runs no further ticks.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    private void log(String log) {
        if (Push.DEBUG) {
            Log.i(TAG, log);
        }
    }

    private WebSocket mConnection;
    /**
     * Time of the last successful open in ms, used for the 5 s throttle in connect.
     */
    protected long openTime;
    private int connectTimes;
    /**
     * Also the JobScheduler job id, so scheduling in onOpen replaces this app's existing job
     * instead of adding another.
     */
    private int jobId = 1000;
    private int ping;
    private boolean connecting;

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        // Counters and flags are reset before the socket is stored so the next connect sees a
        // clean state.
        ping = 0;
        openTime = System.currentTimeMillis();
        connectTimes = 0;
        connecting = false;
        mConnection = webSocket;
        Context context = BaseApplication.app;
        log("Status: chat " + hideToken(serverURL(context)));

        // The old heartbeat is stopped first so only one executor ticks at a time.
        stopHeartbeat();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First tick 30 s after open, then 38 s after each tick ends.
        scheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                heartbeat(BaseApplication.app);
            }
        }, 30000, 38000, TimeUnit.MILLISECONDS);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Runs PushJobService every 1,800,000 ms (30 minutes) on any network, kept across
            // device reboots.
            JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context.getPackageName(), PushJobService.class.getName()))
                    .setPeriodic(1800000L).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true).build();
            if (jobScheduler.schedule(jobInfo) == JobScheduler.RESULT_SUCCESS) {
                log("job start --> (" + jobId + ", " + jobInfo.getId() + ")");
            }
        }
        // Subclass hook; receives the literal "bind" as its token argument.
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
        // Binary frames are turned into hex text and follow the same path as text frames.
        onMessage(bytes.hex());
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // Only delegates; mConnection stays set until onClosed.
        super.onClosing(webSocket, code, reason);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // The heartbeat keeps running, so its next tick finds no connection and calls connect.
        mConnection = null;
        ping = 0;
        connecting = false;
        log(String.format("Status: chat lost (%d, %s)  ", code, reason));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        ping = 0;
        // Clearing connecting lets the next connect retry; -1000 appears in the log in place of a
        // close code.
        connecting = false;
        mConnection = null;
        log(String.format("Status: chat lost (%d, %s)  ", -1000, t.getMessage()) + (response != null ? response.message() : ""));
        if (Push.DEBUG) {
            t.printStackTrace();
        }
    }

    public void onMessage(String msg) {
        ping = 0;
        if (!TextUtils.isEmpty(msg)) {
            log("Status: onTextMessage: " + msg);
            Context context = BaseApplication.app;
            // Any message containing otherLogin anywhere in its text goes to Push.stop instead of
            // the subclass.
            if (msg.contains("otherLogin")) {
                Push.stop(context);
            } else {
                onTextMessage(context, msg);
            }
        }
    }

    protected abstract void onBind(Context context, String token);

    /**
     * Receives every non-empty text message, and hex-encoded binary one, except those containing
     * otherLogin.
     */
    protected abstract void onTextMessage(Context context, String payload);
}
