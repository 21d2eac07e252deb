package com.duowan.social;

/**
 * 交给分享面板的分享对象，作为 Serializable extra 传递。
 */
public class ShareBase extends ShareObject {
    private static final long serialVersionUID = 1L;

    /**
     * 大于 0 时跳过面板直接分享：1 微信好友，2 QQ，3 新浪微博，4 微信朋友圈，5 QQ空间。
     */
    public int socialType;
    public ShareType shareType = ShareType.Normal;
    // 1 表示已收藏 / 已点赞
    public int isFavorite;
    public int isLiked;
    // 调用方的标记，分享成功时随 ShareEvent 带回
    public String trace;
    // cover 下载到本地后的路径，由分享面板填写
    public String _localImage;
}
