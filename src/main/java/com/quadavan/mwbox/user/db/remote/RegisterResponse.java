/*
 * Serializable registration result: member uid and username plus the auth and saltkey strings.
 */
package com.quadavan.mwbox.user.db.remote;

import java.io.Serializable;

public class RegisterResponse implements Serializable{
    public int memberUid;

    public String auth;

    public String saltkey;

    public String memberUsername;
}
