/*
 * Singleton bean that builds one ChatApi proxy in its constructor and hands that same proxy to
 * every caller of getApi.
 */
package com.quadavan.mwbox.common.base;

import com.duowan.bbs.common.base.RetrofitFactory;

import org.androidannotations.annotations.EBean;

import okhttp3.OkHttpClient;

/**
 * 聊天室接口服务，带与盒子接口相同的账号 cookie。
 */
@EBean(scope = EBean.Scope.Singleton)
public class ChatApiService {

    private static final String HOST = "http://chat.example/";

    private final ChatApi api;

    public ChatApiService() {
        OkHttpClient client = RetrofitFactory.boxAccountClient();
        // Built once here, so creating the proxy costs nothing on later calls.
        api = RetrofitFactory.create(HOST, client, ChatApi.class);
    }

    public ChatApi getApi() {
        return api;
    }
}
