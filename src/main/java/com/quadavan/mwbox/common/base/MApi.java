/*
 * Declares the box's REST endpoints for Retrofit, grouped by feature: maps and albums, headlines,
 * videos, comments, search, user profile and friends. Each method returns an RxJava 1 Observable
 * that sends the request when subscribed. Reads wrap their payload in HttpResponse<T>, and most
 * writes return only BaseResponse. GETs pass arguments as query parameters, while POSTs pass them
 * as form fields (hence @FormUrlEncoded) or, for the two uploads, as multipart parts. Several
 * writes take one json string field that the caller builds. Paged calls differ in whether size or
 * timeline comes first, so positional arguments must follow each signature.
 */
package com.quadavan.mwbox.common.base;

import com.duowan.bbs.user.db.UserRenwuResponse;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.FileResponse;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.mwbox.banner.model.BannerListResponse;
import com.quadavan.mwbox.banner.model.EntriesListResponse;
import com.quadavan.mwbox.banner.model.HeaderListResponse;
import com.quadavan.mwbox.comment.db.remote.RepliesCommentPage;
import com.quadavan.mwbox.comment.db.remote.VideoCommentPage;
import com.quadavan.mwbox.friends.response.FriendListResponse;
import com.quadavan.mwbox.friends.response.FriendRelResponse;
import com.quadavan.mwbox.map.response.ConditionsResponse;
import com.quadavan.mwbox.map.response.GetAlbumsResponse;
import com.quadavan.mwbox.map.response.GetImportList;
import com.quadavan.mwbox.map.response.GetMapList;
import com.quadavan.mwbox.map.response.GetMapSearchList;
import com.quadavan.mwbox.map.response.GetMapsInAlbumResponse;
import com.quadavan.mwbox.map.response.HotAlbumResponse;
import com.quadavan.mwbox.map.response.MapDetailResponse;
import com.quadavan.mwbox.mini.db.MiniItem;
import com.quadavan.mwbox.news.response.Articles;
import com.quadavan.mwbox.news.response.GetArticleSearchList;
import com.quadavan.mwbox.news.response.GetArticlesList;
import com.quadavan.mwbox.news.response.GetEntryList;
import com.quadavan.mwbox.news.response.HotAlbumTagsResponse;
import com.quadavan.mwbox.search.response.GetSearchList;
import com.quadavan.mwbox.user.db.remote.AuthGuestResponse;
import com.quadavan.mwbox.user.db.remote.GetUserSearchList;
import com.quadavan.mwbox.user.db.remote.InviteCode;
import com.quadavan.mwbox.user.db.remote.RegisterResponse;
import com.quadavan.mwbox.user.db.remote.UserInfoList;
import com.quadavan.mwbox.user.db.remote.UserInfoResponse;
import com.quadavan.mwbox.user.db.remote.UserMessageResponse;
import com.quadavan.mwbox.video.response.GetVideoList;
import com.quadavan.mwbox.video.response.GetVideoSearchList;
import com.quadavan.mwbox.video.response.VideoMainModel;

import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import rx.Observable;

/**
 * 盒子接口。列表接口以 timeline 翻页：首页为空或 "0"，之后传上一页 getMorePage() 的值；size 为每页条数。
 * 结果在 HttpResponse.data 中，code 0 为成功。
 */
public interface MApi {

    // ---------- 地图 ----------

    @GET("api/getBannerV105")
    Observable<HttpResponse<BannerListResponse>> getBannerV105(@Query("type") int type);

    /**
     * Takes the same type query as getBannerV105 but returns the entry list model instead of
     * banners.
     */
    @GET("api/getEntries")
    Observable<HttpResponse<EntriesListResponse>> getEntries(@Query("type") int type);

    /**
     * This overload sends no isChange parameter at all, unlike the one below.
     */
    @GET("api/getHotAlbums")
    Observable<HttpResponse<HotAlbumResponse>> getHotAlbums();

