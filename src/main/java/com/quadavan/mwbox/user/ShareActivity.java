/*
 * Presents a share sheet for a ShareBase passed in as an extra and sends the chosen target to a
 * Social implementation. Once views are bound, a preset socialType starts sharing at once with the
 * sheet hidden; otherwise the sheet fades in, with favorite and like buttons shown according to
 * shareType. onSocialClick builds the Social, handleSocial prepares it and attaches a listener,
 * and poatShare resolves the cover image before posting the share on the UI thread. Every outcome
 * ends in callback, which re-enables the tapped button and posts a ShareEvent on the EventBus.
 * Replies from other apps come back through onActivityResult, onNewIntent, onResponse or
 * WeixinEvent into the same Social.
 */
package com.quadavan.mwbox.user;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.duowan.bbs.login.LoginStatus;
import com.duowan.bbs.user.UserRenwuManager;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareEvent;
import com.duowan.social.ShareObject;
import com.duowan.social.Social;
import com.duowan.social.SocialActivity;
import com.duowan.social.Util;
import com.duowan.social.sina.weibo.SWBSocial;
import com.duowan.social.tencent.qq.QqSocial;
import com.duowan.social.tencent.qq.QzoneSocial;
import com.duowan.social.wx.WXSocial;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.user.event.ShaerFavoriteEvent;
import com.quadavan.mwbox.user.event.WeixinEvent;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.user_activity_share)
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response{
	/**
	 * Favorite and like buttons whose visibility doAfterViews sets from shareType.
	 */
	@ViewById TextView favTxt;
	@ViewById TextView zanTxt;
	@ViewById View roolRl;
	@ViewById View outsideV;
	/**
	 * Supplies title, content, url, cover, shareType and socialType for every share.
	 */
	@Extra ShareBase share;
	/**
	 * The Social for the current share, replaced on each onSocialClick; lifecycle and SDK
	 * callbacks are forwarded to it.
	 */
	Social social;
	/**
	 * The button disabled by clickPre, re-enabled in callback.
	 */
	View currentClickView;
	
	@AfterInject
	protected void onAfterInject(){
	}
	
	@AfterViews
	void doAfterViews(){
        // With a null share nothing is set up and the sheet stays as laid out.
        if(share != null){
            // A socialType above zero means the target is already chosen: 2, for example, goes
            // straight to QQ with the panel hidden and no background fade.
            if(share.socialType > 0){
                roolRl.setVisibility(View.INVISIBLE);
                onSocialClick(share.socialType);
            }else{
                // MAP and NEWS show only favorite, Normal and INVITECODE hide both buttons, and
                // Video keeps both visible.
                if(share.shareType == ShareObject.ShareType.MAP ||
                        share.shareType == ShareObject.ShareType.NEWS){
                    zanTxt.setVisibility(View.INVISIBLE);
                    updateFavoriteView();
                }else if(share.shareType == ShareObject.ShareType.Normal || 
                        share.shareType == ShareObject.ShareType.INVITECODE){
                    zanTxt.setVisibility(View.INVISIBLE);
                    favTxt.setVisibility(View.INVISIBLE);
                }else  if(share.shareType == ShareObject.ShareType.Video){
                    updateFavoriteView();
                }
                showBackground();
            }
        }
	}
	
	private void updateFavoriteView(){
		// Only an isFavorite of 1 counts as favorited; any other value shows the plain label.
		if(share !=null && share.isFavorite == 1){
			favTxt.setText("已收藏");
		}else{
			favTxt.setText("收藏");
		}
	}
	
	private void updateZanView(){
		// Only an isLiked of 1 counts as liked.
		if(share !=null && share.isLiked == 1){
			zanTxt.setText("已点赞");
		}else{
			zanTxt.setText("点赞");
		}
	}
	
	@Click
	public void weiboTxt(View v){
		// Disabling the view blocks a second tap until callback re-enables it.
		clickPre(v);
		onSocialClick(3);
	}

	@Click
	public void wechatTxt(View v){
		clickPre(v);
		onSocialClick(1);
	}

	@Click
	public void wechatCircleTxt(View v){
		clickPre(v);
		onSocialClick(4);
	}

	@Click
	public void qqTxt(View v){
		clickPre(v);
		onSocialClick(2);
	}
	
	@Click
	public void qzoneTxt(View v){
		clickPre(v);
		onSocialClick(5);
	}
	
    /**
     * Runs before onSocialClick so callback knows which view to re-enable; the progress dialog is
     * dismissed in onResume or when preparation fails.
     */
    void clickPre(View v) {
        v.setEnabled(false);
        showProgressDialog("加载中...");
    	currentClickView = v;
    }
	
	@Click
	public void linkTxt(View v){
	    // An empty url copies nothing and shows no toast.
	    if(TextUtils.isEmpty(share.url))
	        return;
		android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(share.url);
		ToastUtils.showToast("复制成功");
	}
	
	@Click
	public void favTxt(){
		if(share != null){
			// True marks a favorite request and false (in zanTxt) a like; the activity closes
			// right after posting, leaving the rest to subscribers.
			EventBus.getDefault().post(new ShaerFavoriteEvent(share.shareType, true));
			finish();
		}
	}
	
	@Click
	public void zanTxt(){
		if(share != null){
			EventBus.getDefault().post(new ShaerFavoriteEvent(share.shareType, false));
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// reportRenWu runs whenever a Social exists, whatever the result code.
		if(social != null){
			social.onActivityResult(requestCode, resultCode, data);
			reportRenWu();
		}
	}
	
	private void reportRenWu(){
		// Logged-in users sharing NEWS or Video report a "share" task; INVITECODE logs a
		// statistics event instead, logged in or not.
		if(LoginStatus.getLoginUser().isLogin() 
				&& (share.shareType == ShareObject.ShareType.NEWS || share.shareType == ShareObject.ShareType.Video)
				){
			UserRenwuManager.reportRenWu(this, "share");
		}else if(share.shareType == ShareObject.ShareType.INVITECODE){
		    StatisticsManager.onEvent(this, "invitation2");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(social != null){
			social.onNewIntent(this, intent);
		}
	}
	
	// 1 WeChat, 2 QQ, 3 Weibo, 4 WeChat moments, 5 Qzone
	void onSocialClick(int socialType) {
		// An unknown code leaves social as it was, so handleSocial acts on the previous Social, or
		// does nothing if it is null.
		switch (socialType) {
		case 1:
			// The second WXSocial argument is 0 for a WeChat chat and 1 for moments, matching
			// codes 1 and 4.
			social = new WXSocial(this, 0);
			break;
		case 2:
			social = new QqSocial(this);
			break;
		case 3:
			// When Weibo authorization completes, handleSocial runs again after 1000 ms, in
			// addition to the immediate call after the switch.
			social = new SWBSocial(this, 
					new SocialActivity.AuthListener() {
						@Override
						public void onComplete() {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									handleSocial(social);
								}
							}, 1000);
						}
					});
			// Only the Weibo Social is given the share type.
			social.setShareType(share.shareType);
			break;
		case 4:
			social = new WXSocial(this, 1);
			break;
		case 5:
			social = new QzoneSocial(this);
			break;
		}
		handleSocial(social);
	}

	void handleSocial(Social social) {
		if (social != null) {
			// If onPrepare fails, Util.missClient is shown, the result is an error and no listener
			// is set or share posted.
			if (!social.onPrepare(this)) {
				Util.missClient(this, social.name(this));
				dismissProgressDialog();
				callback(new ShareEvent(1));
			} else {
				social.setListener(new Social.SocialListener() {
					@Override
					public void onError(String e) {
						ShareEvent shareEvent = new ShareEvent(1);
						callback(shareEvent);
						ToastUtils.showToast(e);
					}

					@Override
					public void onComplete() {
						// This social is the parameter captured by the listener, not the field.
						if(social!=null){
							String event = social.event();
							// The success toast appears only when the Social reports a non-empty
							// event name.
							if(!TextUtils.isEmpty(event)){
								ToastUtils.showToast("分享成功");
							}
							reportRenWu();
						}
						ShareEvent shareEvent = new ShareEvent(0);
						// The trace is copied onto the event only on success; here 0 means
						// success, 1 error and -1 cancel.
						shareEvent.trace = share.trace;
						callback(shareEvent);
					}

					@Override
					public void onCancel() {
						ShareEvent shareEvent = new ShareEvent(-1);
						callback(shareEvent);
						reportRenWu();
						ToastUtils.showToast("取消分享");
					}
				});
				// Returns at once; the subclass runs the body on a background thread.
				poatShare();
			}
		}
	}
	
	@Background
	void poatShare(){
	    try {
	        // An http or https cover is downloaded through the Social; any other value, including
	        // null or empty, is passed through unchanged.
	        if(!TextUtils.isEmpty(share.cover) && share.cover.startsWith("http"))
                share._localImage = social.saveImageHttpUrl(this, share.cover);
            else 
                share._localImage = share.cover;
        } catch (Exception e1) {
            // Failure is reported on the UI thread because callback changes views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareEvent shareEvent = new ShareEvent(1);
                    callback(shareEvent);
                    ToastUtils.showToast("分享出错了");
                }
            });
            return;
        }
	    
		 // postShare is called on the UI thread only after _localImage is set.
		 runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
				    social.postShare(
						ShareActivity.this, share.title, share.content, share.url, 
						share._localImage);
				} catch (Exception e) {
		            ShareEvent shareEvent = new ShareEvent(1);
		            callback(shareEvent);
		            ToastUtils.showToast("分享出错了");
				}
			}
		});
	}
	
	void callback(ShareEvent shareEvent){
		if(currentClickView != null){
			currentClickView.setEnabled(true);
		}
		EventBus.getDefault().post(shareEvent);
		// With a preset socialType the sheet was never shown, so any result closes the activity.
		if(share.socialType > 0)
		    onBackPressed();
	}
	
	void showBackground(){
	    // Fades the dimmed background in over 500 ms.
	    Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	    anim.setDuration(500);
	    outsideV.setAnimation(anim);
	    outsideV.setVisibility(View.VISIBLE);
	}

    void hideBackground() {
        outsideV.setVisibility(View.INVISIBLE);
    }
	
	@Click void outsideV(){
	    cancelTxt();
	}
	
	@Click void cancelTxt(){
	    onBackPressed();
	}
	
	@Override
	public void onBackPressed() {
	    // The background is hidden before the default back handling finishes the activity.
	    hideBackground();
	    super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back from a share app dismisses the loading dialog shown by clickPre.
		dismissProgressDialog();
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		if(baseResp == null){
			return;
		}
		// Error codes other than OK, cancel and fail are ignored.
		switch (baseResp.errCode) {
			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_OK:
	            social.onComplete();
	            break;
			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_CANCEL:
				social.onCancel();
	            break;
			case com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL:
				// Falls back to a message carrying the ERR_FAIL code when errMsg is empty.
				social.onError(!TextUtils.isEmpty(baseResp.errMsg)?baseResp.errMsg: ("错误码：" + com.sina.weibo.sdk.constant.WBConstants.ErrorCode.ERR_FAIL));
	            break;
		}
	}
	
	/**
	 * Code 0 completes and -2 cancels; every other code, including -4 and -6, reports the same
	 * formatted message containing the code.
	 */
	public void onEventMainThread(WeixinEvent event) { 
		String errStr = String.format("微信授权失败!(%d)", event.code);
		if (event.code == 0) {
			social.onComplete();
		} else if (event.code == -2) {
			social.onCancel();
		} else if (event.code == -4) {
			social.onError(errStr);
		} else if (event.code == -6) {
			social.onError(errStr);
		} else {
			social.onError(errStr);
		}
	}
}
