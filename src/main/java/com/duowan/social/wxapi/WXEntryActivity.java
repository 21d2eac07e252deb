/*
 * Receives WeChat SDK callbacks in a short-lived activity. Each intent, at creation and on reuse,
 * is passed to handleIntent, which calls back into onResp with the share result. onResp turns the
 * result code into an EventBus event for success, cancel or send failure, then closes the
 * activity.
 */
package com.duowan.social.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.duowan.social.CancelEvent;
import com.duowan.social.ComplateEvent;
import com.duowan.social.ErrorEvent;
import com.duowan.social.Social;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, Social.WX.APP_KEY, false);
		api.handleIntent(getIntent(), this);
		Log.e("Social", "WXEntryActivity onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance handles the new intent the same way as a fresh one.
		api.handleIntent(intent, this);
		Log.e("Social", "WXEntryActivity onNewIntent");
	}

	@Override
	public void onReq(BaseReq baseReq) {

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("Social", "WXEntryActivity onResp: " +  resp.errCode);
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			ComplateEvent event =new ComplateEvent();
			// The completion event carries WX.EVENT whichever scene sent the share.
			event.event =  Social.WX.EVENT;
			EventBus.getDefault().post(event);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			CancelEvent cancel = new CancelEvent();
			EventBus.getDefault().post(cancel);
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			ErrorEvent error = new ErrorEvent();
			error.e = resp.errStr;
			EventBus.getDefault().post(error);
			break;
		}
		// Codes not listed post no event, and the activity finishes in every case.
		finish();
	}
}
