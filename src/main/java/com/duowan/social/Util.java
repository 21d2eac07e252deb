/*
 * Static helper that shows a short toast saying the named platform's client is not installed.
 */
package com.duowan.social;

import android.app.Activity;
import android.widget.Toast;

public class Util {

    /**
     * 提示没有安装对应的客户端，name 为 Social.name() 的返回值，例如 "微信"。
     */
    public static void missClient(Activity activity, String name) {
        // name is put into the message as is, through String.format.
        Toast.makeText(activity, String.format("您没有安装%s客户端", name), Toast.LENGTH_SHORT).show();
    }
}
