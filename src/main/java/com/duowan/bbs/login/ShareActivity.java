/*
 * Shows a share panel and sends the ShareBase passed in as an extra to one social platform,
 * reporting the outcome as a ShareEvent on the default EventBus. The platform, chosen by a button
 * or by share.socialType, picks a Social implementation in onSocialClick. handleSocial checks that
 * it can run and attaches a listener, then poatShare resolves the cover image off the main thread
 * and posts the share on the UI thread. Results come through the Social listener,
 * onActivityResult, onNewIntent, onResponse or onEventMainThread, and the listener paths end in
 * callback.
 */
package com.duowan.bbs.login;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.duowan.bbs.R;
import com.quadavan.mwbox.user.event.WeixinEvent;
import com.duowan.social.ShareBase;
import com.duowan.social.ShareEvent;
import com.duowan.social.Social;
import com.duowan.social.SocialActivity;
import com.duowan.social.Util;
import com.duowan.social.sina.weibo.SWBSocial;
import com.duowan.social.tencent.qq.QqSocial;
import com.duowan.social.tencent.qq.QzoneSocial;
import com.duowan.social.wx.WXSocial;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.ToastUtils;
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

/**
 * AndroidAnnotations generates a subclass that binds this layout, fills the ViewById fields from
 * views with matching ids, and wires each Click method to the view whose id matches its name.
 */
@EActivity(resName="user_activity_share")
public class ShareActivity extends BaseActivity implements IWeiboHandler.Response {

    @Extra
    ShareBase share;

    @ViewById
    View roolRl;
    @ViewById
    View outsideV;

    /**
     * Holds the Social created by the latest onSocialClick; every result handler below forwards to
     * it.
     */
    Social social;//分享的类，负责分享给不同的第三方

    @AfterInject
    protected void onAfterInject() {

    }

    @AfterViews
    void doAfterViews() {
        // A positive socialType skips the panel: the sheet stays invisible and that platform is
        // shared to at once.
        if (share.socialType > 0) {
            roolRl.setVisibility(View.INVISIBLE);
            onSocialClick(share.socialType);
        } else {
            showBackground();
        }
    }

    @Click
    public void weiboTxt(View v) {
        clickPre(v);
        // The type codes map to implementations in onSocialClick: 1 WXSocial(0), 2 QqSocial, 3
        // SWBSocial, 4 WXSocial(1), 5 QzoneSocial.
        onSocialClick(3);
    }

    @Click
    public void wechatTxt(View v) {
        clickPre(v);
        onSocialClick(1);
    }

    @Click
    public void wechatCircleTxt(View v) {
        clickPre(v);
        onSocialClick(4);
    }

    @Click
    public void qqTxt(View v) {
        clickPre(v);
        onSocialClick(2);
    }

    @Click
    public void qzoneTxt(View v) {
        clickPre(v);
        onSocialClick(5);
    }

    /**
     * Disabling the tapped view blocks double taps until callback re-enables it through
     * currentClickView.
     */
    void clickPre(View v) {
        v.setEnabled(false);
        showProgressDialog("加载中...");//正在处理，需要用户等待
        currentClickView = v;//记录当前点击的元素
    }

    @Click
    public void linkTxt(View v) {
        //保存链接
        if (TextUtils.isEmpty(share.url)) {
            return;
        }
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(share.url);
        ToastUtils.showToast("复制成功");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Finishing directly plays no close animation.
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results from the platform's own screens to the Social chosen in onSocialClick.
        social.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        social.onNewIntent(this, intent);
    }

