/*
 * Entry points for commenting. Each method checks login where needed, then builds an intent or
 * Bundle and starts either the matching editor activity or a PageFrameActivity hosting a named
 * fragment. getInstance hands out one shared instance, and the methods keep no state, so callers
 * pass only a Context and the ids they hold.
 */
package com.quadavan.mwbox.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.quadavan.library.activity.PageFrameActivity;
import com.quadavan.library.util.StringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.activity.CreateCommentReplyActivity_;
import com.quadavan.mwbox.comment.activity.CreateVideoCommentActivity_;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.remote.Comment;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.comment.fragment.MomentGalleryFragment_;
import com.quadavan.mwbox.comment.fragment.SelectPicFragment_;
import com.quadavan.mwbox.comment.fragment.VideoCommentDetailFragment_;
import com.quadavan.mwbox.common.MwBoxApi;

import java.util.ArrayList;

public class CommentApi {

    /**
     * Public type codes; the methods here pass type through without checking it against these
     * values.
     */
    public static final int VIDEO_COMMENT_TYPE = 1;
    public static final int NEWS_COMMENT_TYPE = 2;
    public static final int MAP_COMMENT_TYPE = 3;

    static CommentApi mInstance;

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static CommentApi getInstance() {
        if (mInstance == null)
            mInstance = new CommentApi();
        return mInstance;
    }

    public void commentVideo(final Context context, final long bid, final int type, final String videoTitle) {
        // When the user is not logged in, only the login screen opens; this code does not start
        // the editor afterwards.
        if (!MwBoxApi.isLogin(context)) {
            MwBoxApi.toLogin(context);
        } else {
            CreateVideoCommentActivity_.intent(context).bid(bid).type(type).videoTitle(videoTitle).start();
        }
    }


    public void replyComment(final Context context, final long commentId, final long replyUserId, final long bid, final int type, final String nick, final int postion) {
        if (!MwBoxApi.isLogin(context)) {
            MwBoxApi.toLogin(context);
        } else {
            String replyHint = String.format("回复 %s:", nick);
            long touid = replyUserId;
            // A reply to a nick equal to the current user's own nick sends target user 0 and a
            // plain hint. For example, nick "A" belonging to another user gives the hint "回复 A:"
            // and keeps replyUserId. When the target is 0, CreateCommentReplyActivity keys the
            // draft by commentId instead.
            if (!StringUtils.isEmpty(nick) && nick.equals(MwBoxApi.getNick(context))) {
                touid = 0;
                replyHint = "回复";
            }
            CreateCommentReplyActivity_.intent(context).commentId(commentId)
                    .replyUserId(touid)
                    .replyNick(nick)
                    .postion(postion)
                    .replyHint(replyHint)
                    .bId(bid)
                    .type(type)
                    .start();
        }
    }

    public void toNoteDetail(Context context, long noteId) {
    }


    public void toCommentDetail(final Context context, final long commentId) {
    }

    public void toVideoCommentDetail(final Context context, Comment comment, final int type) {
        Bundle data = new Bundle();
        // The cast needs the Comment to be a VideoComment at runtime, or it throws
        // ClassCastException.
        final VideoComment videoComment = (VideoComment) comment;
        data.putSerializable("comment", videoComment);
        data.putSerializable("type",type);
        PageFrameActivity.launchActivity(context, VideoCommentDetailFragment_.class.getName(), data);

    }

    /**
     * Opens the picture picker fragment inside PageFrameActivity with the pick limit, using
     * slide-in-from-bottom and slide-out-top animations.
     */
    public void openAblum(Context context, int maxCnt) {
        Intent intent = new Intent(context, PageFrameActivity.class);
        intent.putExtra("fragmentClassName", SelectPicFragment_.class.getName());
        Bundle build = new Bundle();
        build.putInt("maxCnt", maxCnt);
        intent.putExtras(build);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.slide_in_bottom, R.anim.slide_out_top);
        ActivityCompat.startActivity(context, intent, options.toBundle());

    }

    public void openNotePic(Context context, MutilPic mutilPic, boolean isDel, boolean isCover, boolean isDownload) {
        Bundle data = new Bundle();
        // The raw cast needs mutilPic.pics to be an ArrayList at runtime; idx selects the picture
        // shown first.
        data.putSerializable("pics", (ArrayList) mutilPic.pics);
        data.putInt("currIndex", mutilPic.idx);
        data.putBoolean("isDel", isDel);
        data.putBoolean("isSetCover", isCover);
        data.putBoolean("isDownload", isDownload);
        PageFrameActivity.launchActivity(context, MomentGalleryFragment_.class.getName(), data);
    }
}
