/*
 * Checks a server for a newer build of this app and, if there is one, offers to open its download
 * link. checkVersion builds the query from the app id, channel and installed versionCode, sends it
 * on a shared OkHttp client, and posts the outcome to the main thread. There onChecked chooses
 * between a toast, silence or showUpdateDialog. The fields call, dialog and destroyed link these
 * steps: destory cancels the request, closes the dialog and sets destroyed, so any result that
 * arrives later is dropped.
 */
package com.quadavan.library.module;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.PackageUtils;
import com.quadavan.library.util.ToastUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 检查新版本。服务器返回最新版本，比当前 versionCode 新时弹框，点"立即更新"用浏览器打开下载地址。
 * A check started by the user (showTip) also says when there is no update or the check failed;
 * the automatic one at start stays silent then.
 */
public class AppVersion {

    /**
     * GET, answers HttpResponse&lt;VersionInfo&gt; JSON: {"code":0,"data":{"versionCode","versionName",
     * "content","url"}}.
     */
    static final String CHECK_URL = "http://box.example/app/version?appId=%s&channel=%s&versionCode=%d";

    /**
     * Filled by fastjson from the data object of the response; versionCode is compared with the
     * installed one.
     */
    public static class VersionInfo {
        public int versionCode;
        public String versionName;
        /** 更新说明 */
        public String content;
        /** 安装包下载地址 */
        public String url;
    }

    /**
     * Created lazily by getClient and shared by every AppVersion instance.
     */
    private static OkHttpClient client;

    private final Context context;
    private final boolean showTip;
    /**
     * OkHttp runs its callbacks on a background thread, so results are posted through this
     * main-looper handler before any toast or dialog is touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Latest request, kept so that a repeated check or destory can cancel it.
     */
    private Call call;
    private AlertDialog dialog;
    /**
     * Set only by destory and never reset, so an instance reports nothing after it has been
     * destroyed.
     */
    private boolean destroyed;

    /**
     * @param context the screen the dialog shows on
     * @param showTip true when the user asked for the check
     */
    public AppVersion(Context context, boolean showTip) {
        this.context = context;
        this.showTip = showTip;
    }

    public void checkVersion() {
        // An earlier check that is still running is cancelled before the new one starts.
        if (call != null) {
            call.cancel();
        }
        final int currentCode = PackageUtils.getVersionCode(context);
        // Locale.US keeps %d as ASCII digits on any device locale, and the encoded id and channel
        // cannot break the query; installed code 12 becomes versionCode=12.
        String url = String.format(Locale.US, CHECK_URL,
                Uri.encode(BaseApplication.APP_ID), Uri.encode(BaseApplication.APP_CHANNEL), currentCode);
        call = getClient().newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null result, onChecked takes its failure branch.
                        onChecked(currentCode, null, e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A failed HTTP status or a parse exception becomes error; a body that parses to
                // null leaves both null, and onChecked treats that as a failure too.
                HttpResponse<VersionInfo> result = null;
                IOException error = null;
                try {
                    if (response.isSuccessful()) {
                        // The TypeReference keeps the generic type, so data is parsed into a
                        // VersionInfo and not a plain JSON object.
                        result = JSON.parseObject(response.body().string(), new TypeReference<HttpResponse<VersionInfo>>() {
                        });
                    } else {
                        error = new IOException("HTTP " + response.code());
                    }
                } catch (RuntimeException e) {
                    error = new IOException(e);
                } finally {
                    // Closed in finally so the connection is released whether or not parsing
                    // worked.
                    response.close();
                }
                final HttpResponse<VersionInfo> finalResult = result;
                final IOException finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onChecked(currentCode, finalResult, finalError);
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. Nothing happens once destory() was called.
     */
    void onChecked(int currentCode, HttpResponse<VersionInfo> result, Exception error) {
        if (destroyed) {
            return;
        }
        // A check the user started reports the failure through handle; the automatic check stays
        // silent.
        if (error != null || result == null) {
            if (showTip) {
                BaseResponseSubscriber.handle(error);
            }
            return;
        }
        // A non-zero code shows the server's msg, or default text when msg is empty.
        if (result.code != 0) {
            if (showTip) {
                ToastUtils.showToast(TextUtils.isEmpty(result.msg) ? "检查更新失败" : result.msg);
            }
            return;
        }
        VersionInfo info = result.data;
        // Installed 12 and server 13 with a url shows the dialog; server 12, or no url, shows the
        // up-to-date toast only when showTip is set.
        if (info != null && info.versionCode > currentCode && !TextUtils.isEmpty(info.url)) {
            showUpdateDialog(info);
        } else if (showTip) {
            ToastUtils.showToast("已经是最新版本");
        }
    }

    private void showUpdateDialog(final VersionInfo info) {
        // Kept in a field so destory can dismiss it; a null versionName leaves the title without a
        // number.
        dialog = new AlertDialog.Builder(context)
                .setTitle(String.format("发现新版本 %s", info.versionName == null ? "" : info.versionName))
                .setMessage(info.content)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(info.url));
                        // Starting an activity from a non-Activity context needs
                        // FLAG_ACTIVITY_NEW_TASK.
                        if (!(context instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        dialog.show();
    }

    /**
     * Cancels a running check and closes the dialog; call it when the screen is destroyed.
     */
    public void destory() {
        // Set first, so a result that is already queued on the handler is ignored.
        destroyed = true;
        if (call != null) {
            call.cancel();
            call = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Synchronized so that two first calls at the same time still create only one client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
