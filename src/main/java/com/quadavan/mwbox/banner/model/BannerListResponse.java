/*
 * Serializable wrapper holding a list of BannerInfo records.
 */
package com.quadavan.mwbox.banner.model;

import java.io.Serializable;
import java.util.ArrayList;

/**轮播图的信息*/
public class BannerListResponse implements Serializable {
    public ArrayList<BannerInfo> list;
}
