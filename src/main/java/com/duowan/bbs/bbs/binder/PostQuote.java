/*
 * Holds quoted text that PostQuoteViewBinder passes to a QuoteLayout.
 */
package com.duowan.bbs.bbs.binder;

public class PostQuote {

    public String text;

    public PostQuote(String text){
        this.text = text;
    }
}
