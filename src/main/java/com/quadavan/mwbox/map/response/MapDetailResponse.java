/*
 * Wraps a single MapResponse in the map field on top of BaseEntity.
 */
package com.quadavan.mwbox.map.response;

import com.quadavan.library.BaseEntity;

public class MapDetailResponse extends BaseEntity {

    public MapResponse map;

}
