package com.quadavan.mwbox.user.event;

/**
 * 更新mini号
 */

public class UpdateMiniEvent {
    // true为更新性别
    public boolean isGender;
}
