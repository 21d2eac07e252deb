/*
 * Plain serializable holder of four paging counters taken from the server's response.
 */
package com.quadavan.library.net.response;

import java.io.Serializable;

/**
 * PageResponse 的分页信息，字段名与服务端返回一致。
 */
public class Page implements Serializable {
    public int currentPage;
    public int firstResult;
    public int maxResults;
    public int totalRecords;
}
