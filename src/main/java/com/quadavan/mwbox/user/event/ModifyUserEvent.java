/*
 * Event carrying a single flag, isFirstUser, for subscribers that react to user info changes.
 */
package com.quadavan.mwbox.user.event;

/**
 * 修改用户信息
 */

public class ModifyUserEvent {
    public boolean isFirstUser;
}
