/*
 * Binds a note as a list row that opens the note's detail screen when tapped. initView inflates
 * the bar tail into tailFl and configures the nested picture grid. toView fills the source line,
 * calls setPics and then sets the row click. setPics gives a single picture one column and a grid
 * sized to the picture's proportions; several pictures get three columns at full width, with
 * SinglePicVP or MutilPicVP registered to match.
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
import com.quadavan.library.util.UrlStringUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.CommentApi;
import com.quadavan.mwbox.comment.db.local.MutilPic;
import com.quadavan.mwbox.comment.db.remote.Note;
import com.quadavan.mwbox.common.base.AbsItemViewProvider;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class NoteVP extends BaseNoteVP<Note, NoteVP.ViewHolder> {

    @Override
    public int resId() {
        return R.layout.comment_item_ovum;
    }

    @Override
    protected NoteVP.ViewHolder newInstance(View view) {
        return new NoteVP.ViewHolder(view);
    }

    /**
     * Because this is a static nested class, it holds no reference to the enclosing provider.
     */
    static class ViewHolder extends BaseNoteVP.ViewHolder<Note> {


        public ViewHolder(View itemView) {
            super(itemView);
        }

        TextView fromTxt;

        RecyclerView picsRcv;

        @Override
        public void initView() {
            super.initView();
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.comment_layout_bar_tail, tailFl);
            // The lookups follow the tail inflation so they can find views that come from that
            // layout.
            fromTxt = findView(R.id.fromTxt);
            picsRcv = findView(R.id.picsRcv);
            picsRcv.setFocusableInTouchMode(false);
            picsRcv.setItemAnimator(null);
            picsRcv.setNestedScrollingEnabled(false);
            picsRcv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // 2.5dp on each side of every cell leaves 5dp between neighbouring pictures.
                    int margin = UIUtils.dip2px(2.5f);
                    outRect.set(margin, margin, margin, margin);
                }
            });
            picsRcv.setOnClickListener(null);
        }

        @Override
        public void toView(Note data) {
            super.toView(data);
            // Visibility is written in both branches so a reused holder never keeps the previous
            // note's source line.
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
            // The listener is replaced on each toView call. It reads itemValue when tapped rather
            // than capturing data, so it opens the note the holder holds at that moment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentApi.getInstance().toNoteDetail(v.getContext(), itemValue.id);
                }
            });
        }

        void setPics(Note data) {
            List<String> pics = null;
            if (data.extend != null) {
                pics = data.extend.pics;
            }
            // An empty picture list clears the adapter as well as hiding the grid, so stale
            // pictures from a reused holder are not kept.
            if (CollectionUtils.isEmpty(pics)) {
                picsRcv.setAdapter(null);
                picsRcv.setVisibility(View.GONE);
            } else {
                picsRcv.setVisibility(View.VISIBLE);
                // One picture gets a single column; any other count uses three, so 2 pictures
                // leave the third column empty.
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
                // Only the single-picture case resizes the grid itself, fitting the picture's
                // proportions inside a square whose side is maxLength.
                if (pics.size() == 1) {
                    // maxLength is 0.67 of the screen width minus 50dp. For example, a 1080px
                    // screen at 3x density gives (1080 - 150) * 0.67 = 623.
                    int maxLength = (int) ((UIUtils.screenWidth - UIUtils.dip2px(50)) * 0.67f);
                    String url = pics.get(0);
                    int[] size = UrlStringUtils.getSizeByURL(url);
                    // Both size values must be positive before a ratio is taken, which also keeps
                    // the division away from zero.
                    if (size[0] > 0 && size[1] > 0) {
                        float ratio = (float) size[0] / (float) size[1];
                        // Portrait pictures fill the height: 600x800 gives ratio 0.75, so the grid
                        // is 623 high by 467 wide. Landscape pictures fill the width: 800x400
                        // gives ratio 2, so 311 high by 623 wide.
                        if (ratio < 1) {
                            picsRcv.getLayoutParams().height = maxLength;
                            picsRcv.getLayoutParams().width = (int) (maxLength * ratio);
                        } else {
                            picsRcv.getLayoutParams().height = (int) (maxLength / ratio);
                            picsRcv.getLayoutParams().width = maxLength;
                        }
                    } else {
                        // Without known dimensions, the width is capped at maxLength and the
                        // height wraps its content.
                        picsRcv.getLayoutParams().height = -2;
                        picsRcv.getLayoutParams().width = maxLength;
                    }
                } else {
                    // Several pictures span the full row width and wrap their height. Every branch
                    // writes both dimensions, so a reused holder never keeps an earlier
                    // single-picture size.
                    picsRcv.getLayoutParams().height = -2;
                    picsRcv.getLayoutParams().width = -1;
                }
            }
        }

    }

}
