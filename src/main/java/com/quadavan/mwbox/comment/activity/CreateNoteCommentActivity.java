/*
 * Comment sheet for a note. Submit sends the input as a PostJson whose bid is noteId; on code 0 it
 * posts an AddCommentEvent and closes the sheet. The draft is stored under noteId with kind 4,
 * restored through getDraft, and cleared or saved in onDestroy depending on isPost.
 */
package com.quadavan.mwbox.comment.activity;

import com.quadavan.library.event.ShowMessageEvent;
import com.quadavan.library.net.response.BaseResponse;
import com.quadavan.library.net.response.BaseResponseSubscriber;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.local.CommentDraft;
import com.quadavan.mwbox.comment.db.local.PostJson;
import com.quadavan.mwbox.comment.event.AddCommentEvent;
import com.quadavan.mwbox.common.base.MApi;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import rx.Subscriber;

/**
 * 主帖子评论
 */
@EActivity(R.layout.comment_activity_comment_reply)
public class CreateNoteCommentActivity extends BaseFastCommentActivity {
    /**
     * Id of the note; it keys the draft and becomes the PostJson bid.
     */
    @Extra
    long noteId;

    @Click
    void submitTv() {
        // Stays disabled after an error; a non-zero code enables it again. An error or a non-zero
        // code dismisses the progress dialog.
        submitTv.setEnabled(false);
        showProgressDialog("发表中...");
        Subscriber<BaseResponse> subscriber = new BaseResponseSubscriber<BaseResponse>() {

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgressDialog();
            }

            @Override
            public void onNext(BaseResponse response) {
                if (response.code != 0) {
                    dismissProgressDialog();
                    submitTv.setEnabled(true);
                }
                // On code 0, isPost is set before closing, so onDestroy clears the draft. Code -3
                // shows a message dialog, and other codes toast msg when it is not null.
                if (response.code == 0) {
                    isPost = true;
                    EventBus.getDefault().post(new AddCommentEvent());
                    onBackPressed();
                } else if (response.code == -3) {
                    EventBus.getDefault().post(new ShowMessageEvent(response.msg, "知道了"));
                } else if(response.msg != null){
                    ToastUtils.showToast(response.msg);
                }
            }

        };

        addSubscription(subscriber);
        // The comment JSON carries the note id as its bid, as the video comment's does.
        PostJson postJson = new PostJson();
        postJson.bid = noteId;
        postJson.type = 1;
        postJson.text = inputEt.getText().toString();
        ((MApi) mApiService.getApi())
                .commentAdd(postJson.toJson(), 1).subscribe(subscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An error or a non-zero code leaves isPost false, so the text typed so far is kept as the
        // draft.
        if (isPost) {
            mDraftdb.clearDraft(noteId, 4);
        } else {
            mDraftdb.setDraft(noteId, 4, inputEt.getText().toString());
        }
    }

    @Override
    public CommentDraft getDraft() {
        return mDraftdb.getDraft(noteId, 4);
    }
}
