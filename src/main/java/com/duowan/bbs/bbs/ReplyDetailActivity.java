/*
 * Shows one forum post with its comment thread and lets the user comment on the post or reply to
 * one comment. onAfterViews builds a one-item list holding the post, registers FloorViewBinder for
 * it, picks the reply target and focuses the input. loadData then fetches comments into
 * post.comments.list and refreshes the adapter. send posts the trimmed text through Api, using the
 * reply-to-comment call when replyComment is set, and reloads the thread on success.
 * onEventMainThread can change replyComment later, which changes both the hint and the call that
 * send makes.
 */
package com.duowan.bbs.bbs;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bbs.WebActivity_;
import com.duowan.bbs.bbs.bean.ForumComment;
import com.duowan.bbs.bbs.binder.FloorViewBinder;
import com.duowan.bbs.bbs.event.ReplyCommentEvent;
import com.duowan.bbs.bbs.response.PostDetail;
import com.duowan.bbs.bbs.response.ReplyDetailVar;
import com.duowan.bbs.common.base.Api;
import com.duowan.bbs.common.base.ApiService;
import com.duowan.bbs.common.base.BaseResponseDataSubscriber;
import com.duowan.bbs.user.UserRenwuManager;
import com.quadavan.library.BaseActivity;
import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.HttpResponse;
import com.quadavan.library.util.NetworkUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Subscription;

@EActivity(resName = "reply_detail_activity")
public class ReplyDetailActivity extends BaseActivity {
    @ViewById
    EditText editText;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    TextView send;
    @ViewById
    TextView title;
    @ViewById
    TextView right;

    @Extra
    PostDetail.ForumPost post;
    @Extra
    ForumComment replyComment;
    @Bean
    ApiService apiService;
    /**
     * Shared with loadData, which updates its admin flag from each response.
     */
    FloorViewBinder floorViewBinder;

    MultiTypeAdapter multiTypeAdapter;
    /**
     * Holds only the post; comments are drawn inside it from post.comments.list.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Page sent to getComment; no shown code changes it from 1.
     */
    int page = 1;
    InputMethodManager inputMethodManager;

    @AfterViews
    void onAfterViews() {
        title.setText("点评");
        right.setVisibility(View.GONE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // post must be non-null; its author, tid and pid are read here, in send and in loadData.
        items.add(post);
        multiTypeAdapter = new MultiTypeAdapter(items);
        int textSizeDp;
        // Maps the stored font setting to a size in dp: 1 gives 15, 2 gives 12, and any other
        // value, including the default 18 when nothing is stored, gives 18.
        switch (SharedPrefUtils.get("bbs_font_size", 18)) {
            case 1:
                textSizeDp = 15;
                break;
            case 2:
                textSizeDp = 12;
                break;
            default:
                textSizeDp = 18;
                break;
        }
        floorViewBinder = new FloorViewBinder(false);
        floorViewBinder.setTextSizeDp(textSizeDp);
        multiTypeAdapter.register(PostDetail.ForumPost.class,floorViewBinder);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(multiTypeAdapter);
        // The hint names who receives the text: the comment's author when replying to a comment,
        // otherwise the post's author.
        if(replyComment!=null)
        {
            editText.setHint("回复 # "+replyComment.author);
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText,0);
        }else {
            editText.setHint("点评 # "+post.author);
            editText.requestFocus();
            inputMethodManager.showSoftInput(editText, 0);
        }
        loadData();
    }

    @Click
    void send() {
        // Rejects empty and whitespace-only input; for example, three spaces trim to an empty
        // string and trigger the empty-content toast.
        if (TextUtils.isEmpty(editText.getText()) || TextUtils.isEmpty(editText.getText().toString().trim())) {
            ToastUtils.showToast("发送内容不能为空");
            return;
        }
        String content = editText.getText().toString().trim();
        BaseResponseDataSubscriber<BaseEntity> brds = new BaseResponseDataSubscriber<BaseEntity>() {
            @Override
            public void onDataResponse(HttpResponse<BaseEntity> response) {
                if (response.Message != null) {
                    // Both success codes clear the input, hide the keyboard, reload the thread and
                    // call UserRenwuManager.reportRenWu with "reply"; the moderation code shows
                    // the server's message instead of the fixed success toast.
                    if (response.Message.messageval.equals("comment_add_succeed") || response.Message.messageval.equals("post_comment_reply_mod")) {
                        editText.setText("");
                        if(response.Message.messageval.equals("post_comment_reply_mod")) {
                            ToastUtils.showToast(response.Message.messagestr);
                        } else {
                            ToastUtils.showToast("发送成功");
                        }
                        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        loadData();
                        UserRenwuManager.reportRenWu(ReplyDetailActivity.this,"reply");
                    } else if (response.Message.messageval.equals("no_realname")) {
                        WebActivity_
                                .intent(ReplyDetailActivity.this)
                                .url("http://www.portal.example/app/bind/index.html")
                                .title("实名认证")
                                .start();
                    } else {
                        ToastUtils.showToast(response.Message.messagestr);
                    }
                } else {
                    ToastUtils.showToast("发送失败");
                }
                // Dismissed after every branch of a response; onError dismisses it as well.
                dismissProgressDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissProgressDialog();
            }
        };
        Subscription s;
        // With a reply target, the comment id is sent too. replyComment is not cleared after
        // sending, so later sends keep replying to the same comment.
        if(replyComment!=null) {
            s = ((Api) apiService.getApi()).sendReplyComment(content, post.tid, post.pid, replyComment.id, NetworkUtils.getFormHash())
                    .subscribe(brds);
        }else {
            s = ((Api) apiService.getApi()).sendReplyComment(content, post.tid, post.pid, NetworkUtils.getFormHash())
                    .subscribe(brds);
        }
        addSubscription(s);
    }
    public void loadData() {
        Subscription s = ((Api) apiService.getApi()).getComment(post.tid, post.pid, page)
                .subscribe(new BaseResponseDataSubscriber<ReplyDetailVar>() {
                    @Override
                    public void onDataResponse(HttpResponse<ReplyDetailVar> response) {
                        // The admin flag is set before the list check, so it applies even when the
                        // response carries no list.
                        floorViewBinder.setAdmin(response.Variables.ismoderator==1);
                        if (response.Variables.list != null) {
                            // Rebuilds the one-item list and replaces the post's comments in
                            // place; a null list leaves the current thread on screen.
                            items.clear();
                            items.add(post);
                            post.comments.list.clear();
                            post.comments.list.addAll(response.Variables.list);
                            multiTypeAdapter.notifyDataSetChanged();
                        }
                    }
                });
        addSubscription(s);
    }
    /**
     * Moves the reply target to the event's comment, then refocuses the input with a matching hint
     * so the next send replies to that comment.
     */
    public void onEventMainThread(final ReplyCommentEvent event) {
        replyComment = event.comment;
        editText.setHint("回复 # "+replyComment.author);
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, 0);
    }
    @Click
    void back() {
        finish();
    }
}
