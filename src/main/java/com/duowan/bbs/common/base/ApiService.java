/*
 * Holds the single Api instance for the app. It wraps an OkHttp client whose interceptor adds the
 * forum cookie to outgoing requests, and RetrofitFactory builds it against URLs.URL_API_HOST.
 * Callers get that same instance through getApi.
 */
package com.duowan.bbs.common.base;

import android.text.TextUtils;

import com.duowan.bbs.URLs;
import com.quadavan.library.BaseApplication;

import org.androidannotations.annotations.EBean;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 论坛接口服务。登录后带上论坛 cookie（BaseApplication.cookie，由 LoginController 维护）。
 */
@EBean(scope = EBean.Scope.Singleton)
public class ApiService {

    private final Api api;

    public ApiService() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        // Read on every request rather than at construction, so a cookie set or
                        // cleared later takes effect without rebuilding the client.
                        String cookie = BaseApplication.cookie;
                        // With no cookie, the request goes out unchanged.
                        if (!TextUtils.isEmpty(cookie)) {
                            // header() replaces any Cookie header already on the request.
                            request = request.newBuilder().header("Cookie", cookie).build();
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
        api = RetrofitFactory.create(URLs.URL_API_HOST, client, Api.class);
    }

    public Api getApi() {
        return api;
    }
}
