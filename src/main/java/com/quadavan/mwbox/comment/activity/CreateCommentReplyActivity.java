/*
 * Reply sheet for one comment. Submitting sends the text with the comment id, item id, target user
 * and type. On success it posts an AddReplyEvent holding a locally built Reply together with
 * postion. Drafts are stored per target: by replyUserId with kind 3, or by commentId with kind 5
 * when the target user is 0 or less.
 */
package com.quadavan.mwbox.comment.activity;

import com.quadavan.library.event.ShowMessageEvent;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.StatisticsManager;
import com.quadavan.mwbox.comment.db.local.CommentDraft;
import com.quadavan.mwbox.comment.db.remote.Reply;
import com.quadavan.mwbox.comment.event.AddReplyEvent;
import com.quadavan.mwbox.common.MwBoxApi;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.user.db.remote.Account;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

@EActivity(R.layout.comment_activity_comment_reply)
public class CreateCommentReplyActivity extends BaseFastCommentActivity {

    @Extra
    long commentId;

    @Extra
    long bId;

    /**
     * Set to 0 when CommentApi found the reply aimed at the current user's own nick.
     */
    @Extra
    long replyUserId;

    @Extra
    String replyNick;

    @Extra
    int type;

    @Extra
    int postion;

    @Click
    void submitTv() {
        // Disabled at once so repeated taps do not send the same reply twice while the request
        // runs.
        submitTv.setEnabled(false);
        showProgressDialog("回复中...");
        addSubscription(((MApi) mApiService.getApi())
                .commentReply(commentId, bId, inputEt.getText().toString(), replyUserId, type)
                .subscribe(new BaseResponseSubscriber<BaseResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any failure closes the sheet; isPost stays false, so onDestroy saves the
                        // text as a draft.
                        onBackPressed();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        // Set before the code is checked, so any response, including a rejected
                        // one, clears the draft in onDestroy.
                        isPost = true;
                        onBackPressed();
                        if (response.code == 0) {
                            ToastUtils.showToast("回复成功");
                            AddReplyEvent event = new AddReplyEvent();
                            // The Reply is filled from the input, the current time and the stored
                            // uid and nick, not from the response.
                            Reply comment = new Reply();
                            comment.id = commentId;
                            comment._commentId = commentId;
                            comment._bid = bId;
                            comment._type = type;
                            comment.content = inputEt.getText().toString();
                            comment.createTime = System.currentTimeMillis();
                            Account replyUser = new Account();
                            replyUser.id =  replyUserId;
                            replyUser.nick = replyNick;
                            Account userInfo = new Account();
                            userInfo.id = MwBoxApi.getUid(CreateCommentReplyActivity.this);
                            userInfo.nick = MwBoxApi.getNick(CreateCommentReplyActivity.this);
                            comment.replyUser = replyUser;
                            comment.userInfo = userInfo;
                            event.reply = comment;
                            event.postion = postion;

                            EventBus.getDefault().post(event);
                        }else if(response.code == -3){
                            EventBus.getDefault().post(new ShowMessageEvent(response.msg,"知道了"));
                        }else if(!StringUtils.isEmpty(response.msg)){
                            ToastUtils.showToast(response.msg);
                        }
                    }
                }));
        // Logged on each tap, before any response arrives.
        StatisticsManager.onEvent(this, "discuss3");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isPost) {
            // Uses the same key choice as getDraft. For example, replyUserId 0 with commentId 42
            // uses (42, 5), while replyUserId 7 uses (7, 3), so drafts addressed to one user are
            // shared across comments.
            if (replyUserId <= 0) {
                mDraftdb.clearDraft(commentId, 5);
            } else {
                mDraftdb.clearDraft(replyUserId, 3);
            }
        } else {
            if (replyUserId <= 0)
                mDraftdb.setDraft(commentId, 5, inputEt.getText().toString());
            else {
                mDraftdb.setDraft(replyUserId, 3, inputEt.getText().toString());
            }
        }
    }

    @Override
    public CommentDraft getDraft() {
        CommentDraft draft = null;
        if (replyUserId <= 0) {
            draft = mDraftdb.getDraft(commentId, 5);
        } else {
            draft = mDraftdb.getDraft(replyUserId, 3);
        }
        return draft;
    }
}
