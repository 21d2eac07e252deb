/*
 * Shows one video comment together with its replies. onLoadData puts the comment in as the only
 * list item and fetches replies for it into comment.replies. It then completes the load with no
 * further pages. An AddReplyEvent appends a reply locally and raises replyCount before refreshing.
 * Tapping the edit text starts a reply to this comment through CommentApi, and back finishes the
 * activity.
 */
package com.quadavan.mwbox.comment.fragment;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quadavan.library.BaseListFragment;
import com.quadavan.library.net.response.BaseResponseDataSubscriber;
import com.quadavan.library.net.response.ResponseItems;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.remote.RepliesCommentPage;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.comment.event.AddReplyEvent;
import com.quadavan.mwbox.comment.support.provider.VideoCommentVP;
import com.quadavan.mwbox.common.base.MApi;
import com.quadavan.mwbox.common.base.MApiService;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.comment_fragment_video_comment_detail)
public class VideoCommentDetailFragment extends BaseListFragment {
    @FragmentArg
    VideoComment comment;

    @Bean
    MApiService apiService;

    @FragmentArg
    int type;

    @ViewById
    TextView commentCount;

    @ViewById
    TextView title;

    /**
     * Holds only the comment itself; its replies travel on comment.replies, not as separate list
     * items.
     */
    ArrayList<VideoComment> list = new ArrayList<VideoComment>();

    @AfterViews
    void doAfterViews() {
        title.setText("评论详情");
        if (comment != null) {
            commentCount.setText("" + comment.replyCount);
        }
    }
    @Override
    protected void onCreateRecyclerView(RecyclerView recyclerView) {

    }

    @Override
    protected void registerRecyclerViewType(MultiTypeAdapter adapter) {
        adapter.register(VideoComment.class, new VideoCommentVP(comment._type, true));
    }

    @Override
    protected void onLoadData(String morePage) {
        // Cleared first so each refresh shows the comment once rather than adding it again.
        list.clear();
        list.add(comment);
        // Guarded because the view may be unbound when a load runs; the count comes from the
        // comment's own replyCount.
        if (commentCount != null) {
            commentCount.setText("" + comment.replyCount);
        }
        ((MApi)apiService.getApi())
                .getReplies(comment.id, type, 50, "0")
                .subscribe(new BaseResponseDataSubscriber<RepliesCommentPage>() {
                    @Override
                    public void onDataResponse(RepliesCommentPage repliesCommentPage) {
                        // Replaces the reply list with the server's list, which includes replacing
                        // any reply added locally by an AddReplyEvent.
                        comment.replies = repliesCommentPage.replies;
                        refreshComplete(new ResponseItems() {
                            @Override
                            public List getItems() {
                                return list;
                            }

                            @Override
                            public boolean hasMore() {
                                return false;
                            }

                            @Override
                            public String getMorePage() {
                                return null;
                            }
                        });
                    }
                });
    }

    public void onEventMainThread(AddReplyEvent event) {
        // The list is created on first use when no replies have been loaded yet; the incremented
        // replyCount is shown by onLoadData during the refresh.
        if (comment.replies == null) comment.replies = new ArrayList<>();
        comment.replies.add(event.reply);
        comment.replyCount++;
        doRefresh();
    }

    @Click
    void editText() {
       // Reads comment.userInfo.nick, so the comment must carry user info for a reply to start.
       CommentApi.getInstance().replyComment(getContext(), comment.id, comment.uid, comment.bid, comment._type, comment.userInfo.nick, 0);
    }

    @Click
    void back() {
        getActivity().finish();
    }
}
