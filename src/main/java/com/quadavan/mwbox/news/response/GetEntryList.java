/*
 * Response holding titled groups, each with a list of entries that carry a title and two integer
 * ids.
 */
package com.quadavan.mwbox.news.response;

import com.quadavan.library.BaseEntity;

import java.util.ArrayList;

public class GetEntryList extends BaseEntity {

    public ArrayList<EntryInfo> list;


    public class EntryInfo{
        public ArrayList<EntryInfoData> entryInfos;
        public String  title;
    }

    public class EntryInfoData{
        public String title;
        public int bid;
        public int eId;

    }
}
