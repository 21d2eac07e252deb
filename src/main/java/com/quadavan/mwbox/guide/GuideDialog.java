/*
 * Shows a full-screen dialog holding one image that walks through onboarding hints. show(step)
 * only records the starting step, and each tap on the image raises guideStep by one and hands it
 * to startGuide. startGuide swaps and repositions the image for steps 1 and 2 and closes the
 * dialog for any other step except 0. The showXGuide methods place a single hint and set step 3,
 * so one tap closes them. The optional listener hears when step 2 begins and when the dialog
 * closes.
 */
package com.quadavan.mwbox.guide;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;

public class GuideDialog {
	private Dialog dialog;
	private ImageView guideIv;
	private int guideStep;
	GuideClickListener listener;
	
	public GuideDialog(Context context,GuideClickListener listener) {
		this.listener = listener;
		dialog = new Dialog(context, R.style.mwbox_dialog);
		dialog.setContentView(R.layout.guide_dialog);
		// Window attributes are edited and written back so the dialog fills the screen and the
		// image can be placed by margins.
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.gravity = Gravity.CENTER;
		p.height = WindowManager.LayoutParams.MATCH_PARENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(p);
		guideIv = (ImageView) dialog.findViewById(R.id.guideIv);
		guideIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guideStep ++;
				startGuide(guideStep);
			}
		});
	}
	/**
	 * The image is left as it is; the first tap moves to step + 1, so show(0) leads to step 1.
	 */
	public void show(int step){
		this.guideStep = step;
		dialog.show();
	}
	public void showChatGuide(){
		// Step 3 means the next tap becomes 4, which reaches the dismiss branch.
		guideStep = 3;
		guideIv.setImageResource(R.mipmap.chat_guide);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideIv.getLayoutParams();
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.topMargin = UIUtils.dip2px(8);
		params.rightMargin = UIUtils.dip2px(16);
		guideIv.setLayoutParams(params);
		dialog.show();
	}
	
	public void showHomeGuide(){
		guideStep = 3;
		guideIv.setImageResource(R.mipmap.search_guide);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideIv.getLayoutParams();
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.topMargin = UIUtils.dip2px(8);
		params.rightMargin = UIUtils.dip2px(10);
		guideIv.setLayoutParams(params);
		dialog.show();
	}
	public void showUserGuide(){
		guideStep = 3;
		guideIv.setImageResource(R.mipmap.user_guide);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideIv.getLayoutParams();
		params.gravity = Gravity.RIGHT | Gravity.TOP;
		params.topMargin = UIUtils.dip2px(280);
		params.rightMargin = UIUtils.dip2px(8);
		guideIv.setLayoutParams(params);
		dialog.show();
	}
	
	public void showChatListGuide(){
		guideStep = 3;
		guideIv.setImageResource(R.mipmap.chat_list_guide);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideIv.getLayoutParams();
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.topMargin = UIUtils.dip2px(96);
		params.leftMargin = 0;
		guideIv.setLayoutParams(params);
		dialog.show();
	}
	
	/**
	 * The image's existing layout params are changed in place and reapplied at the end, so margins
	 * set by an earlier step stay unless overwritten. Example: show(0) then a tap gives step 1,
	 * which shows guide2 206dp below the top.
	 */
	private void startGuide(int step) {
		guideStep = step;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideIv.getLayoutParams();
		switch (step) {
		case 0:
			break;
		case 1:
			guideIv.setImageResource(R.mipmap.guide2);
			params.gravity = Gravity.TOP;
			params.topMargin = UIUtils.dip2px(206);
			break;
		case 2:
			guideIv.setImageResource(R.mipmap.guide3);
			// The listener is told before the image is moved, once the step-2 image is set.
			if(listener != null){
				listener.guideStep2();
			}
			params.gravity = Gravity.BOTTOM;
			params.bottomMargin = UIUtils.dip2px(56);
			break;
		// Any step outside 0 to 2, including a negative one or the 3 set by the showXGuide
		// methods, closes the dialog and notifies the listener.
		default:
			dialog.dismiss();
			if(listener != null){
				listener.dismiss();
			}
			break;
		}
		guideIv.setLayoutParams(params);
	}
	
	public interface GuideClickListener{
		void guideStep2();
		void dismiss();
	}
}
