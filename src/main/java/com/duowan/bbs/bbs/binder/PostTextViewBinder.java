/*
 * Shows a rich text block of a post. The binder passes the text size, long-press listener and
 * gallery flag to each holder when it creates it. On bind the holder sets the prepared span
 * builder and registers itself for long presses. Unless noOpenVideo is set, it also converts emoji
 * codes to GIF spans and makes links tappable.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.PostText;
import com.duowan.bbs.common.base.BaseBinder;
import com.duowan.bbs.common.gifemoji.EmotionUtils;

public class PostTextViewBinder extends BaseBinder<PostText, PostTextViewBinder.ViewHolder> {

    private int textSizeDp;
    public boolean noOpenVideo;

    public PostTextViewBinder(int textSizeDp) {
        this.textSizeDp = textSizeDp;
    }

    /**
     * Holders copy this when they are created, so set it before any holders exist.
     */
    private LongClickListener longClickListener;

    public void setLongClickListener(LongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.post_detail_text, parent, false);
        return new ViewHolder(root, textSizeDp, longClickListener,noOpenVideo);
    }

    public interface LongClickListener {
        void onLongClick();
    }

    public static class ViewHolder extends BaseBinder.ViewHolder<PostText> implements View.OnLongClickListener {

        TextView textView;

        private LongClickListener longClickListener;
        private boolean noOpenVideo;

        ViewHolder(View itemView, int textSizeDp, LongClickListener longClickListener,boolean noOpenVideo) {
            super(itemView);
            this.longClickListener = longClickListener;
            this.noOpenVideo = noOpenVideo;
            textView = (TextView) itemView;
            // A value of 0 or less keeps the text size from the layout.
            if (textSizeDp > 0)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        }

        public void bindData(PostText data) {
            super.bindData(data);
            textView.setText(data.builder);
            textView.setOnLongClickListener(this);
            // Runs after setText because the converter is given the TextView itself.
            if (!noOpenVideo) {
                EmotionUtils.convertNormalStringToGifSpannableString(textView);
                // LinkMovementMethod makes clickable spans respond to taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        @Override
        public boolean onLongClick(View v) {

            // Consumes the long press only when a listener is set; otherwise it returns false and
            // default handling continues.
            if (longClickListener != null) {
                longClickListener.onLongClick();
                return true;
            }
            return false;
        }
    }
}
