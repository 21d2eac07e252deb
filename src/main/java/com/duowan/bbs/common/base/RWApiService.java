package com.duowan.bbs.common.base;

import com.quadavan.library.BaseApplication;

import org.androidannotations.annotations.EBean;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 任务接口服务，带盒子账号的 cookie（ouid、otoken、appid、os）。
 */
@EBean(scope = EBean.Scope.Singleton)
public class RWApiService {

    private static final String HOST = "http://box.example/";

    private final RWApi api;

    public RWApiService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Cookie", "ouid=" + BaseApplication.APP_UID
                                        + "; otoken=" + BaseApplication.APP_TOKEN
                                        + "; appid=" + BaseApplication.APP_ID
                                        + "; os=android")
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        api = RetrofitFactory.create(HOST, client, RWApi.class);
    }

    public RWApi getApi() {
        return api;
    }
}
