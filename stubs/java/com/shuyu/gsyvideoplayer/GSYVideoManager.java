// Stand-in for GSYVideoPlayer: holds the one playing player; nothing is decoded, the player only
// keeps time while it runs.
package com.shuyu.gsyvideoplayer;

import android.os.SystemClock;

import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

public class GSYVideoManager {
    private static GSYVideoManager instance;

    private Player mediaPlayer;
    private GSYBaseVideoPlayer listener;

    public static synchronized GSYVideoManager instance() {
        if (instance == null) {
            instance = new GSYVideoManager();
        }
        return instance;
    }

    public Player getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Only pauses the clock player and drops it; unlike the library, no underlying media player is
     * released, because nothing is decoded here.
     */
    public void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer = null;
        }
    }

    /** 换一个新的播放器给 listener，旧的释放 */
    public Player prepare(GSYBaseVideoPlayer listener) {
        releaseMediaPlayer();
        this.listener = listener;
        mediaPlayer = new Player();
        return mediaPlayer;
    }

    public GSYBaseVideoPlayer listener() {
        return listener;
    }

    public void setListener(GSYBaseVideoPlayer listener) {
        this.listener = listener;
    }

    /** 播放位置按运行时间走 */
    public static class Player {
        private long position;
        private long startedAt = -1;

        public void start() {
            if (startedAt < 0) {
                startedAt = SystemClock.uptimeMillis();
            }
        }

        public void pause() {
            if (startedAt >= 0) {
                position += SystemClock.uptimeMillis() - startedAt;
                startedAt = -1;
            }
        }

        public void seekTo(long msec) {
            position = msec;
            if (startedAt >= 0) {
                startedAt = SystemClock.uptimeMillis();
            }
        }

        public long getCurrentPosition() {
            return startedAt < 0 ? position : position + SystemClock.uptimeMillis() - startedAt;
        }
    }
}
