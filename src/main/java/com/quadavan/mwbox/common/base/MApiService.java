/*
 * Singleton bean that builds the box's OkHttpClient and MApi proxy once, in its constructor.
 * getApi hands out the proxy, and getClient exposes the client that the proxy sends through.
 */
package com.quadavan.mwbox.common.base;

import com.duowan.bbs.common.base.RetrofitFactory;

import org.androidannotations.annotations.EBean;

import okhttp3.OkHttpClient;

/**
 * 盒子接口服务。每个请求带上当前账号的 cookie（与 UserApi 写给网页的同名）：
 * ouid、otoken、appid、os。
 */
@EBean(scope = EBean.Scope.Singleton)
public class MApiService {

    private static final String HOST = "http://app.example/";

    private final OkHttpClient client;
    private final MApi api;

    public MApiService() {
        // Kept in a field because getClient must return the same instance the proxy was built
        // with.
        client = RetrofitFactory.boxAccountClient();
        api = RetrofitFactory.create(HOST, client, MApi.class);
    }

    public MApi getApi() {
        return api;
    }

    /**
     * 取消全部请求时用（MwBoxApplication 处理登录失效）。
     */
    public OkHttpClient getClient() {
        return client;
    }
}
