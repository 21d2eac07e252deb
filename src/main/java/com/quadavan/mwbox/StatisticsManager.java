/*
 * Holds the custom event ids the app reports to Umeng analytics, plus two helpers that forward an
 * id to MobclickAgent, with or without a title. Callers pick a constant and pass it with a Context
 * to onEvent. The class keeps no state, so calls can come from anywhere a Context is at hand.
 */
package com.quadavan.mwbox;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class StatisticsManager {

    /**
     * The string values, not the field names, are what reach MobclickAgent, so renaming a field
     * changes nothing in the reports, while editing a value records events under a new id.
     */
    public static final String PAGE = "page";//页面统计
    //banner
    public static final String READ_MORE = "read_more";//阅读更多
    //地图
    public static final String map_click = "map-click";//地图标题的点击；
    public static final String map_collection1 = "map-collection1";//地图列表收藏；
    /**
     * Unlike map-collection1, this value joins its words with an underscore, and reports list it
     * under that exact string.
     */
    public static final String map_collection2 = "map_collection2";//地图详情页收藏；
    public static final String map_download = "map-download";//点击下载地图；
    public static final String map_pic = "map-pic";//地图详情页图片的放大；
    public static final String map_put = "map-put";//地图列表的简介和难度的标题的排序的点击；
    public static final String map_rank = "map-rank";//地图排行中各个排行的点击；
    public static final String map_screen = "map-screen";//地图各个筛选的选择；
    //视频
    public static final String video_click = "video-click";//视频标题的点击；
    public static final String video_collection1 = "video-collection1";//视频列表收藏；
    public static final String video_collection2 = "video-collection2";//视频详情页收藏；
    public static final String video_download = "video-download";//点击下载视频
    public static final String video_pic = "video-pic";//视频详情页图片的放大；
    public static final String video_play = "video-play";//视频列表的播放；
    public static final String video_rank = "video-rank";//视频排行中各个排行的点击；
    public static final String video_up = "video-up";//点击播放按钮后，播放状态的点击暂停播放；
    //文章
    public static final String essay_click = "essay-click";//文章标题的点击；
    public static final String essay_pet = "essay-pet";//催更新的点赞；
    public static final String essay_junior = "essay-junior";//进阶的点赞；
    public static final String essay_senior = "essay-senior";//高级的点赞；
    public static final String essay_collection1 = "essay-collection1";
    public static final String essay_collection2 = "essay-collection2";
    public static final String essay_recommend1 = "essay-recommend1";
    public static final String essay_recommend2 = "essay-recommend2";
    public static final String refresh = "refresh";//点击底部的刷新;
    public static final String video_recommend1 = "video-recommend1";//视频列表推荐；
    public static final String video_recommend2 = "video-recommend2";//视频详情页推荐
    /**
     * The value contains a space and is passed to onEvent exactly as written.
     */
    public static final String Suspension_frame = "Suspension frame";//悬浮框

    //点击搜索和分享
    public static final String click_search = "click-search";//搜索
    public static final String click_share = "click-share";//分享

    //图片点赞和收藏
    public static final String click_like = "click-like";//点赞
    public static final String click_fav = "click-fav";//收藏

    //个人中心
    public static final String my_record = "my-record";//我的修为
    public static final String my_maps = "my-maps";//我的地图
    public static final String my_task = "my-task";//我的成就
    public static final String my_download = "my-download";//我的下载
    public static final String my_coin = "my-coin";//我的铜币
    public static final String my_view = "my-view";//我的访客
    public static final String my_edit = "my-edit";//编辑资料
    public static final String my_FAV = "my-FAV";//收藏

    //扬声器常见问题
    public static final String Suspension_frame_handbook = "Suspensionframe_handbook";//悬浮窗使用手册点击
    public static final String Suspension_frame_tutorial = "Suspensionframe_tutorial";//扬声器操作指南点击

    public static final String Suspension_frame_handbook2 = "Suspensionframe_handbook2";//个人中心悬浮窗使用手册点击
    public static final String Suspension_frame_tutorial2 = "Suspensionframe_tutorial2";//个人中心扬声器操作指南点击

    //app设置
    public static final String my_set = "my-set";//意见反馈页面点击
    public static final String my_set_question = "my-set-question";//常见问题页面点击

    //成就
    public static final String task1 = "task1";//点击新手任务后面的编辑资料按钮

    //消息
    public static final String community_message = "my_message";//我的消息
    public static final String MY_MESSAGE2 = "my_message2";
    public static final String NOTICE_COLUMN = "notice_column"; //系统通知页面
    public static final String FRIEND_ASSISTANT = "friend_assistant"; //好友助手页面
    public static final String ADD_FRIEND1 = "add_friend1"; //添加好友页面-友盟
    public static final String ADD_FRIEND2 = "add_friend2"; //用户筛选按钮-友盟
    public static final String ADD_FRIEND3 = "add_friend3"; //地区筛选按钮-友盟
    public static final String SEARCH_RESULT1 = "search_result1"; //搜索结果页面 -友盟
    public static final String SEARCH_RESULT2 = "search_result2"; //搜索按钮 -友盟
    public static final String SEARCH_RESULT3 = "search_result3"; //点击搜索引导到搜索结果页 -友盟

    //讨论
    public static final String discuss1 = "discuss1";
    public static final String discuss2 = "discuss2";
    public static final String discuss3 = "discuss3";
    public static final String discuss4 = "discuss4";

    //图文投稿
    public static final String contribute1 = "contribute1";
    public static final String contribute2 = "contribute2";

    //登录
    public static final String login1 = "login1";
    public static final String login2 = "login2";

    //导航底栏
    public static final String footer1 = "footer1";
    public static final String footer2 = "footer2";
    public static final String footer3 = "footer3";
    public static final String footer4 = "footer4";

    //查询邀请码
    public static final String invitation1 = "invitation1"; //查询邀请码弹窗
    public static final String invitation2 = "invitation2"; //查询邀请码

    //私聊
    public static final String ONE_TO_ONE = "one_to_one"; //聊天中的人的头像

    //屏蔽功能
    public static final String SHIELD = "shield"; //屏蔽好友弹窗
    public static final String UNSHIELD = "unshield"; //解除屏蔽好友弹窗

    public static final String SEND_MESSAGE1 = "send_meaasage1"; //发消息按钮

    public static final String UNFRIEND = "unfriend"; //删除好友按钮友盟
    public static final String FRIEND_AGREE = "friend_agree";

    // 私聊 群聊
    public static final String community_chat = "community_chat";
    public static final String community_chat_official="community_chat_official";
    public static final String community_chat_official_number="community_chat_official_number";
    public static final String community_attention="community-attention";





    /**
     * Records a bare event with no attributes, handing the id to MobclickAgent unchanged.
     */
    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    /**
     * Wraps title in a new one-entry map under the key title, so each call carries its own
     * attribute map; for example onEvent(ctx, map_click, "Skyblock") records map-click with
     * title=Skyblock.
     */
    public static void onEvent(Context context, String event, String title) {
        Map<String, String> map = new HashMap<>();
        // HashMap accepts a null value, so a null title still builds the map before it is handed
        // on.
        map.put("title", title);
        MobclickAgent.onEvent(context, event, map);
    }
}
