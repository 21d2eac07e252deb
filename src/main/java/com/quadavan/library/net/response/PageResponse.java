/*
 * Page-number pagination: hasMore compares remaining records with the page size, e.g. 45 total,
 * first 20, size 20 gives 25 > 20, so more.
 */
package com.quadavan.library.net.response;

import java.io.Serializable;

public abstract class PageResponse implements Serializable, ResponseItems {

    public PageResponse(){
        page = new Page();
    }

    public Page page;

    public int getCount(){
        return 0;
    }

    @Override
    public boolean hasMore() {
        return page.totalRecords - page.firstResult > page.maxResults;
    }

    @Override
    public String getMorePage() {
        return page != null ? String.valueOf(page.currentPage + 1) : null;
    }
}
