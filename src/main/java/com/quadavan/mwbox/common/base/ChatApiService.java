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
 * 聊天室接口服务，带与盒子接口相同的账号 cookie。
 */
@EBean(scope = EBean.Scope.Singleton)
public class ChatApiService {

    private static final String HOST = "http://chat.example/";

    private final ChatApi api;

    public ChatApiService() {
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
        api = RetrofitFactory.create(HOST, client, ChatApi.class);
    }

    public ChatApi getApi() {
        return api;
    }
}
