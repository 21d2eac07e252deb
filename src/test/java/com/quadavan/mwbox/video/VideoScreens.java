package com.quadavan.mwbox.video;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper for the video and download screens: what a screen shows, the host's part. */
public final class VideoScreens {

    private VideoScreens() {
    }

    /**
     * The texts of the shown TextViews under view, laid out tall enough for whole lists, joined by "|"; then the
     * screen is laid out at its own size again, so that what a user can tap is what the window shows.
     */
    public static String texts(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 4000);
        StringBuilder out = new StringBuilder();
        collect(view, out);
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }


    /** The seeded user 10001 is signed in, as UserApi.saveUserPrefs leaves it. */
    public static void login() {
        new UserPrefs_(RuntimeEnvironment.getApplication()).edit().id().put(10001L).guest().put(0)
                .token().put("seedtoken10001").yyuid().put(50010001L).apply();
        UserApi.refreshPrefs();
    }

    /** The host's part: binding FileDownloader's service reaches the service the system would run. */
    public static void serveDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                .onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), binder);
    }
}
