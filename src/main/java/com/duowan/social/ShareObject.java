/*
 * Serializable share payload holding title, description, link and cover, with a content-type enum;
 * ShareBase extends it.
 */
package com.duowan.social;

import java.io.Serializable;

/**
 * 分享内容：标题、描述、链接和封面图。
 */
public class ShareObject implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 分享的内容类型，分享面板按它决定显示收藏、点赞按钮。
     */
    public enum ShareType {
        Normal, MAP, NEWS, Video, INVITECODE
    }

    public String title;
    public String content;
    public String url;
    // 封面：http 地址或本地路径
    public String cover;
}
