/*
 * Empty marker item that a list maps to the top loading row.
 */
package com.duowan.bbs.bbs.binder;

public class LoadMoreFromTop {
}
