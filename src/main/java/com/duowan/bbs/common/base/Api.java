/*
 * Retrofit declaration of the forum endpoints, grouped into login, forums, threads, users and
 * messages. Each method names a relative path resolved against the host ApiService builds with,
 * and returns an RxJava Observable of HttpResponse wrapping the endpoint's variable type.
 * FormUrlEncoded POSTs carry their arguments as form fields, GETs as query parameters, and
 * Multipart uploads as a file part plus query parameters. Nullable boxed or String arguments are
 * left out of the request when null, while primitive ones are always sent.
 */
package com.duowan.bbs.common.base;

import com.duowan.bbs.bbs.response.AnonymousVar;
import com.duowan.bbs.bbs.response.AttentionActionResponse;
import com.duowan.bbs.bbs.response.AttentionForumListResponse;
import com.duowan.bbs.bbs.response.EditPostVar;
import com.duowan.bbs.bbs.response.FileResponse;
import com.duowan.bbs.bbs.response.ForumDisplayVar;
import com.duowan.bbs.bbs.response.ForumInfoVar;
import com.duowan.bbs.bbs.response.ForumListResponse;
import com.duowan.bbs.bbs.response.GetRecommendForumListVar;
import com.duowan.bbs.bbs.response.ModeratorsVar;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.bbs.response.PublishThreadVar;
import com.duowan.bbs.bbs.response.ReplyDetailVar;
import com.duowan.bbs.bbs.response.SignResponse;
import com.duowan.bbs.login.db.AuthGuestResponse;
import com.duowan.bbs.message.db.GetChatListVar;
import com.duowan.bbs.message.db.GetMessageListVar;
import com.duowan.bbs.search.db.SearchThreadListVar;
import com.duowan.bbs.search.db.SearchUserListVar;
import com.duowan.bbs.setting.response.BindListVar;
import com.duowan.bbs.user.db.EditProfileReq;
import com.duowan.bbs.user.db.GetAttentionListVar;
import com.duowan.bbs.user.db.GetChatVar;
import com.duowan.bbs.user.db.GetFriendVar;
import com.duowan.bbs.user.db.GetUserDynamic;
import com.duowan.bbs.user.db.GetUserFavoritesVar;
import com.duowan.bbs.user.db.GetUserProfileVar;
import com.duowan.bbs.user.db.GetUserRepliesVar;
import com.duowan.bbs.user.db.GetUserSubscribeListVar;
import com.duowan.bbs.user.db.GetUserThreadsVar;
import com.duowan.bbs.user.db.GetYyuidOrUidVar;
import com.duowan.bbs.user.db.UserInfo;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;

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
 * 论坛接口。结果在 HttpResponse.Variables 中，操作结果在 Message.messageval；
 * 写操作带 formhash（NetworkUtils.getFormHash()）。上传接口的文字参数放在 query 中。
 */
public interface Api {

    // ---------- 登录 ----------

    /** 用盒子账号登录论坛，成功为 verify_token_succeed，未开通为 user_need_activate */
    @FormUrlEncoded
    @POST("api/verifyToken")
    Observable<HttpResponse<AuthGuestResponse>> verifyToken(@Field("yyuid") long yyuid, @Field("token") String token, @Field("uid") long uid, @Field("appid") String appid, @Field("formhash") String formhash);

    /**
     * Form fields come straight from the map, so the caller supplies every key, including any
     * formhash.
     */
    @FormUrlEncoded
    @POST("api/thirdLogin")
    Observable<HttpResponse<AuthGuestResponse>> thirdLogin(@FieldMap Map<String, String> params);

    /** 激活第三方登录的账号 */
    @FormUrlEncoded
    @POST("api/activeUser")
    Observable<HttpResponse<AuthGuestResponse>> activeUser(@FieldMap Map<String, String> params);

    /**
     * Sends no parameters; the session travels in the cookie header that ApiService adds when one
     * is set.
     */
    @GET("api/validateLogin")
    Observable<HttpResponse<BaseEntity>> validateLogin();

    /** 绑定列表：按 yyuid 或按 token + 平台 type 查 */
    @GET("api/getBindList")
    Observable<HttpResponse<BindListVar>> getBindList(@Query("yyuid") Long yyuid, @Query("token") String token, @Query("type") String type);

