package com.quadavan.mwbox.user.event;

/**
 * 消息状态变更
 */

public class MessageStatusEvent {
}
