/*
 * Binds a note as a detail-style row. On top of the base note row it hides the comment count and
 * zanTxt views, shows a source line when the note names a film comment title, and fills a nested
 * grid with the note's pictures. initView prepares the tail views that toView later fills, and
 * toView finishes by calling setPics. No resId override appears here, so the row layout comes from
 * BaseNoteVP.
 */
package com.quadavan.mwbox.comment.support.provider;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.quadavan.library.util.CollectionUtils;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.remote.Note;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class NoteDetailVP extends BaseNoteVP<Note, NoteDetailVP.ViewHolder> {

    @Override
    protected NoteDetailVP.ViewHolder newInstance(View view) {
        return new NoteDetailVP.ViewHolder(view);
    }

    class ViewHolder extends BaseNoteVP.ViewHolder<Note> {


        public ViewHolder(View itemView) {
            super(itemView);
        }

        RecyclerView picsRcv;
        TextView fromTxt;

        @Override
        public void initView() {
            super.initView();
            // Inflating the tail layout into tailFl comes before the findView calls so that they
            // can reach the picture grid and source label that this layout adds.
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.comment_layout_note_tail, tailFl);
            picsRcv = findView(R.id.picsRcv);
            fromTxt = findView(R.id.fromTxt);
            // The nested grid is made non-focusable, unanimated and non-nested-scrolling so it
            // stays a fixed part of the row instead of scrolling or taking focus on its own.
            picsRcv.setFocusableInTouchMode(false);
            picsRcv.setItemAnimator(null);
            picsRcv.setNestedScrollingEnabled(false);
            picsRcv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Each cell gets 2.5dp on every side, so two neighbouring cells end up 5dp
                    // apart.
                    int margin = UIUtils.dip2px(2.5f);
                    outRect.set(margin, margin, margin, margin);
                }
            });
        }

        @Override
        public void toView(Note data) {
            super.toView(data);
            commentCntTxt.setVisibility(View.GONE);
            zanTxt.setVisibility(View.GONE);
            // Both branches set the visibility because holders are reused; without the GONE
            // branch, a row could keep a previous note's source line.
            if (data.filmCommentInfo != null && !TextUtils.isEmpty(data.filmCommentInfo.title)) {
                fromTxt.setVisibility(View.VISIBLE);
                fromTxt.setText("来自：" + data.filmCommentInfo.title);
                fromTxt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                fromTxt.setVisibility(View.GONE);
            }
            setPics(data);
        }

        /**
         * Missing or empty pics clear the adapter as well as hiding the grid, so a reused holder
         * drops the previous note's pictures.
         */
        void setPics(Note data) {
            List<String> pics = null;
            if (data.extend != null) {
                pics = data.extend.pics;
            }
            if (CollectionUtils.isEmpty(pics)) {
                picsRcv.setAdapter(null);
                picsRcv.setVisibility(View.GONE);
            } else {
                picsRcv.setVisibility(View.VISIBLE);
                // The column count is the picture count capped at three: 2 pictures give 2
                // columns, and 5 pictures give 3 columns over 2 rows.
                int spanCount = 3;
                GridLayoutManager layoutManager = new GridLayoutManager(itemView.getContext(),
                        pics.size() < spanCount ? pics.size() : spanCount);
                picsRcv.setLayoutManager(layoutManager);
                // Each entry gets the whole list plus its own index.
                List<MutilPic> values = new ArrayList<>();
                for (int i = 0; i < pics.size(); i++) {
                    values.add(new MutilPic(pics, i));
                }
                MultiTypeAdapter adapter = new MultiTypeAdapter(values);
                // A single picture uses SinglePicVP, which sizes itself from its URL; two or more
                // use MutilPicVP.
                AbsItemViewProvider provider = pics.size() == 1 ? new SinglePicVP() : new MutilPicVP();
                adapter.register(MutilPic.class, provider);
                picsRcv.setAdapter(adapter);
                // -2 is WRAP_CONTENT and -1 is MATCH_PARENT, so here the grid always spans the row
                // width, with none of the single-picture sizing the list rows do.
                picsRcv.getLayoutParams().height = -2;
                picsRcv.getLayoutParams().width = -1;
            }
        }

    }


}
