/*
 * Creates the OkHttp clients and Retrofit proxies the api services use. boxAccountClient adds a
 * cookie header built from BaseApplication's static account fields. create wires in Gson and a
 * call adapter that wraps RxJava's adapter and adds observeOn(mainThread) to each returned
 * Observable.
 */
package com.duowan.bbs.common.base;

import com.quadavan.library.BaseApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Builds the Retrofit interfaces of the api services: JSON through Gson, each call an
 * Observable that runs the request on the io scheduler and delivers on the main thread, so
 * subscribers may touch views directly.
 */
public class RetrofitFactory {

    /** A client that sends the box account's cookie (ouid, otoken, appid, os) with every request. */
    public static OkHttpClient boxAccountClient() {
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // header replaces any Cookie header already on the request. The values are
                        // read on each request, so a change to the account fields applies to the
                        // next call without rebuilding the client.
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
    }

    /**
     * Each call builds a new Retrofit, so services share nothing except the client they pass in.
     */
    public static <T> T create(String baseUrl, OkHttpClient client, Class<T> api) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new MainThreadCallAdapterFactory())
                .build()
                .create(api);
    }

    private static class MainThreadCallAdapterFactory extends CallAdapter.Factory {
        /**
         * createWithScheduler(io) makes each returned Observable subscribe on the io scheduler, so
         * the request itself runs off the main thread.
         */
        private final RxJavaCallAdapterFactory rxFactory = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());

        @Override
        @SuppressWarnings("unchecked")
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // The cast lets adapt take a Call<Object>; the wrapped adapter still decides the
            // response type.
            final CallAdapter<Object, ?> rxAdapter = (CallAdapter<Object, ?>) rxFactory.get(returnType, annotations, retrofit);
            // Null tells Retrofit this factory does not handle the method's return type.
            if (rxAdapter == null) {
                return null;
            }
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return rxAdapter.responseType();
                }

                @Override
                public Object adapt(Call<Object> call) {
                    // Interface methods must return Observable, because the adapted result is cast
                    // to Observable before observeOn moves delivery to the main thread.
                    return ((Observable<?>) rxAdapter.adapt(call)).observeOn(AndroidSchedulers.mainThread());
                }
            };
        }
    }
}
