/*
 * Shows the text of a quoted post inside a bordered, padded box, and hides the text view when
 * there is nothing to show.
 */
package com.duowan.bbs.bbs.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.bbs.binder.PostQuote;
import com.quadavan.library.util.UIUtils;

public class QuoteLayout extends RelativeLayout {
    private TextView quoteContent ;
    public QuoteLayout(Context context) {
        super(context);
        init();
    }

    public QuoteLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init(){
        // Inflates the quote layout as children of this view, so quoteContent can be found right
        // after; both constructors run this before setData can be used.
        inflate(getContext(), R.layout.post_detail_quote_layout,this);
        setBackgroundResource(R.drawable.quote_border);
        setPadding(UIUtils.dip2px(10),UIUtils.dip2px(16),
                UIUtils.dip2px(10),UIUtils.dip2px(16));
        quoteContent = (TextView)findViewById(R.id.quoteContent);
    }

    public void setData(PostQuote quote){
        if(TextUtils.isEmpty(quote.text)){
            quoteContent.setVisibility(GONE);
        }else{
            //忽略空白符后面有内容的
            String s = quote.text.replace(" ","");
            // Only plain spaces are removed for this test, so "   " is hidden while tabs or line
            // breaks count as content. The untouched original text, spaces included, is what gets
            // displayed.
            if(TextUtils.isEmpty(s)) {
                quoteContent.setVisibility(GONE);
            }else {
                quoteContent.setVisibility(VISIBLE);
                quoteContent.setText(quote.text);
            }
        }

    }
}
