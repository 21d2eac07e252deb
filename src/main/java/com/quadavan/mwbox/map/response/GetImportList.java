/*
 * Wraps one list of ImportJson1 records as ResponseItems. hasMore always returns false, so no
 * further page is ever requested after the first response.
 */
package com.quadavan.mwbox.map.response;

import com.quadavan.library.BaseEntity;
import com.quadavan.library.net.response.ResponseItems;

import java.util.List;

public class GetImportList extends BaseEntity implements ResponseItems {
    public List<ImportJson1> list;

    @Override
    public List getItems() {
        return list;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public String getMorePage() {
        return null;
    }
}
