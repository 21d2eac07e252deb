/*
 * Renders a video comment in list form, with an image grid, a title line and a nested list of
 * replies. A tap anywhere on the row starts a reply to the comment's author. The constructor's
 * type is copied onto the comment, each listed reply and the row for more replies, so the nested
 * providers and CommentApi calls receive it. isAll decides whether all loaded replies are listed
 * or only the first three. Each bind rebuilds both nested adapters.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.util.UrlStringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.local.ReplyMore;
import com.quadavan.mwbox.comment.db.remote.Reply;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class VideoCommentVP extends BaseVideoCommentVP<VideoComment, VideoCommentVP.ViewHolder> {

    /**
     * When false, at most three replies are listed; when true, every reply in data.replies is
     * listed.
     */
    private boolean isAll;

    public VideoCommentVP(int type, boolean isAll) {
        // type is inherited from the base provider and is read by the holders both while binding
        // and on clicks.
        this.type = type;
        this.isAll = isAll;
    }

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends BaseVideoCommentVP.ViewHolder<VideoComment> {

        RecyclerView picsRcv;
        RecyclerView replysRcv;
        TextView title1Tv;
        int postion;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            // The findView lookups below only work after this tail layout is inflated into tailFl.
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.comment_layout_video_comment_tail, tailFl);
            picsRcv = (RecyclerView) findView(R.id.picsRcv);
            replysRcv = (RecyclerView) findView(R.id.replysRcv);
            title1Tv = (TextView) findView(R.id.title1Tv);
            picsRcv.setFocusableInTouchMode(false);
            picsRcv.setItemAnimator(null);
            picsRcv.setNestedScrollingEnabled(false);
            picsRcv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int p = UIUtils.dip2px(2.5f);
                    outRect.set(p, p, p, p);
                }
            });
            picsRcv.setOnClickListener(null);
            // Replies stack in one vertical column, with nested scrolling turned off as for the
            // picture grid.
            replysRcv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            replysRcv.setFocusableInTouchMode(false);
            replysRcv.setItemAnimator(null);
            replysRcv.setNestedScrollingEnabled(false);
            replysRcv.setOnClickListener(null);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A comment without userInfo has no one to reply to, as in the reply row.
                    if (itemValue.userInfo != null) {
                        // Uses the comment's own id and bid, the provider's type, and the position
                        // captured in toView.
                        CommentApi.getInstance().replyComment(v.getContext(), itemValue.id, itemValue.userInfo.id, itemValue.bid, type, itemValue.userInfo.nick, postion);
                    }
                }
            });
        }

        @Override
        public void toView(VideoComment data) {
            super.toView(data);
            setPics(data);
            setReplys(data);
            // The click listener is set once in initView, so the position is refreshed on each
            // bind to report the current row.
            postion = getAdapterPosition();
            // commentaryTitle takes precedence over articleName. When both are empty, the title
            // line is removed from the layout.
            if (!TextUtils.isEmpty(data.commentaryTitle)) {
                title1Tv.setVisibility(View.VISIBLE);
                title1Tv.setText("评：" + data.commentaryTitle);
            } else if (!TextUtils.isEmpty(data.articleName)) {
                title1Tv.setVisibility(View.VISIBLE);
                title1Tv.setText("评：" + data.articleName);
            } else {
                title1Tv.setVisibility(View.GONE);
            }

        }

        void setReplys(VideoComment data) {
            // Writes the provider's type into the comment itself, which the more-replies row below
            // keeps a reference to.
            data._type = type;

            if (CollectionUtils.isEmpty(data.replies)) {
                replysRcv.setVisibility(View.GONE);
            } else {
                replysRcv.setVisibility(View.VISIBLE);

                int nums;
                if (!isAll) {
                    // For example, 5 loaded replies give nums 3 when isAll is false, and 5 when it
                    // is true.
                    nums = data.replies.size() > 3 ? 3 : data.replies.size();
                } else {
                    nums = data.replies.size();
                }

                List<Object> items = new ArrayList<Object>();

                for (int i = 0; i < nums; i++) {
                    Reply reply = data.replies.get(i);
                    // Each reply is stamped with its parent's id, bid and type, which
                    // VideoCommentReplyVP reads when its text is tapped.
                    reply._commentId = data.id;
                    reply._bid = data.bid;
                    reply._type = type;
                    items.add(reply);
                }

                // Compares against replyCount on itemValue, not the size of the loaded list. With
                // 3 replies shown and replyCount 8, a row with cnt 5 is appended; when nums
                // reaches replyCount, no row is added.
                if (nums < itemValue.replyCount) {
                    ReplyMore replyMore = new ReplyMore();
                    replyMore.id = itemValue.id;
                    replyMore.cnt = itemValue.replyCount - nums;
                    replyMore._comment = data;
                    replyMore._type = type;
                    replyMore._isAll = isAll;
                    items.add(replyMore);
                }

                MultiTypeAdapter adapter = new MultiTypeAdapter(items);
                adapter.register(Reply.class, new VideoCommentReplyVP());
                adapter.register(ReplyMore.class, new VideoCommentReplyMoreVP());
                replysRcv.setAdapter(adapter);
            }
        }

        void setPics(VideoComment data) {
            List<String> pics = data.extend != null ? data.extend.pics : null;
            if (CollectionUtils.isEmpty(pics)) {
                picsRcv.setAdapter(null);
                picsRcv.setVisibility(View.GONE);
            } else {
                picsRcv.setVisibility(View.VISIBLE);
                // One picture gets a single column; any other count gets 3 columns, so 2 pictures
                // share a 3-column row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), pics.size() == 1 ? pics.size() : 3);
                picsRcv.setLayoutManager(gridLayoutManager);

                List<MutilPic> items = new ArrayList<MutilPic>();
                for (int i = 0; i < pics.size(); i++) {
                    MutilPic mutilPic = new MutilPic(pics, i);
                    items.add(mutilPic);
                }

                MultiTypeAdapter adapter = new MultiTypeAdapter(items);
                AbsItemViewProvider itemViewProvider;
                if (pics.size() == 1) {
                    itemViewProvider = new SinglePicVP();
                } else {
                    itemViewProvider = new MutilPicVP();
                }
                adapter.register(MutilPic.class, itemViewProvider);
                picsRcv.setAdapter(adapter);

                // A single picture fits inside a square of side maxWidth, which is 67% of the
                // screen width minus 50dp, keeping the aspect ratio taken from its URL.
                if(pics.size() == 1) {
                    int maxWidth = (int) ((UIUtils.screenWidth - UIUtils.dip2px(50)) * 0.67f);
                    String url = pics.get(0);
                    int[] wh = UrlStringUtils.getSizeByURL(url);
                    if(wh[0] > 0 && wh[1] > 0) {
                        // For example, with maxWidth 603 and a 600x1200 URL, wh1 is 0.5, so the
                        // grid is 603 tall and 301 wide. A 1200x600 URL gives wh1 2.0, so the grid
                        // is 603 wide and 301 tall.
                        float wh1 = (wh[0]+0f)/wh[1];
                        if(wh1 < 1) {
                            picsRcv.getLayoutParams().height = maxWidth;
                            picsRcv.getLayoutParams().width = (int)(maxWidth * wh1);
                        } else {
                            picsRcv.getLayoutParams().height = (int)(maxWidth / wh1);
                            picsRcv.getLayoutParams().width = maxWidth;
                        }
                    } else {
                        // When the URL yields no positive width and height, the height wraps the
                        // content and the width stays at maxWidth.
                        picsRcv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        picsRcv.getLayoutParams().width = maxWidth;
                    }

                } else {
                    // With several pictures, the grid wraps its height and spans the full width.
                    picsRcv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    picsRcv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                }
            }
        }
    }


}
