/*
 * Lets list code read the items and next-page state of any page type the same way.
 */
package com.quadavan.library.net.response;

import java.util.List;

/**
 * 一页列表数据。getMorePage 是下一页的分页标记，列表加载更多时原样传回 onLoadData。
 */
public interface ResponseItems {

    List getItems();

    boolean hasMore();

    String getMorePage();
}
