/*
 * Wraps View.postOnAnimation so callers can run the runnable on the next animation frame, which
 * needs API 16.
 */
package com.quadavan.mwbox.gallery.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view,Runnable r){
		view.postOnAnimation(r);
	}
}
