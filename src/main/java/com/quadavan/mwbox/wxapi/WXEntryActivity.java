/*
 * Receives WeChat SDK callbacks for login and share results, turns each response into events on
 * the default EventBus, then closes itself. The SDK handle is built in onCreate and given the
 * launching intent, and later intents reach it through onNewIntent. onResp always posts a
 * WeixinEvent carrying the error code, and it also posts a ShareEvent for the share outcomes it
 * handles.
 */
package com.quadavan.mwbox.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.duowan.social.ShareEvent;
import com.quadavan.mwbox.user.event.WeixinEvent;
import com.quadavan.mwbox.user.support.widget.SocialController;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, SocialController.WEIXIN_APP_KEY, false);
        api.handleIntent(getIntent(), this);
    }

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	api = null;
    }
    
	@Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        // This uses the api created in onCreate, which is cleared only in onDestroy.
        api.handleIntent(intent, this);
    }
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.w("", String.format("wx resp: %d", resp.errCode));
		WeixinEvent wp = new WeixinEvent();
		wp.code = resp.errCode;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendAuth.Resp) {
				Bundle bundle = new Bundle();
				SendAuth.Resp reps = (SendAuth.Resp) resp;
				// The auth code is passed on only when the returned state ends with this app's
				// package name; otherwise the bundle holds an "ex" message that includes the
				// state.
				if (reps.state != null && reps.state.endsWith(getPackageName())) {
					bundle.putString("code", reps.code);
				} else
					bundle.putString("ex", "auth fail: " + reps.state);

				wp.values = bundle;
			}
			else if (resp instanceof SendMessageToWX.Resp) {
				EventBus.getDefault().post(new ShareEvent(0));
			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			if (resp instanceof SendMessageToWX.Resp) {
				EventBus.getDefault().post(new ShareEvent(-1));
			}
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		// Auth denied and code -6 share this branch, so a share response in either case posts
		// ShareEvent(1).
		case -6: // banned
			if (resp instanceof SendMessageToWX.Resp) {
				EventBus.getDefault().post(new ShareEvent(1));
			}
			break;
		default :
			break;
		}
		// This is posted for every error code, including the default case, just before the
		// activity finishes.
		EventBus.getDefault().post(wp);
		finish();
	}
}
