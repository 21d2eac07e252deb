/*
 * Holds a list of HotAlbumItem entries on top of BaseEntity.
 */
package com.quadavan.mwbox.map.response;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

public class HotAlbumResponse extends BaseEntity {
    public ArrayList<HotAlbumItem> list;
}