    /** isChange 1 换一批，0 刷新 */
    @GET("api/getHotAlbums")
    Observable<HttpResponse<HotAlbumResponse>> getHotAlbums(@Query("isChange") int isChange);

    /**
     * Takes no parameters, and the result is not paged.
     */
    @GET("api/getConditions")
    Observable<HttpResponse<ConditionsResponse>> getConditions();

    /** condition 为筛选条件的 JSON */
    @GET("api/getByTypeV2")
    Observable<HttpResponse<GetMapList>> getByTypeV2(@Query("condition") String condition, @Query("timeline") String timeline, @Query("size") int size);

    /**
     * Map detail by mapId; the favor, count, install and contribute calls below take a mapId of
     * the same long type.
     */
    @GET("api/getDetail")
    Observable<HttpResponse<MapDetailResponse>> getDetail(@Query("mapId") long mapId);

    /**
     * Album list; the parameter order is timeline then size, the reverse of the headline and video
     * calls.
     */
    @GET("api/getAlbums")
    Observable<HttpResponse<GetAlbumsResponse>> getAlbums(@Query("timeline") String timeline, @Query("size") int size);

    /**
     * Uses the same paging and GetAlbumsResponse as getAlbums, for the news album endpoint.
     */
    @GET("api/getNewsAlbums")
    Observable<HttpResponse<GetAlbumsResponse>> getNewsAlbums(@Query("timeline") String timeline, @Query("size") int size);

    /**
     * Uses the same paging and response type as getAlbums, for video albums.
     */
    @GET("api/getVideoAlbums")
    Observable<HttpResponse<GetAlbumsResponse>> getVideoAlbums(@Query("timeline") String timeline, @Query("size") int size);

    /**
     * Maps of one album; albumId stays fixed while timeline advances page by page.
     */
    @GET("api/getMapsInAlbum")
    Observable<HttpResponse<GetMapsInAlbumResponse>> getMapsInAlbum(@Query("albumId") long albumId, @Query("timeline") String timeline, @Query("size") int size);

    /** 专辑订阅，json 为 {"bid":专辑 id,"type":专辑类型} */
    @FormUrlEncoded
    @POST("api/subscribeAlbum")
    Observable<BaseResponse> subscribeAlbum(@Field("json") String json);

    /**
     * Counterpart of subscribeAlbum, which also sends its album data as a single json form field.
     */
    @FormUrlEncoded
    @POST("api/cancelSubscribeAlbum")
    Observable<BaseResponse> cancelSubscribeAlbum(@Field("json") String json);

    /**
     * Favors a map by id; the response carries only status.
     */
    @FormUrlEncoded
    @POST("api/addFavor")
    Observable<BaseResponse> addFavor(@Field("mapId") long mapId);

    /**
     * Undoes addFavor for the same mapId.
     */
    @FormUrlEncoded
    @POST("api/cancelFavor")
    Observable<BaseResponse> cancelFavor(@Field("mapId") long mapId);

    /**
     * The favored maps as GetMapList, with timeline before size.
     */
    @GET("api/getFavors")
    Observable<HttpResponse<GetMapList>> getFavors(@Query("timeline") String timeline, @Query("size") int size);

    /** 统计：type 4 导入替换，5 下载 */
    @FormUrlEncoded
    @POST("api/addCount")
    Observable<BaseResponse> addCount(@Field("mapId") long mapId, @Field("type") int type);

    /**
     * Records an install of mapId and returns only status.
     */
    @FormUrlEncoded
    @POST("api/addInstallMapRecord")
    Observable<BaseResponse> addInstallMapRecord(@Field("mapId") long mapId);

    /**
     * Sends the import record as one json form field built by the caller.
     */
    @FormUrlEncoded
    @POST("api/addImportRecord")
    Observable<BaseResponse> addImportRecord(@Field("json") String json);

    /**
     * Takes no timeline or size, so this list has no client-side paging.
     */
    @GET("api/getRecords")
    Observable<HttpResponse<GetImportList>> getRecords();

