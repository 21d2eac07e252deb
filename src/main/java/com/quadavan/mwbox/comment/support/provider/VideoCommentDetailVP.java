/*
 * Renders one video comment in detail form. The base holder binds the shared fields, and a tail
 * layout inflated into tailFl adds an image grid. The reply list, title line, comment count and
 * like count stay hidden. Each bind rebuilds the grid's layout manager and adapter from the
 * comment's picture URLs. The item provider is chosen by picture count.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.remote.VideoComment;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class VideoCommentDetailVP extends BaseVideoCommentVP<VideoComment, VideoCommentDetailVP.ViewHolder> {

    @Override
    protected ViewHolder newInstance(View root) {
        return new ViewHolder(root);
    }

    class ViewHolder extends BaseVideoCommentVP.ViewHolder<VideoComment> {

        RecyclerView picsRcv;
        RecyclerView replysRcv;
        TextView title1Tv;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void initView() {
            super.initView();
            // The tail layout must be inflated into tailFl before the findView calls below,
            // because picsRcv, replysRcv and title1Tv are found inside it.
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.comment_layout_video_comment_tail, tailFl);
            picsRcv = (RecyclerView) findView(R.id.picsRcv);
            replysRcv = (RecyclerView) findView(R.id.replysRcv);
            title1Tv = (TextView) findView(R.id.title1Tv);
            picsRcv.setFocusableInTouchMode(false);
            picsRcv.setItemAnimator(null);
            picsRcv.setNestedScrollingEnabled(false);
            // Every picture cell gets 2.5dp on each side, so two neighbouring cells end up 5dp
            // apart.
            picsRcv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int p = UIUtils.dip2px(2.5f);
                    outRect.set(p, p, p, p);
                }
            });
            picsRcv.setOnClickListener(null);
            // This holder never fills the reply list, so it is hidden once here rather than on
            // each bind.
            replysRcv.setVisibility(View.GONE);
        }

        @Override
        public void toView(VideoComment data) {
            super.toView(data);
            setPics(data);
            // Count and like views are made INVISIBLE rather than GONE, so they still take up
            // their space in the layout.
            commentCntTxt.setVisibility(View.INVISIBLE);
            zanTxt.setVisibility(View.INVISIBLE);
            title1Tv.setVisibility(View.GONE);

        }

        void setPics(VideoComment data) {
            // A null extend and a null or empty pics list are handled the same way: the adapter is
            // cleared and the grid is hidden.
            List<String> pics = data.extend != null ? data.extend.pics : null;
            if (CollectionUtils.isEmpty(pics)) {
                picsRcv.setAdapter(null);
                picsRcv.setVisibility(View.GONE);
            } else {
                picsRcv.setVisibility(View.VISIBLE);
                int spanCount = 3;
                // The number of columns is the picture count capped at 3. For example, 2 pictures
                // give 2 columns, and 5 pictures give 3 columns over two rows.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(itemView.getContext(), pics.size() < spanCount ? pics.size() :spanCount);
                picsRcv.setLayoutManager(gridLayoutManager);

                List<MutilPic> items = new ArrayList<MutilPic>();
                for (int i = 0; i < pics.size(); i++) {
                    MutilPic mutilPic = new MutilPic(pics, i);
                    items.add(mutilPic);
                }

                MultiTypeAdapter adapter = new MultiTypeAdapter(items);
                AbsItemViewProvider itemViewProvider;
                // Exactly one picture uses SinglePicVP; two or more use MutilPicVP.
                if (pics.size() == 1) {
                    itemViewProvider = new SinglePicVP();
                } else {
                    itemViewProvider = new MutilPicVP();
                }
                adapter.register(MutilPic.class, itemViewProvider);
                picsRcv.setAdapter(adapter);
                // Whatever the picture count, the grid here wraps its height and spans the full
                // width.
                picsRcv.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                picsRcv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }
}
