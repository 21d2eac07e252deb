/*
 * Backs the folder picker list. Each row shows the folder's first image as a thumbnail, plus its
 * name and image count. The row at selectPosition gets the selected background. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.quadavan.mwbox.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;

import java.util.ArrayList;

/**
 *
 *@Description:选择文件夹列表选中样式
 */
public class BoxFolderSelectAdapter extends BaseAdapter {

	private ArrayList<FolderItem> folderItems;
	private LayoutInflater inflater;
	/**
	 * Public so a caller can move the highlight; the new state shows only once the rows are
	 * redrawn, for example after notifyDataSetChanged.
	 */
	public int selectPosition;
	private Context context;
	
	public BoxFolderSelectAdapter(Context context ,ArrayList<FolderItem> folderItems,int selectPosition){
		this.folderItems = folderItems;
		this.inflater = LayoutInflater.from(context);
		this.selectPosition = selectPosition;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return folderItems == null ? 0 : folderItems.size();
	}

	@Override
	public Object getItem(int position) {
		return folderItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderItem folderItem = folderItems.get(position);
		ViewHolder viewHolder;
		// Inflate and look up child views only for a new row; a recycled row reuses the holder
		// saved in its tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.box_pop_photo_folder_select_item, null);
			viewHolder.photoIv = (SimpleDraweeView) convertView.findViewById(R.id.pop_select_iv);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.pop_select_tv);
			viewHolder.selectRl = (RelativeLayout) convertView.findViewById(R.id.pop_select_rl);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set a color because a recycled row may still carry the selected background
		// from another position.
		if(selectPosition == position){
			viewHolder.selectRl.setBackgroundColor(context.getResources().getColor(R.color.box_edit_video_list_selected));
		}else{
			viewHolder.selectRl.setBackgroundColor(context.getResources().getColor(R.color.box_edit_video_list_normal));
		}
		
		// Shows dirName followed by the path count, e.g. a dirName of DCIM with 12 paths reads
		// "DCIM 12张".
		viewHolder.nameTv.setText(folderItem.dirName + " " + folderItem.paths.size() + "张");
		viewHolder.photoIv.setImageURI(folderItem.paths.size() > 0 ? Uri.parse("file://" + folderItem.paths.get(0)) : null,
				viewHolder.photoIv);
		return convertView;
	}
	class ViewHolder{
		SimpleDraweeView photoIv;
		TextView nameTv;
		RelativeLayout selectRl;
	}

}