    /**
     * yyuid is boxed, so a null value is left out of the form body; op is passed through as given.
     */
    @FormUrlEncoded
    @POST("api/bindAccount")
    Observable<HttpResponse<BaseEntity>> bindAccount(@Field("yyuid") Long yyuid, @Field("openid") String openid, @Field("type") String type, @Field("op") String op);

    // ---------- 版块 ----------

    @GET("api/getForums")
    Observable<HttpResponse<ForumListResponse>> getForums();

    @GET("api/getForumInfo")
    Observable<HttpResponse<ForumInfoVar>> getForumInfo(@Query("fid") int fid);

    /**
     * The String filters are dropped from the query when null, while page, stick and hot are ints
     * and always sent.
     */
    @GET("api/getForumDisplay")
    Observable<HttpResponse<ForumDisplayVar>> getForumDisplay(@Query("fid") int fid, @Query("page") int page, @Query("filter") String filter, @Query("typeid") String typeid, @Query("recommend") String recommend, @Query("digest") String digest, @Query("orderby") String orderby, @Query("stick") int stick, @Query("hot") int hot);

    @GET("api/getModeratorList")
    Observable<HttpResponse<ModeratorsVar>> getModeratorList(@Query("fid") int fid);

    @GET("api/getRecommendForumList")
    Observable<HttpResponse<GetRecommendForumListVar>> getRecommendForumList();

    /**
     * uid is an int here, while getUserProfile takes a long.
     */
    @GET("api/getAttentionForums")
    Observable<HttpResponse<AttentionForumListResponse>> getAttentionForums(@Query("uid") int uid);

    @GET("api/getAttentionList")
    Observable<HttpResponse<GetAttentionListVar>> getAttentionList(@Query("uid") int uid);

    /** 关注版块，fid 可为逗号分隔的多个 */
    @FormUrlEncoded
    @POST("api/attentionForums")
    Observable<HttpResponse<AttentionActionResponse>> attentionForums(@Field("fid") String fid);

    /**
     * fid is a string form field, the same shape attentionForums takes; no formhash is sent.
     */
    @FormUrlEncoded
    @POST("api/cancelAttentionForums")
    Observable<HttpResponse<BaseEntity>> cancelAttentionForums(@Field("fid") String fid);

    /** 版块签到，成功为 sign_succeed */
    @FormUrlEncoded
    @POST("api/sign")
    Observable<HttpResponse<SignResponse>> sign(@Field("fid") int fid);

    // ---------- 帖子 ----------

    /** pid 非 0 时返回该楼所在的页 */
    @GET("api/getPostDetailAndComment")
    Observable<HttpResponse<PostDetail>> getPostDetailAndComment(@Query("tid") int tid, @Query("pid") int pid, @Query("page") int page, @Query("onlyAuthor") int onlyAuthor, @Query("orderType") int orderType);

    /** 楼中楼回复 */
    @GET("api/getComment")
    Observable<HttpResponse<ReplyDetailVar>> getComment(@Query("tid") int tid, @Query("pid") int pid, @Query("page") int page);

    /**
     * Sends no parameters beyond the session cookie.
     */
    @GET("api/getAnonymousInfo")
    Observable<HttpResponse<AnonymousVar>> getAnonymousInfo();

    /** attachIds 为逗号分隔的附件 id */
    @FormUrlEncoded
    @POST("api/newThread")
    Observable<HttpResponse<PublishThreadVar>> newThread(@Field("subject") String subject, @Field("message") String message, @Field("fid") int fid, @Field("anonymous") int anonymous, @Field("typeid") String typeid, @Field("formhash") String formhash, @Field("attachIds") String attachIds);

    /**
     * A GET addressed by tid and pid; it returns EditPostVar, while editPost itself returns a
     * plain BaseEntity.
     */
    @GET("api/getEditPost")
    Observable<HttpResponse<EditPostVar>> getEditPost(@Query("tid") int tid, @Query("pid") int pid);

