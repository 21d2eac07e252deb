// Stand-in for GSYVideoPlayer: play state callbacks, each with the url and the title.
package com.shuyu.gsyvideoplayer.listener;

public interface StandardVideoAllCallBack {
    void onClickStartIcon(String url, Object... objects);

    void onClickStartError(String url, Object... objects);

    void onPrepared(String url, Object... objects);

    /** 不会被调用：不解码，播放不会结束 */
    void onAutoComplete(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
