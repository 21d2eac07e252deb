// Stand-in for the Sina Weibo SDK: the answer a share handler receives (code and message).
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
