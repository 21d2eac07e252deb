/*
 * Binds a thread row in a forum list. It reuses the author header holder and adds a title,
 * summary, image grid and forum name. The title is built from spans: an optional "[type]" prefix,
 * the subject colored by read state or by the thread's color, and leading icon spans picked from
 * the threadicon bits. The binder's flags are read at different times: isOpenAuthor and showFrom
 * when a holder is created, noPicMode on every bind. Tapping the row opens the thread's detail
 * screen by tid.
 */
package com.duowan.bbs.bbs.binder;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.PostDetailActivity_;
import com.duowan.bbs.bbs.bean.ForumThread;
import com.duowan.bbs.bbs.widget.ImageLayout;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.widget.AlignCenterImageSpan;

public class PostItemViewBinder extends BaseBinder<ForumThread, PostItemViewBinder.ViewHolder> {

   /**
    * Copied into each holder's isAuthorView when the holder is created, so later changes don't
    * reach existing holders.
    */
   public boolean isOpenAuthor = true;
   /**
    * Read on each bind. When true, it hides both the summary and the images.
    */
   public boolean noPicMode;
    /**
     * Sets fromText visibility when a holder is created. The forum name is filled in only while
     * this is true.
     */
    public boolean showFrom = false;

    @android.support.annotation.NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@android.support.annotation.NonNull LayoutInflater inflater, @android.support.annotation.NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.bbs_post_item, parent, false);
        return new ViewHolder(root);
    }


    /**
     * Non-static so the constructor and bindData can read the binder's flags.
     */
    class ViewHolder extends PostAuthorViewBinder.ViewHolder implements View.OnClickListener {

        TextView titleText;
        /**
         * Saved from the layout so each bind can restore the default color before applying a read
         * or custom color. This keeps a recycled row from showing a previous row's color.
         */
        ColorStateList titleColors;
        TextView contentText;
        TextView fromText;
        ImageLayout imageLayout;

        ViewHolder(View itemView) {
            super(itemView);

            isAuthorView = isOpenAuthor;

            titleText = f(R.id.titleText);
            titleColors = titleText.getTextColors();
            contentText = f(R.id.contentText);
            fromText = f(R.id.fromText);
            fromText.setVisibility(showFrom ? View.VISIBLE : View.GONE);
            imageLayout = f(R.id.imageLayout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindData(ForumThread data) {
            super.bindData(data);
            // Reset first, because both branches below may change the color.
            titleText.setTextColor(titleColors);

            if (!TextUtils.isEmpty(data.type_name)) {
                // For type_name "News" and subject "Hi" the text is "[News] Hi". typeText covers 0
                // to 6, and the subject span covers 7 to 9, counted back from the end so the space
                // is skipped.
                String typeText = String.format("[%s]", data.type_name);
                SpannableStringBuilder builder = new SpannableStringBuilder(typeText + " " + data.subject);
                builder.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorC)), 0, typeText.length(),
                        256);
                // Read state takes precedence over the thread's own color.
                if (data.readed) {
                    builder.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.color9)),
                            builder.length() - data.subject.length(), builder.length(),
                            256);
                } else if (!TextUtils.isEmpty(data.color)) {
                    // data.color must be in a format Color.parseColor accepts, or parseColor
                    // throws.
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor(data.color)),
                            builder.length() - data.subject.length(), builder.length(),
                            256);
                }

                titleText.setText(generateTitle(new SpannableStringBuilder(builder), data.threadicon));
            } else {
                // With no type, the color is set on the whole TextView instead of through a span.
                if (data.readed) {
                    titleText.setTextColor(itemView.getResources().getColor(R.color.color9));
                } else if (!TextUtils.isEmpty(data.color)) {
                    titleText.setTextColor(Color.parseColor(data.color));
                }

                titleText.setText(generateTitle(new SpannableStringBuilder(data.subject), data.threadicon));
            }

            if (noPicMode) {
                contentText.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(data.summary)) {
                    contentText.setVisibility(View.GONE);
                } else {
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(data.summary);
                }

                if (data.imagelist == null || data.imagelist.isEmpty()) {
                    imageLayout.setVisibility(View.GONE);
                } else {
                    imageLayout.setVisibility(View.VISIBLE);
                    // Passes imagecount along with the list.
                    imageLayout.setData(data.imagelist, data.imagecount);
                }
            }

            if(showFrom){
                fromText.setText(data.forumname);
            }
        }

        @Override
        public void onClick(View v) {
            // Opens the detail screen for the bound thread's tid.
            PostDetailActivity_.intent(v.getContext()).tid(data.tid).start();
        }

        /**
         * Adds an icon span for each set bit of threadicon, up to four, in the fixed order 1, 2,
         * 4, 8, then appends the title. Each icon is one space carrying an image span, followed by
         * two plain spaces. For example, threadicon 5 gives the icons for bits 1 and 4 before the
         * title, and 0 returns only the title.
         */
        private Spannable generateTitle(SpannableStringBuilder title, int threadicon) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if ((threadicon & 1) != 0) {
                int start = ssb.length();
                ssb.append(" ");
                // EXCLUSIVE_EXCLUSIVE stops the image span from spreading over the spaces appended
                // right after it.
                ssb.setSpan(new AlignCenterImageSpan(itemView.getContext(), R.mipmap.ico_zding), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append("  ");
            }

            if ((threadicon & 2) != 0) {
                int start = ssb.length();
                ssb.append(" ");
                ssb.setSpan(new AlignCenterImageSpan(itemView.getContext(), R.mipmap.ico_hot), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append("  ");
            }

            if ((threadicon & 4) != 0) {
                int start = ssb.length();
                ssb.append(" ");
                ssb.setSpan(new AlignCenterImageSpan(itemView.getContext(), R.mipmap.ico_jiang), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append("  ");
            }
            if ((threadicon & 8) != 0) {
                int start = ssb.length();
                ssb.append(" ");
                ssb.setSpan(new AlignCenterImageSpan(itemView.getContext(), R.mipmap.ico_jing), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append("  ");
            }
            ssb.append(title);
            return ssb;
        }
    }
}
