/*
 * Declares the task endpoints for Retrofit: a GET for the task list, and a form-encoded POST that
 * reports one task by action and id along with a timestamp and a token.
 */
package com.duowan.bbs.common.base;

import com.duowan.bbs.user.db.UserRenwuReportResponse;
import com.duowan.bbs.user.db.UserRenwuResponse;
import com.quadavan.library.net.response.HttpResponse;

import java.util.ArrayList;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import rx.Observable;

/**
 * 任务接口。结果在 HttpResponse.data 中，code 0 为成功。
 */
public interface RWApi {

    /**
     * Takes no arguments; the user is identified by the cookie that RWApiService's client adds.
     */
    @GET("api/getRenWuList")
    Observable<HttpResponse<ArrayList<UserRenwuResponse>>> getRenWuList();

    /** 上报完成的任务；token = MD5(APP_TOKEN + ts)，ts 为毫秒时间 */
    @FormUrlEncoded
    @POST("api/reportRenWu")
    Observable<HttpResponse<UserRenwuReportResponse>> reportRenWu(@Field("action") String action, @Field("taskId") String taskId, @Field("ts") long ts, @Field("token") String token);
}
