/*
 * Bridges the bbs module to this app's screens and actions: login, sharing, user center, web
 * pages, video, search, unfollow and image gallery. Each method either starts one of the app's
 * activities or fires one request. The user-center method chooses one of three paths from the
 * local login state and the bbs module's login state.
 */
package com.quadavan.mwbox.module_serv;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.duowan.bbs.HostApi;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService_;
import com.duowan.bbs.login.LoginStatus;
import com.duowan.social.ShareBase;
import com.quadavan.library.BaseApplication;
import com.quadavan.library.net.response.NothingSubscriberBase;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.mwbox.MwBoxApplication;
import com.quadavan.mwbox.MwBoxManager;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.WebActivity_;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.util.ShareUtils;
import com.quadavan.mwbox.search.SearchActivity_;
import com.quadavan.mwbox.user.AuthorCreationActivity_;
import com.quadavan.mwbox.user.LoginActivity_;
import com.quadavan.mwbox.user.UserApi;
import com.quadavan.mwbox.user.prefs.UserPrefs_;
import com.quadavan.mwbox.video.VideoPlayLocalActivity_;

import java.util.ArrayList;

public class NewMwboxServ implements HostApi.IHostApi {

    @Override
    public void toLogin(Context context, int rCode) {
        // Clears the stored user and performs a guest login before the login screen opens, so the
        // screen starts from a logged-out state. Its result comes back to the caller under rCode.
        UserApi.clear();
        UserApi.guestLogin();
        LoginActivity_.intent(context).startForResult(rCode);
    }

    @Override
    public void toShare(String url, String title) {
        ShareBase shareObject = new ShareBase();
        shareObject.url = url;
        // Wraps the title in 《》 title marks, so "Guide" becomes "《Guide》". The share text is the
        // app name.
        shareObject.title = String.format("《%s》", title);
        shareObject.content = BaseApplication.app.getString(R.string.app_name);
        shareObject.cover = "http://static.example/mnsj/84.png";
        ShareUtils.openShare(shareObject);
    }

    @Override
    public void toUserCenter(Context context, long uid) {
        // Not logged in locally opens the login screen with request code 1. Logged in locally but
        // not in the bbs module re-verifies the token first. Logged in to both opens the author
        // screen directly.
        if(!MwBoxApi.isLogin(context)){
            toLogin(context, 1);
        }else if(!LoginStatus.getLoginUser().isLogin()){
            // Logged in locally but not in the bbs module: re-verify the bbs token first
            UserPrefs_ userPrefs = new UserPrefs_(BaseApplication.app);
            // Reads the yyuid, token and id from the user prefs for the verification. The author
            // screen is opened right after this call, exactly as in the fully logged-in branch.
            UserApi.bbsVerifyToken(userPrefs.yyuid().get().longValue(), userPrefs.token().get(), userPrefs.id().get().longValue());
            AuthorCreationActivity_.intent(context).bbsUid(uid).start();
        }else{
            AuthorCreationActivity_.intent(context).bbsUid(uid).start();
        }
    }

    @Override
    public void toWebView(String url) {
        // Starts the web screen from the application context rather than an activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK.
        WebActivity_.intent(BaseApplication.app).flags(Intent.FLAG_ACTIVITY_NEW_TASK).url(url).start();
    }

    @Override
    public void toVideo(Context context, String cover, String videoUrl) {
        VideoPlayLocalActivity_.intent(context).cover(cover).videoUrl(videoUrl).start();
    }

    @Override
    public void toSearch(Context context) {
        SearchActivity_.intent(context).start();
    }

    @Override
    public void toUnFollow(Context context, int uid) {
        // The unfollow request is sent only when the dialog's confirm button is clicked.
        // Dismissing the dialog sends nothing.
        MwBoxManager.showMessageDialog(context, "确认要取消关注吗？", new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Api api = ApiService_.getInstance_(MwBoxApplication.app).getApi();
                // Sends action "del" for the uid together with the current form hash.
                // NothingSubscriberBase ignores the response, so the caller gets no success or
                // failure signal.
                api.subscriberUser(uid, "del", NetworkUtils.getFormHash()).subscribe(new NothingSubscriberBase());
            }
        });
    }

    @Override
    public void toImageGallery(Context context, ArrayList<String> urls, int index) {
        // Packs the image urls and the starting index into a MutilPic and opens the shared picture
        // viewer.
        MutilPic mutilPic = new MutilPic(urls, index);
        CommentApi.getInstance().openNotePic(context, mutilPic, false, false, true);
    }
}
