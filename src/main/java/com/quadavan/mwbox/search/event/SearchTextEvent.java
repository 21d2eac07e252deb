/*
 * Carries no fields; each receiving fragment rereads the keyword from SearchActivity itself.
 */
package com.quadavan.mwbox.search.event;

public class SearchTextEvent {

    // 搜索文字内容改变后, 通知相关的Fragment刷新数据
}
