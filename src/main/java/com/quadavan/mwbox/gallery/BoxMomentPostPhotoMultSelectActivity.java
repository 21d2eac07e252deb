/*
 * Lets the user pick images from device photos grouped by folder, or take a new photo with the
 * camera. The chosen paths go back to the caller as the get_photo string list. initData loads the
 * folders through QueryManager into the paths list, which this activity shares with the grid
 * adapter. The title popup swaps that list's contents per folder. A camera shot's target file
 * survives recreation through the saved state, is broadcast for media scanning, and is returned on
 * its own.
 */
package com.quadavan.mwbox.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.quadavan.library.BaseActivity;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.common.util.PathManager;

import java.io.File;
import java.util.ArrayList;

/**
 * 多选图片Activity
 */
public class BoxMomentPostPhotoMultSelectActivity extends BaseActivity implements View.OnClickListener{

	private ArrayList<FolderItem> folderList;
	private GridView gridView;
	private ArrayList<String> paths = new ArrayList<>();
	private BoxPhotoMultSelectAdapter2 adapter;
	private PhotoSelectPopupMenuTitleView titleTv;
	private ImageView arrowIv;

	/**
	 * Target file for a camera capture; it is set when the camera cell is tapped and read back in
	 * onActivityResult.
	 */
	private File picFile ;
	private final String PHOTO_SAVE_PATH = "photo_save_path";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.box_photo_single_select_activity);
		initView();
		initData();
		initListener();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.right_in_slow, R.anim.below_out_anim);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){
			// Only request code 1 with a remembered picFile is handled; the captured file is
			// returned alone, and any grid selection is ignored.
			if(requestCode==1 && picFile!=null &&!TextUtils.isEmpty(picFile.getAbsolutePath()) ){
				Intent intent = new Intent();
				ArrayList<String> list = new ArrayList<>();
				list.add(picFile.getAbsolutePath());
				intent.putStringArrayListExtra("get_photo", list);
				setResult(RESULT_OK, intent);
				Intent mediaScanIntent = null;
				// API 19 and above asks the scanner to scan just this file; older versions send
				// the mounted broadcast instead.
				if(Build.VERSION.SDK_INT>=19){
					mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(picFile));
				}else{
					mediaScanIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(picFile));
				}
				sendBroadcast(mediaScanIntent);
				finish();
			}
		}
	}
	
	protected void initView() {
		gridView = (GridView) findViewById(R.id.box_video_eidt_gw);
		titleTv = (PhotoSelectPopupMenuTitleView) findViewById(R.id.title_view);
		arrowIv = (ImageView) findViewById(R.id.popup_menu_title_indicates);
		
		dismissProgressDialog();
		titleTv.setTitle("全部图片");
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path so it can be restored if the activity is recreated before
		// the result arrives.
		if(picFile!=null){
			outState.putString(PHOTO_SAVE_PATH, picFile.getAbsolutePath());
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		String filePath = savedInstanceState.getString(PHOTO_SAVE_PATH);
		if(!TextUtils.isEmpty(filePath)){
			File f = new File(filePath);
			if(f!=null){
				picFile = f;
			}
		}
	}
	
	protected void initData() {
		
		Intent intent = getIntent();
		// Number of images the caller already holds; the adapter counts it against the limit of 9,
		// so 7 already held leaves room for 2.
		int hasPhoneNum = intent.getIntExtra("has_selected_num", 0);
		
		// The adapter constructor inserts an empty string at index 0 of paths for the camera cell.
		adapter = new BoxPhotoMultSelectAdapter2(this, paths ,9 , hasPhoneNum ,new BoxPhotoMultSelectAdapter2.TakeCameraListener(){
			@Override
			public void onTakeCamera() {
				try{
					String tmpName = TakePictureUitl.getPictureName();
					picFile = PathManager.getTempImageFile(tmpName);
					TakePictureUitl.takeAPicture(picFile, BoxMomentPostPhotoMultSelectActivity.this);
				} catch (Exception e) {
					ToastUtils.showToast("无法打开相机");
				}
			}
		});
		gridView.setAdapter(adapter);
		
		QueryManager queryManager = new QueryManager();
		queryManager.InitData(this);
		folderList = queryManager.folderItems;
		if(folderList!=null && folderList.size()>0){
			// clear() drops the placeholder the adapter added, so the empty string is re-inserted
			// at index 0 after the first folder's paths.
			paths.clear();
			paths.addAll(folderList.get(0).paths);
			paths.add(0,"");
			adapter.notifyDataSetChanged();
		}
		titleTv.setPopupData(folderList);
	}
	
	protected void initListener() {
		titleTv.addLeftView("取消", this);
		titleTv.addRightView("完成", this);
		
		titleTv.setOnClickListener(this);//顶部title点击监听
		
		arrowIv.setOnClickListener(this);//右上方向下箭头监听
		
		titleTv.setOnPopupMenuItemClickListener(new PhotoSelectPopupMenuTitleView.OnPopupMenuItemClickListener() {
			
			@Override
			public void onClick(int index, String folderName) {
				// setFolderName runs between clear and addAll, so when it re-adds the camera
				// placeholder, the folder's paths land after it.
				paths.clear();
				adapter.setFolderName(folderName);
				paths.addAll(folderList.get(index).paths);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * view点击事件
	 */
	@Override
	public void onClick(View v) {
		if(v == titleTv.getLeftView()){//取消事件
			setResult(RESULT_CANCELED);
			finish();
		}
		else if(v == titleTv.getRightView()){//完成事件
				// selectPaths is never cleared on folder switches, so images chosen across several
				// folders are all returned.
				if(adapter.selectPaths.size() == 0){//未选择图片，toast提示
					ToastUtils.showToast("请至少选择一张图片");
				}
				else{
					showProgressDialog("处理中...");
					Intent intent = new Intent();
					ArrayList<String> list = new ArrayList<>();
					list.addAll(adapter.selectPaths);
					intent.putStringArrayListExtra("get_photo", list);
					setResult(RESULT_OK, intent);
					finish();
				}
		}
	}

}
