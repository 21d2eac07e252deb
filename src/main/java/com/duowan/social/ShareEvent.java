package com.duowan.social;

/**
 * 分享结果，通过 EventBus 发出。status：0 成功，1 出错，-1 取消。
 */
public class ShareEvent {
    public int status;
    public String trace;

    public ShareEvent(int status) {
        this.status = status;
    }
}