    /** 分享事件处理 */
    void onSocialClick(int type) {
        switch (type) {
            case 1: //微信好友
                social = new WXSocial(this, 0);
                break;
            case 2://qq分享
                social = new QqSocial(this);
                break;
            case 3:
                // Once authorization completes, handleSocial runs again after a 1000 ms delay, in
                // addition to the immediate handleSocial call after the switch.
                social = new SWBSocial(ShareActivity.this, new SocialActivity.AuthListener() {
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
                social.setShareType(share.shareType);
                break;
            case 4://微信朋友圈
                social = new WXSocial(this, 1);
                break;
            case 5://qq空间
                social = new QzoneSocial(this);
                break;
        }
        // For an unlisted type, social keeps its earlier value; if none was ever set, it is null
        // and handleSocial returns at once.
        handleSocial(social);
    }

    /**
     * 新浪分享,qq分享，微信分享
     * @param social 实现不同平台分享
     */
    void handleSocial(final Social social) {
        if (social == null) {
            return;
        }

        //检查时否实现了第三方的分享架包
        if (!social.onPrepare(this)) {
            Util.missClient(this, social.name(this));
            dismissProgressDialog();
            callback(new ShareEvent(1));
            return;
        }
        // The listener maps outcomes to ShareEvent codes: 1 for error, 0 for success (carrying
        // share.trace) and -1 for cancel.
        social.setListener(new Social.SocialListener() {
            @Override
            public void onError(String msg) {
                ShareEvent event1 = new ShareEvent(1);
                callback(event1);
                ToastUtils.showToast(msg);

            }

            @Override
            public void onComplete() {
                if (social != null) {
                    // The success toast appears only when the platform reports a non-empty event
                    // string.
                    String event = social.event();
                    if (!TextUtils.isEmpty(event)) {
                        ToastUtils.showToast("分享成功");
                    }
                }
                ShareEvent event1 = new ShareEvent(0);
                event1.trace = share.trace;
                callback(event1);

            }

            @Override
            public void onCancel() {
                ShareEvent event1 = new ShareEvent(-1);
                callback(event1);
                ToastUtils.showToast("取消分享");
            }
        });

        //分享
        poatShare();
    }

    /**
     * Runs on a background thread, so downloading an http cover does not block the UI.
     */
    @Background
    void poatShare() {

        //图片单独处理下， 支持本地url以及网络url图片
        try {
            // A cover starting with "http" is downloaded to a local file by the Social; anything
            // else, including null or empty, is passed through as is.
            if (!TextUtils.isEmpty(share.cover) && share.cover.startsWith("http")) {
                share._localImage = social.saveImageHttpUrl(this, share.cover);
            } else {
                share._localImage = share.cover;
            }

        } catch (Exception e1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareEvent event1 = new ShareEvent(1);
                    callback(event1);
                    ToastUtils.showToast("分享出错了");
                }
            });
            return;
        }

        // postShare is called back on the UI thread, and any exception it throws becomes an error
        // event (code 1).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    social.postShare(ShareActivity.this, share.title, share.content, share.url, share._localImage);
                } catch (Exception e) {
                    ShareEvent event1 = new ShareEvent(1);
                    callback(event1);
                    ToastUtils.showToast("分享出错了");
                }

            }
        });
    }

    /** 分享结束后调用 */
    void callback(ShareEvent eventObject) {
        if (currentClickView != null) {
            currentClickView.setEnabled(true);
        }
        EventBus.getDefault().post(eventObject);
        // For direct shares, the invisible activity closes once a result arrives; shares started
        // from the panel leave it open for another choice.
        if (share.socialType > 0) {//调用直接分享时,完成后推出.
            onBackPressed();
        }
    }

    /** 记录当前点击事件组件对象 */
    View currentClickView;

    void showBackground() {
        // The backdrop fades in over 500 ms.
        Animation anim = AnimationUtils.loadAnimation(this, com.quadavan.library.R.anim.fade_in);
        anim.setDuration(500);
        outsideV.setAnimation(anim);
        outsideV.setVisibility(View.VISIBLE);
    }

    void hideBackground() {
        outsideV.setVisibility(View.INVISIBLE);
    }

    @Click
    void outsideV() {
        cancelTxt();
    }

    @Click
    void cancelTxt() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        hideBackground();
        super.onBackPressed();
        // The sheet leaves with a slide-out-to-bottom animation instead of the default transition.
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this activity, for example from a platform's app, closes the loading dialog
        // opened in clickPre, even if no result has arrived yet.
        dismissProgressDialog();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp == null) {
            return;
        }

        // Maps errCode onto the Social: 0 is success, 1 is cancel, and 2 is an error using errMsg
        // or a fallback text; other codes are ignored.
        switch (baseResp.errCode) {
            case 0:
                social.onComplete();
                break;
            case 1:
                social.onCancel();
                break;
            case 2:
                if (!TextUtils.isEmpty(baseResp.errMsg)) {
                    social.onError(baseResp.errMsg);
                } else {
                    social.onError("错误码：2");
                }
                break;
            default:
                break;
        }
    }

    /** 微信分享回调 */
    public void onEventMainThread(WeixinEvent eventObject) {

        // Only 0 and -2 get their own handling; every other code, -4 and -6 included, reports an
        // error whose message contains the code, so code -4 yields a text ending in (-4).
        String errStr = String.format("微信授权失败!(%d)", eventObject.code);

        if (eventObject.code == 0) {
            social.onComplete();
        } else if (eventObject.code == -2) {
            social.onCancel();
        } else if (eventObject.code == -4) {
            social.onError(errStr);
        } else if (eventObject.code ==-6) {
            social.onError(errStr);
        } else {
            social.onError(errStr);
        }
    }

}
