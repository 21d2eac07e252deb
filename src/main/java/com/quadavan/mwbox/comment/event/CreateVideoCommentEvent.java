/*
 * Empty marker event with no payload.
 */
package com.quadavan.mwbox.comment.event;

public class CreateVideoCommentEvent {
}
