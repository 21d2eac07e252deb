/*
 * Empty event type that carries no data.
 */
package com.duowan.bbs.tool.event;

public class UpdateToolEvent {
}
