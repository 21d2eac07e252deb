/*
 * Empty marker item that a list maps to the previous-page row.
 */
package com.duowan.bbs.bbs.binder;

public class LoadPre {
}
