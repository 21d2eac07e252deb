/*
 * Holds one WanheApi on a plain OkHttpClient with no account cookie, built when the singleton bean
 * is created.
 */
package com.duowan.bbs.common.base;

import org.androidannotations.annotations.EBean;

import okhttp3.OkHttpClient;

/**
 * 工具接口服务；用户 uid 由参数传入。
 */
@EBean(scope = EBean.Scope.Singleton)
public class WanheApiService {

    private static final String HOST = "http://www.example/";

    private final WanheApi api = RetrofitFactory.create(HOST, new OkHttpClient(), WanheApi.class);

    public WanheApi getApi() {
        return api;
    }
}
