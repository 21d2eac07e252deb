/*
 * Feedback form: the right-hand header button sends the text in desc to the server through
 * MApi.feedback, and a separate button opens a QQ group card. Sending is asynchronous: the request
 * is an observable subscribed here and handed to addSubscription. The form is cleared only after a
 * reply with code 0.
 */
package com.quadavan.mwbox.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.feedback_activity)
public class FeedbackActivity extends BaseActivity {
    @ViewById
    ImageView back;
    @ViewById
    TextView title;
    @ViewById
    TextView right;
    @ViewById
    EditText desc;
    @Bean
    MApiService mApiService;

    @AfterViews
    void onAfterViews() {
        title.setText("意见反馈");
        right.setText("发送");
    }

    @Click
    void jiaru() {
        String url = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin="+getResources().getString(R.string.official_qq)+"&card_type=group&source=qrcode";
        // Unlike the about screen, a missing handler for the scheme is reported with a toast.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("无法打开");
        }
    }

    @Click
    void right() {
        String content = desc.getText().toString();
        // Input that StringUtils.isEmpty rejects gets a toast, and no request is made.
        if(StringUtils.isEmpty(content)){
            ToastUtils.showToast("请填写你要反馈的内容");
        }else{
            addSubscription(((MApi) mApiService.getApi()).feedback(content).subscribe(new BaseResponseSubscriber<BaseResponse>() {
                @Override
                public void onNext(BaseResponse baseResponse) {
                    // Any other code leaves the text in place, with no message from this method.
                    if (baseResponse.code == 0) {
                        ToastUtils.showToast("反馈成功");
                        desc.setText("");
                    }
                }
            }));
        }
    }

    @Click
    void back() {
        finish();
    }
}
