/*
 * Adds title, subTitle and summary strings to all the fields inherited from MapResponse.
 */
package com.quadavan.mwbox.map.response;

public class MapInAlbumResponse extends MapResponse {

    public String title;
    public String subTitle;
    public String summary;

}
