/*
 * Serializable wrapper holding a list of HeadInfo records.
 */
package com.quadavan.mwbox.banner.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HeaderListResponse implements Serializable {

    public ArrayList<HeadInfo> list;
}
