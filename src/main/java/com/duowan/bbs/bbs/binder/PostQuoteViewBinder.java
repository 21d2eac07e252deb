/*
 * Shows a quoted block in a post without inflating any layout. onCreateViewHolder builds a
 * QuoteLayout in code, and the holder passes each PostQuote straight to it.
 */
package com.duowan.bbs.bbs.binder;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.bbs.bbs.widget.QuoteLayout;
import com.duowan.bbs.common.base.BaseBinder;
import com.quadavan.library.util.UIUtils;

public class PostQuoteViewBinder extends BaseBinder<PostQuote, PostQuoteViewBinder.ViewHolder> {


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        QuoteLayout quoteLayout = new QuoteLayout(parent.getContext());
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.topMargin = UIUtils.dip2px(16);
        quoteLayout.setLayoutParams(params);
        return new ViewHolder(quoteLayout);
    }

    static class ViewHolder extends BaseBinder.ViewHolder<PostQuote> {

        QuoteLayout quoteLayout;

        ViewHolder(View itemView) {
            super(itemView);
            // The cast depends on onCreateViewHolder passing a QuoteLayout as the item view.
            quoteLayout = (QuoteLayout) itemView;
        }

        public void bindData(PostQuote data) {
            super.bindData(data);
            quoteLayout.setData(data);
        }
    }
}
