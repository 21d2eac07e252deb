/*
 * Holds one RWApi built by RetrofitFactory on the box-account client, so every task call carries
 * the account cookie; the bean is a singleton, so all users of it share this instance.
 */
package com.duowan.bbs.common.base;

import org.androidannotations.annotations.EBean;

import okhttp3.OkHttpClient;

/**
 * 任务接口服务，带盒子账号的 cookie（ouid、otoken、appid、os）。
 */
@EBean(scope = EBean.Scope.Singleton)
public class RWApiService {

    private static final String HOST = "http://box.example/";

    private final RWApi api;

    public RWApiService() {
        OkHttpClient client = RetrofitFactory.boxAccountClient();
        api = RetrofitFactory.create(HOST, client, RWApi.class);
    }

    public RWApi getApi() {
        return api;
    }
}
