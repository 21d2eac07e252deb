/*
 * Snapshot of the signed-in user's id, avatar and nickname, read from UserPrefs_.
 */
package com.quadavan.mwbox.user.db;

import com.quadavan.library.BaseApplication;
import com.quadavan.mwbox.user.prefs.UserPrefs_;

import java.io.Serializable;

public class UserVO implements Serializable {
    public String id;
    public String uid;
    public String head;
    public String nick;

    public static UserVO createUser(){
        UserVO user = new UserVO();
        UserPrefs_ mUserPrefs = new UserPrefs_(BaseApplication.app);
        // id and uid both hold the stored id as a string; with none stored, both are "0".
        user.id = user.uid = String.valueOf(mUserPrefs.id().getOr(0L));
        user.head = mUserPrefs.head().get();
        user.nick = mUserPrefs.nick().get();
        return user;
    }
}