    /** 上传地图包（part 名 "pack"），data.url 为文件地址 */
    @Multipart
    @POST("api/uploadPack")
    Observable<HttpResponse<FileResponse>> uploadPack(@Part MultipartBody.Part pack);

    /** 投稿，json 为地图信息 */
    @FormUrlEncoded
    @POST("api/addMap")
    Observable<BaseResponse> addMap(@Field("json") String json);

    /**
     * Like addMap, sends the map as one json form field and returns only status.
     */
    @FormUrlEncoded
    @POST("api/updateMap")
    Observable<BaseResponse> updateMap(@Field("json") String json);

    /** 替换已投稿地图的包 */
    @FormUrlEncoded
    @POST("api/updatePack")
    Observable<BaseResponse> updatePack(@Field("url") String url, @Field("mapId") long mapId);

    /**
     * Withdraws the contribution identified by mapId.
     */
    @FormUrlEncoded
    @POST("api/cancelContribute")
    Observable<BaseResponse> cancelContribute(@Field("mapId") long mapId);

    /**
     * Takes no user id, unlike getContributeRecordV2, which names the user by yyuid.
     */
    @GET("api/getContributeRecord")
    Observable<HttpResponse<GetMapList>> getContributeRecord(@Query("timeline") String timeline, @Query("size") int size);

    /**
     * Contributions of the user given by yyuid, with the usual timeline paging after it.
     */
    @GET("api/getContributeRecordV2")
    Observable<HttpResponse<GetMapList>> getContributeRecordV2(@Query("yyuid") long yyuid, @Query("timeline") String timeline, @Query("size") int size);

    // ---------- 头条 ----------

    @GET("api/getHeader")
    Observable<HttpResponse<HeaderListResponse>> getHeader(@Query("type") int type);

    /**
     * Sub-tags under the tag pid, returned in HeaderListResponse, the same model getHeader uses.
     */
    @GET("api/getSubTags")
    Observable<HttpResponse<HeaderListResponse>> getSubTags(@Query("pid") long pid);

    /**
     * Headline entry list, with no parameters.
     */
    @GET("api/getEntry")
    Observable<HttpResponse<GetEntryList>> getEntry();

    /**
     * Headlines of one tag; size comes before timeline here, unlike the map list calls.
     */
    @GET("api/getHeadlineByTagId")
    Observable<HttpResponse<GetArticlesList>> getHeadlineByTagId(@Query("tagId") long tagId, @Query("size") int size, @Query("timeline") String timeline);

    /**
     * Recommended headlines, paged with size first like getHeadlineByTagId.
     */
    @GET("api/getHeadlineRecommend")
    Observable<HttpResponse<GetArticlesList>> getHeadlineRecommend(@Query("size") int size, @Query("timeline") String timeline);

    /**
     * Tags of one album, keyed by albumId.
     */
    @GET("api/getAlbumTags")
    Observable<HttpResponse<HotAlbumTagsResponse>> getAlbumTags(@Query("albumId") long albumId);

    /**
     * Full article by headlineId; the read count, like and favor calls below take a headlineId of
     * the same type.
     */
    @GET("api/getNewsDetail")
    Observable<HttpResponse<Articles>> getNewsDetail(@Query("headlineId") long headlineId);

    /**
     * Related articles by tagId, with no paging parameters.
     */
    @GET("api/getRelatedNews")
    Observable<HttpResponse<GetArticlesList>> getRelatedNews(@Query("tagId") long tagId);

    /**
     * Adds one read for headlineId; only status comes back.
     */
    @FormUrlEncoded
    @POST("api/addReadCount")
    Observable<BaseResponse> addReadCount(@Field("headlineId") long headlineId);

    /**
     * Likes a headline; cancelLike below undoes it for the same headlineId.
     */
    @FormUrlEncoded
    @POST("api/addHeadlineLike")
    Observable<BaseResponse> addHeadlineLike(@Field("headlineId") long headlineId);

    /**
     * Removes a like that addHeadlineLike set for the same headlineId.
     */
    @FormUrlEncoded
    @POST("api/cancelLike")
    Observable<BaseResponse> cancelLike(@Field("headlineId") long headlineId);

