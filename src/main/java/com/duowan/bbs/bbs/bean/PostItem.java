/*
 * Declares no fields or methods, so only the type itself distinguishes instances.
 */
package com.duowan.bbs.bbs.bean;

public class PostItem {
}
