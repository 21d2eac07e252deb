/*
 * Groups image paths under a folder name, with equality decided by that name alone, ignoring case.
 */
package com.quadavan.mwbox.gallery;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 图片选择，用于相册文件夹分类的实体类，只涉及到根据图片的
 * 文件夹进行分类，没有过多的属性
 */
public class FolderItem {
	
	/** 文件夹 **/
	public String dirName;
	/** 文件夹下面的所有图片的路径 **/
	public ArrayList<String> paths = new ArrayList<String>();
	
	/**
	 * 重写父类equals方法，根据文件夹的名称是否相同以判断
	 * Item是否相同
	 * 
	 */
	@Override
	public boolean equals(Object o) {
		boolean flag = false;
		if(o != null && o instanceof FolderItem){
			FolderItem item = (FolderItem)o;
			// An item whose dirName is null or empty never compares equal to anything, not even to
			// itself.
			if(!TextUtils.isEmpty(item.dirName) && item.dirName.equalsIgnoreCase(dirName)){
				flag = true;
			}
		}
		return flag;
	}
}
