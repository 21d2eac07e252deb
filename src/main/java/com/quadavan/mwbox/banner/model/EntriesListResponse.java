/*
 * Serializable wrapper holding a list of EntriesInfo records.
 */
package com.quadavan.mwbox.banner.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EntriesListResponse implements Serializable {
    public ArrayList<EntriesInfo> list;
}
