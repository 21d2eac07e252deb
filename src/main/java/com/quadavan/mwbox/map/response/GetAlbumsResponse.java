package com.quadavan.mwbox.map.response;

import com.quadavan.library.net.response.TimelineResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the albums list of HotAlbumItem as the items that TimelineResponse.getItems asks for.
 */
public class GetAlbumsResponse extends TimelineResponse {
    public ArrayList<HotAlbumItem> albums;

    @Override
    public List getItems() {
        return albums;
    }
}
