/*
 * Wraps one picture string together with its selection flag and a selection-order value.
 */
package com.quadavan.mwbox.comment.db.local;

import com.quadavan.library.BaseEntity;

public class SelectPic extends BaseEntity{

	public SelectPic(String pic){
		this.pic = pic;
	}
	
	public String pic;
	
	public long _selectOrder;
	
	public boolean isSelected;
	
}