    /**
     * Favors an article by headlineId; cancelNewsFavor reverses it.
     */
    @FormUrlEncoded
    @POST("api/addNewsFavor")
    Observable<BaseResponse> addNewsFavor(@Field("headlineId") long headlineId);

    /**
     * Reverses addNewsFavor for the same headlineId.
     */
    @FormUrlEncoded
    @POST("api/cancelNewsFavor")
    Observable<BaseResponse> cancelNewsFavor(@Field("headlineId") long headlineId);

    /**
     * Favored articles as GetArticlesList, with timeline before size.
     */
    @GET("api/getArticlesFavors")
    Observable<HttpResponse<GetArticlesList>> getArticlesFavors(@Query("timeline") String timeline, @Query("size") int size);

    // ---------- 视频 ----------

    @GET("api/getVideoHotAlbums")
    Observable<HttpResponse<HotAlbumResponse>> getVideoHotAlbums();

    /**
     * Hot videos of one type; size comes before timeline.
     */
    @GET("api/getVideoHot")
    Observable<HttpResponse<GetVideoList>> getVideoHot(@Query("type") int type, @Query("size") int size, @Query("timeline") String timeline);

    /**
     * More recommended videos, paged like getVideoHot but without a type.
     */
    @GET("api/getMoreRecommend")
    Observable<HttpResponse<GetVideoList>> getMoreRecommend(@Query("size") int size, @Query("timeline") String timeline);

    /**
     * Recommended videos with no paging parameters, unlike getMoreRecommend.
     */
    @GET("api/getVideoRecommend")
    Observable<HttpResponse<GetVideoList>> getVideoRecommend();

    /**
     * Videos of one tag, paged with size first.
     */
    @GET("api/getVideoByTagId")
    Observable<HttpResponse<GetVideoList>> getVideoByTagId(@Query("tagId") long tagId, @Query("size") int size, @Query("timeline") String timeline);

    /**
     * Video detail by videoId, returned as VideoMainModel.
     */
    @GET("api/getVideoDetail")
    Observable<HttpResponse<VideoMainModel>> getVideoDetail(@Query("videoId") long videoId);

    /** 统计：type 5 下载，6 播放 */
    @FormUrlEncoded
    @POST("api/addVideoCount")
    Observable<BaseResponse> addVideoCount(@Field("videoId") long videoId, @Field("type") int type);

    /** type 1 收藏，2 点赞 */
    @FormUrlEncoded
    @POST("api/addType")
    Observable<BaseResponse> addType(@Field("videoId") long videoId, @Field("type") int type);

    /**
     * Takes the same videoId and type pair as addType.
     */
    @FormUrlEncoded
    @POST("api/cancelType")
    Observable<BaseResponse> cancelType(@Field("videoId") long videoId, @Field("type") int type);

    /**
     * Favored videos as GetVideoList, with timeline before size.
     */
    @GET("api/getVideoFavors")
    Observable<HttpResponse<GetVideoList>> getVideoFavors(@Query("timeline") String timeline, @Query("size") int size);

    // ---------- 评论（type：1 视频，2 头条，3 地图） ----------

    /** bid 为被评论对象 id */
    @GET("api/getListByBid")
    Observable<HttpResponse<VideoCommentPage>> getListByBid(@Query("bid") long bid, @Query("size") int size, @Query("timeline") String timeline, @Query("type") int type);

    /**
     * Hot comments of bid, with the same parameters and VideoCommentPage as getListByBid.
     */
    @GET("api/getHotListByBid")
    Observable<HttpResponse<VideoCommentPage>> getHotListByBid(@Query("bid") long bid, @Query("size") int size, @Query("timeline") String timeline, @Query("type") int type);

    /**
     * Replies under commentId, with parameters ordered commentId, type, size, timeline, which
     * differs from the comment list calls.
     */
    @GET("api/getReplies")
    Observable<HttpResponse<RepliesCommentPage>> getReplies(@Query("commentId") long commentId, @Query("type") int type, @Query("size") int size, @Query("timeline") String timeline);

