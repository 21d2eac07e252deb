/*
 * Wraps the private "bind" shared-preferences file with typed getters and setters for notification
 * flags, a string stored under "sk", and the timestamps and app version that decide when entry
 * animations play. getInstance lazily builds one instance over the application context, so callers
 * that use it share the same store. Every setter uses commit(), which writes to disk synchronously
 * before returning.
 */
package com.quadavan.mwbox.bs;

import android.content.Context;
import android.content.SharedPreferences;

import com.quadavan.mwbox.MwBoxApplication;

public class PreferenceService {
    /**
     * Built on the first getInstance call and returned unchanged afterwards.
     */
    private static PreferenceService instance;
    SharedPreferences preferences;
    /**
     * Public, so code can still build its own instance; it reads and writes the same "bind" file
     * as the singleton.
     */
    public PreferenceService(Context context){
        preferences = context.getSharedPreferences("bind", Context.MODE_PRIVATE);
    }

    public static PreferenceService getInstance()
    {
        if(instance==null){

            instance = new PreferenceService(MwBoxApplication.getInstance());
        }
        return instance;
    }
    /**
     * Notifications and vibration default to on, and mute defaults to off, when the keys were
     * never written.
     */
    public boolean isMsgNotification(){
        return preferences.getBoolean("isMsgNotification",true);
    }
    public boolean isMute(){
        return preferences.getBoolean("isMute",false);
    }
    public boolean isVibrating(){
        return preferences.getBoolean("isVibrating",true);
    }

    public String getSk(){
        // Returns an empty string rather than null when nothing is stored.
        return preferences.getString("sk", "");
    }
    public void setSk(String sk){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("sk", sk);
        editor.commit();
    }

    public void setEnterAppSlowAnim(long timeStamp){
        preferences.edit().putLong("enter_app_slow_anim", timeStamp).commit();
    }

    public long getEnterAppSlowAnim(){
        // 0 means no slow animation has been recorded, so an elapsed-time check against it
        // measures from the epoch and always passes.
        return preferences.getLong("enter_app_slow_anim", 0);
    }

    /**
     * 进入app快速动画使用
     * @param timeStamp
     */
    public void setEnterAppFastAnim(long timeStamp){
        preferences.edit().putLong("enter_app_fast_anim", timeStamp).commit();
    }
    public long getEnterAppFastAnim(){
        return preferences.getLong("enter_app_fast_anim", 0);
    }

    /**
     * 上次显示动画的APP版本
     * @param ver
     */
    public void setEnterAppVer(int ver){
        preferences.edit().putInt("enter_app_ver", ver).commit();
    }

    /**
     * 上次显示动画的APP版本
     * @return
     */
    public int getEnterAppVer(){
        // Defaults to 1, so on a fresh install any version code above 1 counts as a version
        // increase.
        return preferences.getInt("enter_app_ver", 1);
    }

}
