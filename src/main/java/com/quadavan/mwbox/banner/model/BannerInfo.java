/*
 * One carousel banner record, extending BaseEntity, with its cover, title, an optional
 * HotAlbumItem and the url it jumps to.
 */
package com.quadavan.mwbox.banner.model;

import com.quadavan.library.BaseEntity;
import com.quadavan.mwbox.map.response.HotAlbumItem;

public class BannerInfo extends BaseEntity {
	public long bid;
	public int modelId;
	public String cover;
	public long createTime;
	public String title;
	public int bType;
	public int pos;
	public HotAlbumItem album;
	/** desc 跳转的URL*/
	public String url;
	public int sn;


}