    /** content 为评论内容（文字或评论 JSON） */
    @FormUrlEncoded
    @POST("api/commentAdd")
    Observable<BaseResponse> commentAdd(@Field("content") String content, @Field("type") int type);

    /**
     * Replies to the comment commentId on the object bid, with type as in the comment section
     * header; returns only status.
     */
    @FormUrlEncoded
    @POST("api/commentReply")
    Observable<BaseResponse> commentReply(@Field("commentId") long commentId, @Field("bid") long bid, @Field("content") String content, @Field("replyUid") long replyUid, @Field("type") int type);

    /** zan 1 点赞，0 取消 */
    @FormUrlEncoded
    @POST("api/commentZan")
    Observable<HttpResponse<String>> commentZan(@Field("commentId") long commentId, @Field("zan") int zan, @Field("type") int type);

    /** 上传图片（part 名 "img"），data.url 为图片地址 */
    @Multipart
    @POST("api/fileUploadImage")
    Observable<HttpResponse<FileResponse>> fileUploadImage(@Part MultipartBody.Part img);

    // ---------- 搜索 ----------

    @GET("api/search")
    Observable<HttpResponse<GetSearchList>> search(@Query("keyword") String keyword);

    /**
     * Map results for keyword, paged with size then timeline; search above takes only a keyword.
     */
    @GET("api/searchMap")
    Observable<HttpResponse<GetMapSearchList>> searchMap(@Query("keyword") String keyword, @Query("size") int size, @Query("timeline") String timeline);

    /**
     * Article results, paged the same way as searchMap.
     */
    @GET("api/searchNews")
    Observable<HttpResponse<GetArticleSearchList>> searchNews(@Query("keyword") String keyword, @Query("size") int size, @Query("timeline") String timeline);

    /**
     * Video results, paged the same way as searchMap.
     */
    @GET("api/searchVideo")
    Observable<HttpResponse<GetVideoSearchList>> searchVideo(@Query("keyword") String keyword, @Query("size") int size, @Query("timeline") String timeline);

    /**
     * User results, paged the same way as searchMap.
     */
    @GET("api/searchUser")
    Observable<HttpResponse<GetUserSearchList>> searchUser(@Query("keyword") String keyword, @Query("size") int size, @Query("timeline") String timeline);

    // ---------- 用户 ----------

    /** 参数为 UserApi.createMap() 的设备信息加 uidCode */
    @FormUrlEncoded
    @POST("api/authAccessToken")
    Observable<HttpResponse<AuthGuestResponse>> authAccessToken(@FieldMap Map<String, String> params);

    /** 参数为设备信息加第三方账号信息 */
    @FormUrlEncoded
    @POST("api/loginByThird")
    Observable<HttpResponse<AuthGuestResponse>> loginByThird(@FieldMap Map<String, String> params);

    /**
     * Binds a push token, sent as a form field; returns only status.
     */
    @FormUrlEncoded
    @POST("api/bindPushToken")
    Observable<BaseResponse> bindPushToken(@Field("token") String token);

    /** 为 yyuid 开通论坛账号 */
    @FormUrlEncoded
    @POST("api/registerBBS")
    Observable<HttpResponse<RegisterResponse>> registerBBS(@Field("yyuid") long yyuid);

    /**
     * Profile of the user yyuid.
     */
    @GET("api/getUserInfoById")
    Observable<HttpResponse<UserInfoResponse>> getUserInfoById(@Query("yyuid") long yyuid);

    /** 用户主页作品 */
    @GET("api/getPodcastInfo")
    Observable<HttpResponse<UserInfoList>> getPodcastInfo(@Query("yyuid") long yyuid, @Query("size") int size, @Query("timeline") String timeline);

    /**
     * Sets the nickname; the response carries only status, not the updated profile.
     */
    @FormUrlEncoded
    @POST("api/updateNick")
    Observable<BaseResponse> updateNick(@Field("nick") String nick);

