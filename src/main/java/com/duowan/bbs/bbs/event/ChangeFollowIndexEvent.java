/*
 * Carries no data; the type of an instance is the whole signal.
 */
package com.duowan.bbs.bbs.event;

public class ChangeFollowIndexEvent {
}
