/*
 * Event carrying a Reply together with an int position.
 */
package com.quadavan.mwbox.comment.event;

import com.quadavan.mwbox.comment.db.remote.Reply;

public class AddReplyEvent {

    public Reply reply;
    public int postion;
}
