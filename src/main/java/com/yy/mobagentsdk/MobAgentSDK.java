/*
 * Java front for a native agent library. A shared instance loads the library and initialises it
 * with the app's files directory and the bakips string. It then keeps the native network type
 * current through a connectivity broadcast receiver. sendData and the handler and logger calls
 * pass straight to MobAgentJNI. destroy unregisters the receiver, tears down the native side and
 * clears the flag, so init can run fully again.
 */
package com.yy.mobagentsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class MobAgentSDK {

    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAILED = 21;
    public static final int INIT_LOAD_LIB_FAILED = 22;

    public static final String TAG = "MobAgentSDK";

    private static MobAgentSDK sInstance = null;

    private Context mContext = null;

    private MobAgentJNI mMobAgentJNI = new MobAgentJNI();

    /**
     * Volatile so an init call on any thread sees an earlier success and returns early. destroy
     * clears it.
     */
    private volatile boolean initSuccess = false;

    private MobAgentSDK() {
    }

    public static MobAgentSDK getInstance() {
        if (sInstance == null) {
            synchronized (MobAgentSDK.class) {
                sInstance = new MobAgentSDK();
            }
        }
        return sInstance;
    }

    public int init(Context context) {
        return init(context, "");
    }

    /**
     * A repeat call after success returns INIT_SUCCESS without redoing work. A null bakips becomes
     * an empty string. Both strings reach native code as platform-default-charset bytes, and a
     * negative native result maps to INIT_FAILED.
     */
    public int init(Context context, String bakips) {
        if (initSuccess) {
            return INIT_SUCCESS;
        }

        if (!mMobAgentJNI.loadLib()) {
            Log.e(TAG, "INIT_LOAD_LIB_FAILED!");
            return INIT_LOAD_LIB_FAILED;
        }

        mContext = context.getApplicationContext();
        String mSavePath = mContext.getFilesDir().getPath();

        if (bakips == null) {
            bakips = "";
        }
        int ret = mMobAgentJNI.init(mSavePath.getBytes(), bakips.getBytes());

        if (ret < 0) {
            Log.e(TAG, "INIT_FAILED!");
            return INIT_FAILED;
        }

        // Sets the current network type once here, because the receiver only reports later
        // changes.
        mMobAgentJNI.setNetType(MobUtils.getNetType(mContext));

        // The receiver is registered at most once, on the application context, so it does not hold
        // the caller's context.
        if (mMyBroadcastReceiver == null) {
            mMyBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mMyBroadcastReceiver, filter);

        }

        initSuccess = true;
        return INIT_SUCCESS;
    }

    /**
     * The flag is cleared before anything else. Any Throwable is printed and swallowed, so destroy
     * does not throw. If unregistering fails, the native destroy call is skipped.
     */
    public void destroy() {
        initSuccess = false;
        try {
            if (mMyBroadcastReceiver != null && mContext != null) {
                mContext.unregisterReceiver(mMyBroadcastReceiver);
                mMyBroadcastReceiver = null;
            }
            mMobAgentJNI.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public int sendData(byte[] serviceName, byte[] data) {
        return mMobAgentJNI.sendData(serviceName, data);
    }

    public void watchRsp(IMobAgentRspHandler w) {
        mMobAgentJNI.setRspHandler(w);
    }

    public void unwatchRsp() {
        mMobAgentJNI.clearRspHandler();
    }

    public void setLogger(IMobAgentLogger l) {
        mMobAgentJNI.setLogger(l);
    }

    private MyBroadcastReceiver mMyBroadcastReceiver;

    class MyBroadcastReceiver extends BroadcastReceiver {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // When no network is available, the fixed value 1 is passed instead of a measured
            // type.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (MobUtils.isNetworkAvailable(context.getApplicationContext())) {
                    int nettype = MobUtils.getNetType(context.getApplicationContext());
                    mMobAgentJNI.setNetType(nettype);
                } else {
                    mMobAgentJNI.setNetType(1);
                }
            }
        }
    }

    /**
     * Version.name has surrounding spaces, which trim removes.
     */
    public static String getVersion() {
        return Version.name.trim();
    }
}
