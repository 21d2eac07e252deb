/*
 * Groups the banner list with two HeadInfo lists, one named head and one named foot.
 */
package com.quadavan.mwbox.banner.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BannerModel implements Serializable {
    public ArrayList<BannerInfo> banner;
    public ArrayList<HeadInfo> head;
    public ArrayList<HeadInfo> foot;
}
