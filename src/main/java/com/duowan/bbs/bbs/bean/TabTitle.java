/*
 * Anything shown as a tab exposes a name and is Serializable.
 */
package com.duowan.bbs.bbs.bean;

import java.io.Serializable;

public interface TabTitle extends Serializable{
    String getName();
}
