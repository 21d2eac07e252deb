package com.quadavan.library;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base of every fragment. While its view exists it is registered on EventBus (when it has onEvent
 * methods) and its requests are kept; both end with the view, so no event or response reaches
 * views that are gone.
 */
public class BaseFragment extends Fragment {

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();
    /**
     * requestCode -> {granted, denied} of requests waiting for the user's answer.
     */
    private final SparseArray<Runnable[]> permissionCallbacks = new SparseArray<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            try {
                EventBus.getDefault().register(this);
            } catch (EventBusException e) {
                // 没有 onEvent 方法的 fragment 不用注册
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // clear, not unsubscribe: the fragment may get a new view and new requests.
        compositeSubscription.clear();
        super.onDestroyView();
    }

    /**
     * The request is unsubscribed when the fragment's view is destroyed.
     */
    public void addSubscription(Subscription s) {
        compositeSubscription.add(s);
    }

    /**
     * Runs granted at once when every permission is already held; otherwise asks for the missing
     * ones and runs granted when all are given, denied when any is refused.
     */
    public void requestPermission(int requestCode, Runnable granted, Runnable denied, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            granted.run();
            return;
        }
        permissionCallbacks.put(requestCode, new Runnable[]{granted, denied});
        requestPermissions(missing.toArray(new String[missing.size()]), requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Runnable[] callbacks = permissionCallbacks.get(requestCode);
        if (callbacks == null) {
            return;
        }
        permissionCallbacks.remove(requestCode);
        callbacks[BaseActivity.allGranted(grantResults) ? 0 : 1].run();
    }
}
