// Stand-in for the Sina Weibo SDK: the share-answer callback an activity implements.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
