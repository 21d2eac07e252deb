package com.quadavan.mwbox.common.base;

import com.duowan.bbs.common.base.RetrofitFactory;
import com.quadavan.library.BaseApplication;

import org.androidannotations.annotations.EBean;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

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
        client = new OkHttpClient.Builder()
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
