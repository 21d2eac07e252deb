package com.duowan.bbs.user.event;

/**
 * 资料修改事件
 */
public class ModifyUserEvent {
}
