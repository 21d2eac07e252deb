package com.quadavan.library.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.quadavan.library.BaseApplication;

/**
 * Short toasts on the application context. Callable from any thread: off the main thread the toast
 * is posted to it.
 */
public class ToastUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(final CharSequence text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.app, text, Toast.LENGTH_SHORT).show();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.app, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(int resId) {
        showToast(BaseApplication.app.getString(resId));
    }
}
