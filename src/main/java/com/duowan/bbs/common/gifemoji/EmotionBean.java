/*
 * Pairs an emoticon code as written in post text with the asset URI of its GIF.
 */
package com.duowan.bbs.common.gifemoji;

/**
 * Description：emoji实体,
 */
public class EmotionBean {
    public String text;
    public String gif;
    public EmotionBean(String text,String gif){
        this.text = text;
        this.gif = gif;
    }
}
