/*
 * Drives a photo grid where each cell toggles the selection of one image path. While the folder
 * name equals the all-images title, position 0 is a camera cell. The adapter shares the caller's
 * paths list and inserts an empty string at its front for that cell. Selection lives in
 * selectPaths, which outlives folder changes. Selected cells are darkened and show a check mark.
 * New selections stop once selections plus hasNum reach maxNum.
 */
package com.quadavan.mwbox.gallery;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavan.library.util.BitmapUtil;
import com.quadavan.library.util.StringUtils;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class BoxPhotoMultSelectAdapter2 extends BaseAdapter {

	private final String ALL_PHOTO_NAME = "全部图片";
	/**
	 * Same list object the caller holds; the caller changes it and then calls
	 * notifyDataSetChanged.
	 */
	public ArrayList<String> paths;
	private LayoutInflater inflater;
	/**
	 * Keeps selected paths in tap order; that order is what the activity returns.
	 */
	public LinkedList<String> selectPaths = new LinkedList<>();
	public int maxNum;
	public Context context;
	public int hasNum;
	public TakeCameraListener onTakeCameraListener;
	/**
	 * Starts as the all-images title, so the constructor always inserts the camera placeholder.
	 */
	private String folderName = ALL_PHOTO_NAME;
	
	public BoxPhotoMultSelectAdapter2(Context context, ArrayList<String> paths , int maxNum , int hasNum,TakeCameraListener onCameraListener) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.paths = paths;
		this.maxNum = maxNum;
		this.context = context;
		this.hasNum = hasNum;
		this.onTakeCameraListener = onCameraListener;
		if(folderName.equals(ALL_PHOTO_NAME)){
			paths.add(0,"");		
		}
	}
	
	public void setFolderName(String name){
		this.folderName = name;
		// paths should already be cleared before this call; otherwise each all-images switch
		// stacks another empty string at index 0.
		if(folderName.equals(ALL_PHOTO_NAME)){
			paths.add(0,"");		
		}
	}

	@Override
	public int getCount() {
		return paths == null ? 0 : paths.size();
	}

	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.box_photo_select_view_item, null);
			viewHolder.iv = (ImageView) convertView.findViewById(R.id.photo_iv);
			viewHolder.checkIv = (ImageView) convertView.findViewById(R.id.select_iv);
			viewHolder.gifTv = (TextView) convertView.findViewById(R.id.gif_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Position 0 is the camera cell only under the all-images name; in any other folder it is
		// an ordinary photo.
		if((folderName.equals(ALL_PHOTO_NAME)) && position==0){
			setStartCameraItem(viewHolder ,onTakeCameraListener);
		}else{
			setValue(position, viewHolder);
		}
		
		return convertView;
	}

	private void setStartCameraItem(final ViewHolder viewHolder, final TakeCameraListener takeCameraListener) {
		viewHolder.checkIv.setVisibility(View.GONE);
		viewHolder.gifTv.setVisibility(View.GONE);
		// The cell may be a recycled photo cell, so a pending Glide load and a darkening filter
		// are cleared before the camera icon is shown.
		Glide.clear(viewHolder.iv);
		changeLight(viewHolder.iv ,0);
		viewHolder.iv.setImageResource(R.mipmap.moment_post_camera);
		viewHolder.iv.setBackgroundColor(context.getResources().getColor(R.color.lolbox_list_item_subtitle_textcolor));
		viewHolder.iv.setScaleType(ImageView.ScaleType.CENTER);
		viewHolder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(takeCameraListener != null){
					takeCameraListener.onTakeCamera();
				}
			}
		});
	}

	private void setValue(int position, final ViewHolder viewHolder) {
		String path = paths.get(position);
		if(StringUtils.hasGif(path)){
			viewHolder.gifTv.setVisibility(View.VISIBLE);
		}else{
			viewHolder.gifTv.setVisibility(View.GONE);
		}
		viewHolder.iv.setBackgroundColor(context.getResources().getColor(R.color.box_video_edit_dialog_lv_backgroup));
		Glide.with(context).load(path).asBitmap().centerCrop().into(viewHolder.iv);
		// The click handler reads the path back from this tag, keyed by R.id.photo_iv.
		viewHolder.iv.setTag(R.id.photo_iv, path);
		viewHolder.iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = (String) viewHolder.iv.getTag(R.id.photo_iv);
				boolean isImgGif = BitmapUtil.isImgGif(path);
				// GIFs larger than 4*1024*1024 = 4194304 bytes are refused before any toggle
				// happens.
				if(isImgGif&&new File(path).length()>4*1024*1024){
					ToastUtils.showToast("不能上传大于4M的gif图片");
				}else if (selectPaths.contains(path)) {
					viewHolder.checkIv.setVisibility(View.GONE);
					changeLight(viewHolder.iv ,0);
					selectPaths.remove(path);
				} else {
					// Checks for room before adding; e.g. with maxNum 9 and hasNum 7, two taps
					// succeed and a third sees 2+7>=9 and is refused.
					if(selectPaths.size() + hasNum >= maxNum){
						ToastUtils.showToast("最多选择"+maxNum+"张图片");
						return;
					}
					viewHolder.checkIv.setVisibility(View.VISIBLE);
					changeLight(viewHolder.iv ,-80);
					selectPaths.add(path);
				}
			}
		});
		
		// Re-applies the selection state on every bind, because a recycled view may carry another
		// cell's check mark and filter.
		if(selectPaths.contains(path)){
			viewHolder.checkIv.setVisibility(View.VISIBLE);
			changeLight(viewHolder.iv ,-80);
		}else{
			viewHolder.checkIv.setVisibility(View.GONE);
			changeLight(viewHolder.iv ,0);
		}
	}
	
	private void changeLight(ImageView imageview, int brightness){
	    ColorMatrix matrix = new ColorMatrix();
	    // Adds brightness to red, green and blue while alpha is untouched; -80 lowers each channel
	    // by 80 out of 255, and 0 leaves colors as they are.
	    matrix.set(new float[] { 1, 0, 0, 0, brightness, 
	                            0, 1, 0, 0, brightness,
	                            0, 0, 1, 0, brightness, 
	                            0, 0, 0, 1, 0 });
	    imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
	}
	
	/**
	 * Fired when the camera cell is tapped; a null listener makes the tap do nothing.
	 */
	public interface TakeCameraListener{
		public void onTakeCamera();
	}

	class ViewHolder {
		ImageView iv;
		ImageView checkIv;
		TextView gifTv;
	}
	
}
