/*
 * Callbacks for the back, favourite and share actions on a video screen.
 */
package com.quadavan.mwbox.video.listener;

public interface VideoShareListener {
    void back();
    void onFav();
    void onShare();
}
