/*
 * Decides whether the slow or the fast app-entry animation should play by comparing the installed
 * version code and the current time with values kept in PreferenceService. Both checks read and
 * write one shared stored version. A positive answer records the time and version at once, so each
 * call both tests and updates state.
 */
package com.quadavan.mwbox.bs;

import android.content.Context;

import com.quadavan.library.util.PackageUtils;

public class ShowEnterAppAnimBusiness extends BaseBusiness{

    /**
     * 判断当前应该显示动画
     * 1. app版本号增加的时候
     * 2. 大于15天时候
     * @param context
     * @return
     */
    public boolean checkNeedShowEnterAnim(Context context){
        boolean check = false;
        long lastShowTime = PreferenceService.getInstance().getEnterAppSlowAnim();
        long now = System.currentTimeMillis();
        int ver = PackageUtils.getVersionCode(context);
        int lastShowVer = PreferenceService.getInstance().getEnterAppVer();

        // 1296000000 ms is 15 days (15 × 86,400,000). With no stored time the difference from 0 is
        // huge, so the first launch shows the animation.
        if (ver> lastShowVer || (now - lastShowTime) > 1296000000L ){
            check = true;
            PreferenceService.getInstance().setEnterAppSlowAnim(now);
            PreferenceService.getInstance().setEnterAppVer(ver);
        }
        return check;
    }

    public boolean checkNeedFastEnterAnim(Context context){
        boolean check = false;
        long lastShowTime = PreferenceService.getInstance().getEnterAppFastAnim();
        long now = System.currentTimeMillis();
        int ver = PackageUtils.getVersionCode(context);
        int lastShowVer = PreferenceService.getInstance().getEnterAppVer();

        // 60000 ms is one minute. The slow check also writes the shared version, so when both run,
        // a version bump is seen only by whichever check runs first.
        if (ver> lastShowVer || (now - lastShowTime) > 60000L ){
            check = true;
            PreferenceService.getInstance().setEnterAppFastAnim(now);
            PreferenceService.getInstance().setEnterAppVer(ver);
        }
        return check;
    }
}
