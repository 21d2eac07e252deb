/*
 * Carries no state; it only declares a public no-argument constructor.
 */
package com.duowan.bbs.bbs.binder;

public class SelectedFriend {


    public SelectedFriend() {
    }
}