    /**
     * Sends head as a form string; only status comes back.
     */
    @FormUrlEncoded
    @POST("api/updateHead")
    Observable<BaseResponse> updateHead(@Field("head") String head);

    /**
     * Sends gender as an int form field.
     */
    @FormUrlEncoded
    @POST("api/updateGender")
    Observable<BaseResponse> updateGender(@Field("gender") int gender);

    /** 个人简介 */
    @FormUrlEncoded
    @POST("api/updateText")
    Observable<BaseResponse> updateText(@Field("introduction") String introduction);

    /**
     * Sends miniId as a form field and returns only status.
     */
    @FormUrlEncoded
    @POST("api/updateMiniId")
    Observable<BaseResponse> updateMiniId(@Field("miniId") long miniId);

    /**
     * Returns a MiniItem in data and takes no parameters.
     */
    @GET("api/getMiniIds")
    Observable<HttpResponse<MiniItem>> getMiniIds();

    /**
     * Adds miniId; deleteMiniId takes the same kind of id to remove one.
     */
    @FormUrlEncoded
    @POST("api/addMiniId")
    Observable<BaseResponse> addMiniId(@Field("miniId") long miniId);

    /**
     * Removes miniId and returns only status.
     */
    @FormUrlEncoded
    @POST("api/deleteMiniId")
    Observable<BaseResponse> deleteMiniId(@Field("miniId") long miniId);

    /**
     * A separate call from updateMiniId, though it takes the same single miniId field.
     */
    @FormUrlEncoded
    @POST("api/updateMainMiniId")
    Observable<BaseResponse> updateMainMiniId(@Field("miniId") long miniId);

    /**
     * Returns an InviteCode in data and takes no parameters.
     */
    @GET("api/getInviteCode")
    Observable<HttpResponse<InviteCode>> getInviteCode();

    /** 填写邀请码，成功后返回完成的任务 */
    @FormUrlEncoded
    @POST("api/addInviteCode")
    Observable<HttpResponse<UserRenwuResponse>> addInviteCode(@Field("code") String code);

    /**
     * Messages, paged with size then timeline.
     */
    @GET("api/getMessages")
    Observable<HttpResponse<UserMessageResponse>> getMessages(@Query("size") int size, @Query("timeline") String timeline);

    /**
     * Sends free-text content as one form field and returns only status.
     */
    @FormUrlEncoded
    @POST("api/feedback")
    Observable<BaseResponse> feedback(@Field("content") String content);

    // ---------- 好友 ----------

    @GET("api/getFriendList")
    Observable<HttpResponse<FriendListResponse>> getFriendList();

    /**
     * Pending applications, in the same FriendListResponse model that getFriendList uses.
     */
    @GET("api/getFriendApplyList")
    Observable<HttpResponse<FriendListResponse>> getFriendApplyList();

    /** 与 uid 的关系（是否好友、是否屏蔽） */
    @GET("api/getFriendRel")
    Observable<HttpResponse<FriendRelResponse>> getFriendRel(@Query("uid") long uid);

    /** 申请加 uid 为好友 */
    @FormUrlEncoded
    @POST("api/friendApply")
    Observable<BaseResponse> friendApply(@Field("uid") long uid);

    /** 同意 uid 的好友申请 */
    @FormUrlEncoded
    @POST("api/friendAdd")
    Observable<BaseResponse> friendAdd(@Field("uid") long uid);

    /** 删除 uid 的好友申请 */
    @FormUrlEncoded
    @POST("api/friendDeleteApply")
    Observable<BaseResponse> friendDeleteApply(@Field("uid") long uid);

    /**
     * Removes uid from friends; blocking is the separate friendBlack call.
     */
    @FormUrlEncoded
    @POST("api/friendDelete")
    Observable<BaseResponse> friendDelete(@Field("uid") long uid);

    /** black 1 屏蔽，0 取消屏蔽 */
    @FormUrlEncoded
    @POST("api/friendBlack")
    Observable<BaseResponse> friendBlack(@Field("uid") long uid, @Field("black") int black);
}
