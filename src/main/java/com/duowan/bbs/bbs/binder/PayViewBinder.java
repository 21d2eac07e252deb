/*
 * Renders a paid-content row. The binder inflates the pay layout and gives each holder the click
 * listener passed to its constructor, and the holder attaches that listener to the pay label. On
 * each bind the holder builds the title text with the gold amount highlighted.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.bean.Pay;
import com.duowan.bbs.common.base.BaseBinder;

public class PayViewBinder extends BaseBinder<Pay, PayViewBinder.ViewHolder> {

    /**
     * Shared by every holder this binder creates. It is set only in the constructor.
     */
    private android.view.View.OnClickListener onClickListener;

    public PayViewBinder(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View root = inflater.inflate(R.layout.pay_item, parent, false);
        return new ViewHolder(root, onClickListener);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<Pay> {

        TextView titleTextView = f(R.id.titleTextView);
        TextView payTextView = f(R.id.payTextView);

        ViewHolder(View itemView, android.view.View.OnClickListener onClickListener) {
            super(itemView);
            payTextView.setOnClickListener(onClickListener);
        }

        public void bindData(Pay data) {
            super.bindData(data);
            // The text is a 9-character prefix, then the gold amount, then a 6-character suffix.
            String text = "本主题需向作者支付" + data.gold + "金钱才能浏览";
            // For gold 50 the text has 17 characters, so the span runs from 9 to 13 and colors
            // "50" plus the first two suffix characters.
            SpannableString spannable = new SpannableString(text);
            // Highlight from the end of the 9-character prefix up to the last 4 characters
            spannable.setSpan(new ForegroundColorSpan(itemView.getResources().getColor(R.color.colorB)),
                    9, text.length() - 4,
                    256);
            titleTextView.setText(spannable);
        }
    }
}