    /**
     * Unlike newThread there is no fid; the post is addressed by tid and pid. replies and
     * anonymous are ints, so they are always sent.
     */
    @FormUrlEncoded
    @POST("api/editPost")
    Observable<HttpResponse<BaseEntity>> editPost(@Field("tid") int tid, @Field("pid") int pid, @Field("subject") String subject, @Field("message") String message, @Field("replies") int replies, @Field("typeid") String typeid, @Field("anonymous") int anonymous, @Field("attachIds") String attachIds, @Field("formhash") String formhash);

    /** 回帖，repquote 为引用的 pid（0 不引用） */
    @FormUrlEncoded
    @POST("api/newComment")
    Observable<HttpResponse<PublishThreadVar>> newComment(@Field("message") String message, @Field("tid") int tid, @Field("anonymous") int anonymous, @Field("repquote") int repquote, @Field("formhash") String formhash, @Field("attachIds") String attachIds);

    /** 回复楼层 pid，commentId 为被回复的楼中楼回复 */
    @FormUrlEncoded
    @POST("api/sendReplyComment")
    Observable<HttpResponse<BaseEntity>> sendReplyComment(@Field("message") String message, @Field("tid") int tid, @Field("pid") int pid, @Field("commentId") int commentId, @Field("formhash") String formhash);

    /**
     * Same endpoint as the overload above but without commentId, so that field is absent from the
     * body.
     */
    @FormUrlEncoded
    @POST("api/sendReplyComment")
    Observable<HttpResponse<BaseEntity>> sendReplyComment(@Field("message") String message, @Field("tid") int tid, @Field("pid") int pid, @Field("formhash") String formhash);

    /** 上传图片（part 名 "Filedata"），Variables.uploadstatus 为附件 id */
    @Multipart
    @POST("api/uploadImage")
    Observable<HttpResponse<FileResponse>> uploadImage(@Part MultipartBody.Part file, @Query("formhash") String formhash);

    /**
     * Needs only tid; likePost below takes both tid and pid.
     */
    @FormUrlEncoded
    @POST("api/likeThread")
    Observable<HttpResponse<BaseEntity>> likeThread(@Field("tid") int tid, @Field("formhash") String formhash);

    @FormUrlEncoded
    @POST("api/likePost")
    Observable<HttpResponse<BaseEntity>> likePost(@Field("tid") int tid, @Field("pid") int pid, @Field("formhash") String formhash);

    @FormUrlEncoded
    @POST("api/favorThread")
    Observable<HttpResponse<BaseEntity>> favorThread(@Field("tid") int tid, @Field("formhash") String formhash);

    /**
     * The path is spelled as declared and takes the same fields as favorThread.
     */
    @FormUrlEncoded
    @POST("api/cancenfavorThread")
    Observable<HttpResponse<BaseEntity>> cancenfavorThread(@Field("tid") int tid, @Field("formhash") String formhash);

    /** 投票，options 为选中的选项 id */
    @FormUrlEncoded
    @POST("api/vote")
    Observable<HttpResponse<BaseEntity>> vote(@Field("tid") int tid, @Field("options") String options, @Field("formhash") String formhash);

    /** 购买主题 */
    @FormUrlEncoded
    @POST("api/payThread")
    Observable<HttpResponse<BaseEntity>> payThread(@Field("tid") int tid, @Field("formhash") String formhash);

    /** 举报，reason 为举报理由 */
    @FormUrlEncoded
    @POST("api/report")
    Observable<HttpResponse<BaseEntity>> report(@Field("reason") String reason, @Field("tid") int tid, @Field("pid") int pid, @Field("formhash") String formhash);

    /**
     * page is a String here, unlike most paged calls, so a null page is left out of the query.
     */
    @GET("api/searchPost")
    Observable<HttpResponse<SearchThreadListVar>> searchPost(@Query("keyword") String keyword, @Query("page") String page);

    @GET("api/searchUser")
    Observable<HttpResponse<SearchUserListVar>> searchUser(@Query("keyword") String keyword, @Query("page") String page);

    // ---------- 用户 ----------

    @GET("api/getUserProfile")
    Observable<HttpResponse<GetUserProfileVar>> getUserProfile(@Query("uid") long uid);

    /**
     * formhash goes in the query even though this is a GET.
     */
    @GET("api/getUserInfo")
    Observable<HttpResponse<UserInfo>> getUserInfo(@Query("uid") int uid, @Query("formhash") String formhash);

