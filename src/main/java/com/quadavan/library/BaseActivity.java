package com.quadavan.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every screen. It registers the activity on EventBus while it lives (when it has
 * onEvent methods), unsubscribes its requests on destroy, shows a progress dialog and asks for
 * runtime permissions.
 */
public class BaseActivity extends AppCompatActivity {

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * requestCode -> {granted, denied} of requests waiting for the user's answer.
     */
    private final SparseArray<Runnable[]> permissionCallbacks = new SparseArray<>();
    private Dialog tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            // 没有 onEvent 方法的页面不用注册
        }
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        compositeSubscription.unsubscribe();
        dismissProgressDialog();
        super.onDestroy();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * The request is unsubscribed when the activity is destroyed.
     */
    public void addSubscription(Subscription s) {
        compositeSubscription.add(s);
    }

    /**
     * 显示进度对话框
     *
     * @param message 显示到界面上的信息
     */
    public void showProgressDialog(String message) {
        // Same dialog as BaseListFragment's; failures while showing are only logged.
        try {
            if (tipDialog == null) {
                tipDialog = new Dialog(this, R.style.mwbox_dialog);
                tipDialog.setContentView(R.layout.progress_dialog);
                WindowManager.LayoutParams p = tipDialog.getWindow().getAttributes();
                p.gravity = Gravity.CENTER;
                p.height = WindowManager.LayoutParams.MATCH_PARENT;
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                tipDialog.getWindow().setAttributes(p);
            }
            TextView msg = (TextView) tipDialog.findViewById(R.id.msg);
            msg.setText(message);
            tipDialog.setCanceledOnTouchOutside(true);
            tipDialog.show();
        } catch (Exception e) {
            Log.v("===", "显示进度报错");
        }
    }

    /**
     * 取消对话框显示
     */
    public void dismissProgressDialog() {
        if (tipDialog != null) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    /**
     * Runs granted at once when every permission is already held; otherwise asks for the missing
     * ones and runs granted when all are given, denied when any is refused.
     */
    public void requestPermission(int requestCode, Runnable granted, Runnable denied, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            granted.run();
            return;
        }
        permissionCallbacks.put(requestCode, new Runnable[]{granted, denied});
        ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Runnable[] callbacks = permissionCallbacks.get(requestCode);
        if (callbacks == null) {
            return;
        }
        permissionCallbacks.remove(requestCode);
        callbacks[allGranted(grantResults) ? 0 : 1].run();
    }

    /**
     * An empty result means the request was interrupted, which counts as refused.
     */
    static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
