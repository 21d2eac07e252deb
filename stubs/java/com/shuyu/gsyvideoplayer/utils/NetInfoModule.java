// Stand-in for GSYVideoPlayer: reports the connection type and its changes.
package com.shuyu.gsyvideoplayer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetInfoModule {
    private final Context context;
    private final NetChangeListener listener;
    private final ConnectivityManager connectivityManager;
    private String current;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = getCurrentConnectionType();
            if (!type.equals(current)) {
                current = type;
                if (listener != null) {
                    listener.changed(type);
                }
            }
        }
    };

    public NetInfoModule(Context context, NetChangeListener listener) {
        this.context = context;
        this.listener = listener;
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        current = getCurrentConnectionType();
    }

    /** "NONE", "WIFI", "MOBILE" 或 "UNKNOWN" */
    public String getCurrentConnectionType() {
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            // Here any connected network other than Wi-Fi or mobile gives UNKNOWN.
            // GSYVideoPlayer's module instead reports that network type's upper-cased name, such
            // as ETHERNET.
            default:
                return "UNKNOWN";
        }
    }

    public void onHostResume() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public void onHostPause() {
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    public interface NetChangeListener {
        void changed(String state);
    }
}
