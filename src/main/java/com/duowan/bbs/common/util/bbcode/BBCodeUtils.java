/*
 * Holds the link span used in post and message bodies. The span hands each click to a
 * caller-supplied listener, together with the link's visible text.
 */
package com.duowan.bbs.common.util.bbcode;

import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 帖子和消息正文里的链接。
 */
public class BBCodeUtils {

    public interface OnUrlClickListener {
        /**
         * @param url  链接地址
         * @param text 链接显示的文字
         */
        void onClick(String url, String text);
    }

    /**
     * 可点击的链接 span，点击交给 OnUrlClickListener 处理，不走系统默认的打开方式。
     * 颜色由调用方另加 ForegroundColorSpan 设置，这里不改颜色，也不加下划线。
     */
    public static class UrlSpan extends ClickableSpan {
        private final String url;
        private final OnUrlClickListener listener;

        public UrlSpan(String url, OnUrlClickListener listener) {
            this.url = url;
            this.listener = listener;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public void onClick(View widget) {
            if (listener == null) {
                return;
            }
            // The displayed text defaults to the url. It is replaced by the span's own range in
            // the TextView, so the listener sees the link's label whenever the span can be found.
            String text = url;
            if (widget instanceof TextView && ((TextView) widget).getText() instanceof Spanned) {
                Spanned spanned = (Spanned) ((TextView) widget).getText();
                int start = spanned.getSpanStart(this);
                int end = spanned.getSpanEnd(this);
                // getSpanStart returns -1 when this span is not attached to the text; in that case
                // the url is kept as the text.
                if (start >= 0 && end >= start) {
                    text = spanned.subSequence(start, end).toString();
                }
            }
            listener.onClick(url, text);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The text colour is left untouched here; only the underline that ClickableSpan draws
            // by default is removed.
            ds.setUnderlineText(false);
        }
    }
}
