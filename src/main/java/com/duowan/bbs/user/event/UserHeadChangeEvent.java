/*
 * An event type with no fields; it carries no data, only its class.
 */
package com.duowan.bbs.user.event;

public class UserHeadChangeEvent {
}
