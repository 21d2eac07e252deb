/*
 * Turns a text run and a semicolon-separated style string into a styled SpannableStringBuilder.
 * The first constructor wraps the text and calls setStyle over its whole length. setStyle parses
 * bold, size and color entries into one StyleClickable span. At draw time StyleClickable applies
 * those choices and falls back to a default color and to a size taken from the saved font-size
 * preference.
 */
package com.duowan.bbs.bbs.bean;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.quadavan.library.util.NumberUtils;
import com.quadavan.library.util.SharedPrefUtils;
import com.quadavan.library.util.StringUtils;

public class PostText {
    public SpannableStringBuilder builder;
    public String property;

    public PostText(String text, String property) {
        this.builder = new SpannableStringBuilder(text);
        this.property = property;
        setStyle(0 , text.length() , property);
    }

    /**
     * Wraps an existing builder without parsing, so property stays null and no span is added.
     */
    public PostText(SpannableStringBuilder builder) {
        this.builder = builder;
    }


    /**
     * An empty property adds no span. For example, "bold;size:14;color:#ff0000" gives bold=true,
     * size=14 and color "#ff0000", and a later entry of the same kind overwrites an earlier one.
     */
    public void setStyle(int stat , int end , String property){
        if(StringUtils.isEmpty(property)){
            return;
        }
        String[] pros = property.split(";");
        boolean bold = false;
        String[] sytleP;
        int size = 0;
        String color = "";
        for(int i = 0 ; i < pros.length ; i++){
            String p = pros[i];
            sytleP = p.split(":");
            // Matches only when the whole entry is exactly "bold".
            if(p.equals("bold")){
                bold = true;
            }
            if(sytleP[0].equals("size") && sytleP.length > 1){
                // The fallback 0 passed here means "no explicit size" to StyleClickable.
                size = NumberUtils.parseInt(sytleP[1], 0);
            }
            if(sytleP[0].equals("color") && sytleP.length > 1){
                color = sytleP[1];
            }
        }
        // stat and end are builder offsets, so the constructor's 0 to length covers the whole
        // text.
        builder.setSpan(new StyleClickable(bold,size,color),stat, end , Spanned.SPAN_COMPOSING);
    }

    public static class StyleClickable extends ClickableSpan {

        private boolean bold;
        private int size;
        private String color;
        public StyleClickable(boolean bold ,int size , String color){
            this.bold = bold;
            this.size = size;
            this.color = color;
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            //去掉下划线
            ds.setUnderlineText(false);

            if(!StringUtils.isEmpty(color)){
                // Color.parseColor throws IllegalArgumentException on an unrecognised string, so a
                // malformed color entry fails when drawing.
                ds.setColor(Color.parseColor(color));
            }else{
                ds.setColor(Color.parseColor("#524123"));
            }

            // 字号设置的序号换算成dp
            int textSize = SharedPrefUtils.get("bbs_font_size", 18);
            // A preference of 1 gives 15 and 2 gives 12, while any other value, including the
            // default 18, gives 18.
            switch (textSize){
                case 1:
                    textSize = 15;
                    break;
                case 2:
                    textSize = 12;
                    break;
                default:
                    textSize = 18;
                    break;
            }
            // Writes the preference size into the field, so later draws reuse it even if the
            // preference changes.
            if(size == 0){
                size = textSize;
            }
            // Multiplying by density turns dp into pixels; for example, 15 at density 2.0 gives 30
            // px.
            ds.setTextSize(size * ds.density);

            if(bold){
                ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }else{
                ds.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }

        @Override
        public void onClick(View widget) {

        }
    }
}