    /** type "uid"：由论坛 uid 查 yyuid；"yyuid"：由 yyuid 查论坛 uid */
    @GET("api/getYyuidOrUid")
    Observable<HttpResponse<GetYyuidOrUidVar>> getYyuidOrUid(@Query("type") String type, @Query("id") long id);

    /**
     * Only page is sent; there is no uid parameter.
     */
    @GET("api/getUserDynamic")
    Observable<HttpResponse<GetUserDynamic>> getUserDynamic(@Query("page") String page);

    @GET("api/getUserCollectionList")
    Observable<HttpResponse<GetUserFavoritesVar>> getUserCollectionList(@Query("uid") int uid, @Query("page") int page);

    /** uid 发的主题，uid 为 0 时是当前登录用户 */
    @GET("api/getUserThreadList")
    Observable<HttpResponse<GetUserThreadsVar>> getUserThreadList(@Query("uid") int uid, @Query("page") int page);

    /** uid 的回复，uid 为 0 时是当前登录用户 */
    @GET("api/getUserReplyList")
    Observable<HttpResponse<GetUserRepliesVar>> getUserReplyList(@Query("uid") int uid, @Query("page") int page);

    /** 关注/粉丝列表，type 为列表种类 */
    @GET("api/getMySubscriberList")
    Observable<HttpResponse<GetUserSubscribeListVar>> getMySubscriberList(@Query("uid") int uid, @Query("type") String type, @Query("page") int page);

    /** op "on" 关注，"del" 取消关注 */
    @FormUrlEncoded
    @POST("api/subscriberUser")
    Observable<HttpResponse<GetUserSubscribeListVar>> subscriberUser(@Field("uid") int uid, @Field("op") String op, @Field("formhash") String formhash);

    /** 修改头像（part 名 "Filedata"）和签名 */
    @Multipart
    @POST("api/editUserProfile")
    Observable<HttpResponse<EditProfileReq>> editUserProfile(@Part MultipartBody.Part avatar, @Query("desc") String desc, @Query("formhash") String formhash);

    /** 只改签名 */
    @POST("api/editUserProfile")
    Observable<HttpResponse<EditProfileReq>> editUserProfile(@Query("desc") String desc, @Query("formhash") String formhash);

    /**
     * Returns the same EditProfileReq type as editUserProfile.
     */
    @FormUrlEncoded
    @POST("api/editUserName")
    Observable<HttpResponse<EditProfileReq>> editUserName(@Field("username") String username, @Field("formhash") String formhash);

    @GET("api/getFriendList")
    Observable<HttpResponse<GetFriendVar>> getFriendList(@Query("uid") int uid, @Query("page") int page);

    /**
     * Sends only uid, with no formhash, unlike friendOpAdd and friendOpIgnore below.
     */
    @FormUrlEncoded
    @POST("api/addFriend")
    Observable<HttpResponse<BaseEntity>> addFriend(@Field("uid") int uid);

    /**
     * Same fields as friendOpIgnore; only the path differs.
     */
    @FormUrlEncoded
    @POST("api/friendOpAdd")
    Observable<HttpResponse<BaseEntity>> friendOpAdd(@Field("uid") int uid, @Field("formhash") String formhash);

    @FormUrlEncoded
    @POST("api/friendOpIgnore")
    Observable<HttpResponse<BaseEntity>> friendOpIgnore(@Field("uid") int uid, @Field("formhash") String formhash);

    // ---------- 消息 ----------

    @GET("api/getChatList")
    Observable<HttpResponse<GetChatListVar>> getChatList(@Query("page") int page);

    /** 与 touid 的私信 */
    @GET("api/getChat")
    Observable<HttpResponse<GetChatVar>> getChat(@Query("touid") int touid, @Query("page") int page, @Query("size") int size);

    /** 发私信给 username */
    @FormUrlEncoded
    @POST("api/chatUser")
    Observable<HttpResponse<BaseEntity>> chatUser(@Field("message") String message, @Field("username") String username, @Field("formhash") String formhash);

    /**
     * Takes no paging parameters, unlike getChatList.
     */
    @GET("api/getSystemMessageList")
    Observable<HttpResponse<GetMessageListVar>> getSystemMessageList();
}
