package com.quadavan.mwbox.user.db.remote;

import java.io.Serializable;

/**
 * Serializable holder for a numeric invite code and an int flag named isAdded.
 */
public class InviteCode implements Serializable {
    public long inviteCode;
    public int isAdded;
}
