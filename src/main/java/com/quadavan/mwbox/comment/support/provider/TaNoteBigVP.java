/*
 * Binds a note into a BaseTaNoteVP row that opens the note's detail screen when tapped. The flow
 * matches the list note row: initView inflates the note tail and configures the picture grid, and
 * toView fills the source line, calls setPics and sets the row click. The single-picture case is
 * bounded by 0.618 of the full screen width instead of a width reduced by a margin, so a lone
 * picture is drawn larger. No resId override appears here, so the layout comes from the base
 * provider.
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

public class TaNoteBigVP extends BaseTaNoteVP<Note, TaNoteBigVP.ViewHolder> {

    @Override
    protected TaNoteBigVP.ViewHolder newInstance(View view) {
        return new TaNoteBigVP.ViewHolder(view);
    }

    class ViewHolder extends BaseTaNoteVP.ViewHolder<Note> {


        public ViewHolder(View itemView) {
            super(itemView);
        }

        RecyclerView picsRcv;
        public TextView fromTxt;

        @Override
        public void initView() {
            // fastInit is called here instead of super.initView. tailFl is used straight after it,
            // so that call has to leave tailFl prepared.
            fastInit();
            LayoutInflater.from(itemView.getContext()).inflate(R.layout.comment_layout_note_tail, tailFl);
            picsRcv = findView(R.id.picsRcv);
            fromTxt = findView(R.id.fromTxt);
            picsRcv.setFocusableInTouchMode(false);
            picsRcv.setItemAnimator(null);
            picsRcv.setNestedScrollingEnabled(false);
            // Each cell gets 2.5dp on every side, so adjacent pictures sit 5dp apart.
            picsRcv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    int margin = UIUtils.dip2px(2.5f);
                    outRect.set(margin, margin, margin, margin);
                }
            });
        }

        @Override
        public void toView(Note data) {
            super.toView(data);
            // Visibility is set in both branches so a reused holder does not keep an earlier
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
            // A new listener is set on each bind. It reads itemValue at tap time to get the note
            // id.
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
            // Clearing the adapter along with hiding the grid stops a reused holder from keeping
            // old pictures.
            if (CollectionUtils.isEmpty(pics)) {
                picsRcv.setAdapter(null);
                picsRcv.setVisibility(View.GONE);
            } else {
                picsRcv.setVisibility(View.VISIBLE);
                // A single picture gets one column; every other count gets three.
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
                    // maxLength is 0.618 of the full screen width with no margin taken off, so a
                    // 1080px screen gives 667.
                    int maxLength = (int) (UIUtils.screenWidth * 0.618f);
                    String url = pics.get(0);
                    int[] size = UrlStringUtils.getSizeByURL(url);
                    if (size[0] > 0 && size[1] > 0) {
                        // A 600x900 picture gives ratio 0.667, so the grid is 667 high by 444
                        // wide. A 900x600 picture gives ratio 1.5, so 444 high by 667 wide.
                        float ratio = (float) size[0] / (float) size[1];
                        if (ratio < 1) {
                            picsRcv.getLayoutParams().height = maxLength;
                            picsRcv.getLayoutParams().width = (int) (maxLength * ratio);
                        } else {
                            picsRcv.getLayoutParams().height = (int) (maxLength / ratio);
                            picsRcv.getLayoutParams().width = maxLength;
                        }
                    } else {
                        // With unknown dimensions, the width is bounded by maxLength and the
                        // height wraps the content.
                        picsRcv.getLayoutParams().height = -2;
                        picsRcv.getLayoutParams().width = maxLength;
                    }
                } else {
                    // Several pictures take the full row width. Every branch writes both
                    // dimensions, so a recycled holder never keeps a previous size.
                    picsRcv.getLayoutParams().height = -2;
                    picsRcv.getLayoutParams().width = -1;
                }
            }
        }

    }


}
