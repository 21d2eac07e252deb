/*
 * Declares the tool, game-category and hot-word endpoints; each returns a WanHeBaseEntity
 * subclass, which WanHeBaseResponseSubscriber checks by code.
 */
package com.duowan.bbs.common.base;

import com.duowan.bbs.game.db.GameCates;
import com.duowan.bbs.search.db.SearchHot;
import com.duowan.bbs.tool.db.ToolRsp;
import com.duowan.bbs.tool.db.ToolStatusRsp;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 工具、游戏分类与热词接口。返回 WanHeBaseEntity 子类，code 0 为成功。
 */
public interface WanheApi {

    @GET("api/getSearchHots")
    Observable<SearchHot> getSearchHots();

    @GET("api/getGameCates")
    Observable<GameCates> getGameCates();

    @GET("api/getToolAll")
    Observable<ToolRsp> getToolAll();

    /**
     * uid goes in the query string; this service's client adds no account cookie, so the user is
     * named only by this parameter.
     */
    @GET("api/getFavoritesTool")
    Observable<ToolRsp> getFavoritesTool(@Query("uid") int uid);

    /** op "info" 查询收藏状态，"add" 收藏，"del" 取消收藏 */
    @FormUrlEncoded
    @POST("api/toolOp")
    Observable<ToolStatusRsp> toolOp(@Field("uid") int uid, @Field("toolId") int toolId, @Field("op") String op);
}
