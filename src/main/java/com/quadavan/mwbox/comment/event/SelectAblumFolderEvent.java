/*
 * Event carrying a folder dir string and a name. Only dir is set by the constructor, so name stays
 * null until assigned.
 */
package com.quadavan.mwbox.comment.event;

public class SelectAblumFolderEvent {
	public String dir;
	public String name;
	public SelectAblumFolderEvent(String dir){
		this.dir = dir;
	}
}
