/*
 * Binds a video comment row. Below the base comment views it adds a picture grid, a short list of
 * replies ending in a "more" entry, and the title and cover of the source video. initView inflates
 * the film tail into tailFl, configures both nested lists and sets a row click that opens the
 * comment's detail screen. toView then runs setPics and setReplys and fills in the video title and
 * cover. Replies use VideoCommentReplyVP and the trailing count entry uses VideoCommentReplyMoreVP
 * in a vertical list, while pictures follow the same single-or-grid sizing as the note list rows.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.library.util.UrlStringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.local.ReplyMore;
import com.quadavan.mwbox.comment.db.remote.Comment;
import com.quadavan.mwbox.comment.db.remote.Reply;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class TaVideoCommentVP extends BaseTaVideoCommentVP<VideoComment, TaVideoCommentVP.ViewHolder> {

    @Override
    protected TaVideoCommentVP.ViewHolder newInstance(View view) {
        return new TaVideoCommentVP.ViewHolder(view);
    }

    class ViewHolder extends BaseTaVideoCommentVP.ViewHolder<VideoComment> {


        public ViewHolder(View itemView) {
            super(itemView);
        }

        RecyclerView picsRcv;
        RecyclerView replysRcv;
        TextView videoTxt;
        SimpleDraweeView videoSdv;
        LinearLayout fromVideoLl;

        @Override
        public void initView() {
            super.initView();
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.comment_layout_ta_film_tail, tailFl);
            // These lookups follow the tail inflation so they can reach views that come from the
            // film tail layout.
            picsRcv = findView(R.id.picsRcv);
            replysRcv = findView(R.id.replysRcv);
            videoTxt = findView(R.id.videoTxt);
            videoSdv = findView(R.id.videoSdv);
            fromVideoLl = findView(R.id.fromVideoLl);
            picsRcv.setFocusableInTouchMode(false);
            picsRcv.setItemAnimator(null);
            picsRcv.setNestedScrollingEnabled(false);
            // Every picture cell gets 2.5dp on each side, leaving 5dp between neighbours.
            picsRcv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int margin = UIUtils.dip2px(2.5f);
                    outRect.set(margin, margin, margin, margin);
                }
            });
            picsRcv.setOnClickListener(null);
            // The replies list gets its vertical LinearLayoutManager once, here; only its adapter
            // changes per bind, whereas the picture grid gets a new GridLayoutManager each time.
            replysRcv.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            replysRcv.setFocusableInTouchMode(false);
            replysRcv.setItemAnimator(null);
            replysRcv.setNestedScrollingEnabled(false);
            replysRcv.setOnClickListener(null);
            // Setting the row click once works because it reads itemValue at tap time. The cast
            // means the bound VideoComment has to be a Comment, and its _type is passed along with
            // it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentApi.getInstance().toVideoCommentDetail(v.getContext(), (Comment) itemValue, itemValue._type);
                }
            });
        }

        @Override
        public void toView(VideoComment data) {
            super.toView(data);
            setPics(data);
            setReplys(data);
            // String.valueOf turns a null articleName into the text "null" instead of throwing.
            videoTxt.setText(String.valueOf(data.articleName));
            videoSdv.setImageURI(data.articleCover);
            fromVideoLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        /**
         * Each reply that is shown gets _commentId set to this comment's id, which changes the
         * Reply objects held in data.replies.
         */
        void setReplys(VideoComment data) {
            if (CollectionUtils.isEmpty(data.replies)) {
                replysRcv.setVisibility(View.GONE);
            } else {
                replysRcv.setVisibility(View.VISIBLE);
                // show at most three replies, then a "more" entry for the rest
                int length = data.replies.size() > 3 ? 3 : data.replies.size();
                List<Object> values = new ArrayList<>();
                for (int i = 0; i < length; i++) {
                    Reply reply = data.replies.get(i);
                    reply._commentId = data.id;
                    values.add(reply);
                }
                // The more entry appears only when the total replyCount exceeds the replies shown.
                // For example, 5 loaded replies with replyCount 12 show 3 replies and a more entry
                // with cnt 9, while 2 loaded with replyCount 2 show just those two.
                if (length < itemValue.replyCount) {
                    ReplyMore more = new ReplyMore();
                    more.id = itemValue.id;
                    more.cnt = itemValue.replyCount - length;
                    more._comment = data;
                    values.add(more);
                }
                // A new adapter is built on every bind, with one provider registered for each
                // entry type it can hold.
                MultiTypeAdapter adapter = new MultiTypeAdapter(values);
                adapter.register(Reply.class, new VideoCommentReplyVP());
                adapter.register(ReplyMore.class, new VideoCommentReplyMoreVP());
                replysRcv.setAdapter(adapter);
            }
        }

        void setPics(VideoComment data) {
            List<String> pics = null;
            if (data.extend != null) {
                pics = data.extend.pics;
            }
            // Empty pictures clear the adapter as well as hiding the grid, so a reused holder does
            // not keep an earlier comment's images.
            if (CollectionUtils.isEmpty(pics)) {
                picsRcv.setAdapter(null);
                picsRcv.setVisibility(View.GONE);
            } else {
                picsRcv.setVisibility(View.VISIBLE);
                // One picture gets a single column; any other count uses three.
                GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(), pics.size() == 1 ? 1 : 3);
                picsRcv.setLayoutManager(layoutManager);
                List<MutilPic> values = new ArrayList<>();
                for (int i = 0; i < pics.size(); i++) {
                    values.add(new MutilPic(pics, i));
                }
                MultiTypeAdapter adapter = new MultiTypeAdapter(values);
                AbsItemViewProvider provider = pics.size() == 1 ? new SinglePicVP() : new MutilPicVP();
                adapter.register(MutilPic.class, provider);
                picsRcv.setAdapter(adapter);
                if (pics.size() == 1) {
                    // maxLength is 0.67 of the screen width minus 50dp; on a 1080px, 3x-density
                    // screen that is (1080 - 150) * 0.67 = 623.
                    int maxLength = (int) ((UIUtils.screenWidth - UIUtils.dip2px(50)) * 0.67f);
                    String url = pics.get(0);
                    int[] size = UrlStringUtils.getSizeByURL(url);
                    // A 720x1280 picture gives ratio 0.5625, so the grid is 623 high by 350 wide.
                    // A 1600x900 picture gives about 1.78, so 350 high by 623 wide. Both values
                    // must be positive before dividing.
                    if (size[0] > 0 && size[1] > 0) {
                        float ratio = (float) size[0] / (float) size[1];
                        if (ratio < 1) {
                            picsRcv.getLayoutParams().height = maxLength;
                            picsRcv.getLayoutParams().width = (int) (maxLength * ratio);
                        } else {
                            picsRcv.getLayoutParams().height = (int) (maxLength / ratio);
                            picsRcv.getLayoutParams().width = maxLength;
                        }
                    } else {
                        // Without known dimensions, the width is bounded by maxLength and the
                        // height wraps its content.
                        picsRcv.getLayoutParams().height = -2;
                        picsRcv.getLayoutParams().width = maxLength;
                    }
                } else {
                    // Several pictures take the full width and wrap their height. Every branch
                    // writes both dimensions, so a reused holder never keeps an old single-picture
                    // size.
                    picsRcv.getLayoutParams().height = -2;
                    picsRcv.getLayoutParams().width = -1;
                }
            }
        }

    }

}
