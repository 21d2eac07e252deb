/*
 * Declares the chat room's HTTP endpoints as Retrofit methods, each returning an RxJava 1
 * Observable that runs the request when subscribed. Group-scoped calls take a long group id, sent
 * as a form field by the POSTs and as a query parameter by the GETs.
 */
package com.quadavan.mwbox.common.base;

import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.mwbox.chat.response.ChatGroupsResponse;
import com.quadavan.mwbox.chat.response.ChatMessageItem;
import com.quadavan.mwbox.chat.response.ChatMsgListResponse;
import com.quadavan.mwbox.chat.response.ChatUser;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 聊天室接口；实时消息走 websocket。
 */
public interface ChatApi {

    @GET("api/getGroups")
    Observable<HttpResponse<ChatGroupsResponse>> getGroups();

    @FormUrlEncoded
    @POST("api/joinGroup")
    Observable<BaseResponse> joinGroup(@Field("groupId") long groupId);

    @FormUrlEncoded
    @POST("api/exitGroup")
    Observable<BaseResponse> exitGroup(@Field("groupId") long groupId);

    /** 最近的聊天室消息 */
    @GET("api/getRecentMsg")
    Observable<HttpResponse<ChatMsgListResponse<ChatMessageItem>>> getRecentMsg(@Query("groupId") long groupId);

    /**
     * Uses the same generic ChatMsgListResponse wrapper as getRecentMsg, but with ChatUser items
     * instead of messages.
     */
    @GET("api/getOnlineUsers")
    Observable<HttpResponse<ChatMsgListResponse<ChatUser>>> getOnlineUsers(@Query("groupId") long groupId);
}
