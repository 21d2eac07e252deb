/*
 * Reports the maps list of MapInAlbumResponse entries as the items that TimelineResponse.getItems
 * asks for.
 */
package com.quadavan.mwbox.map.response;

import com.quadavan.library.net.response.TimelineResponse;

import java.util.ArrayList;
import java.util.List;

public class GetMapsInAlbumResponse extends TimelineResponse {

    public ArrayList<MapInAlbumResponse> maps;

    @Override
    public List getItems() {
        return maps;
    }
}
