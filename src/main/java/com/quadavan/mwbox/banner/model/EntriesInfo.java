/*
 * One entry record with an icon, title and url, where type chooses how the url is handled.
 */
package com.quadavan.mwbox.banner.model;

import com.quadavan.library.BaseEntity;

public class EntriesInfo extends BaseEntity {

	public int bid;
	public String icon;
	/**	desc 0原生，1html */
	public int type;
	public String url;
	public String title;
	public int sn;
}
