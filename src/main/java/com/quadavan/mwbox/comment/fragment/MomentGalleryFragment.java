/*
 * Full-screen pager over a list of picture URLs or paths, starting at currIndex, with an "n /
 * total" label and buttons to delete the current picture, move it to the front as the cover, or
 * download it. Argument flags decide which buttons show. When isSetCover and isDel are both set,
 * delete is hidden on page 0, the cover. Delete and cover edit pics in place, post UpdatePicEvent
 * with that same list and refresh the adapter. Download hands http entries to savePicture, which
 * fetches the image, writes a JPEG, registers it with the media store and reports through a toast
 * on the UI thread.
 */
package com.quadavan.mwbox.comment.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadavan.library.BaseFragment;
import com.quadavan.library.util.BitmapUtil;
import com.quadavan.library.util.ToastUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.support.adapter.MomentGalleryAdapter;
import com.quadavan.mwbox.comment.support.widget.ViewPagerFixed;
import com.quadavan.mwbox.common.util.PathManager;
import com.quadavan.mwbox.gallery.UpdatePicEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.box_moment_photo_album_gallery)
public class MomentGalleryFragment extends BaseFragment {

    @ViewById
    ViewPagerFixed viewpager;
    @ViewById
    TextView pageTv;
    
    @ViewById
    Button btn_del;
    /**设置封面*/
    @ViewById
    Button btn_cover;
    @ViewById
    Button btn_download;

    /**
     * Shared list that delete and cover mutate in place; the same object is posted in
     * UpdatePicEvent.
     */
    @FragmentArg
    ArrayList<String> pics;
    @FragmentArg
    int currIndex;
    /**
     * These true defaults hold only when the arguments carry no value for the key.
     */
    @FragmentArg
    boolean isDel = true;
    @FragmentArg
    boolean isSetCover = true;
    @FragmentArg
    boolean isDownload;


    MomentGalleryAdapter adatper;

    @AfterViews
    void doAfterViews(){
        // A download request from inside a page goes through the same path as the download button.
        adatper = new MomentGalleryAdapter(getActivity(), pics, new MomentGalleryAdapter.OnPressDownLoadListener() {

            @Override
            public void onstartDownLoad() {
                btn_download();
            }

        });
        viewpager.setAdapter(adatper);
        viewpager.setCurrentItem(currIndex);
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label is 1-based, so position 2 of 5 pictures shows "3 / 5".
                pageTv.setText(String.format("%d / %d",
                        (position + 1), pics.size() ));
                if(isSetCover&&isDel){
                	if (position==0) {
    					btn_del.setVisibility(View.GONE);
					}else{
						btn_del.setVisibility(View.VISIBLE);
						
					}
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The listener is added after setCurrentItem, so the starting label is written here. A
        // null pics list skips it.
        if (pics!=null) {
        	pageTv.setText(String.format("%d / %d",
                    (currIndex + 1), pics.size() ));
		}
        viewpager.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {


			}
		});
        if (isDel) {
        	btn_del.setVisibility(View.VISIBLE);
		}else{
			btn_del.setVisibility(View.GONE);
		}
        if (isSetCover) {
        	btn_cover.setVisibility(View.GONE);
        	// Applies the same page-0 rule as onPageSelected to the starting page.
        	if (isDel&&currIndex==0) {
            	btn_del.setVisibility(View.GONE);
			}
        }else{
        	btn_cover.setVisibility(View.GONE);
        }
        if (isDownload) {
			btn_download.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the button's layout space, unlike the GONE used for the other
			// buttons.
			btn_download.setVisibility(View.INVISIBLE);
		}
    }

    @Click
    void btn_del(){
        // The pager's index is read again for the label before the adapter refresh. Deleting index
        // 2 of 5 shows "3 / 4", the picture that moved into that slot.
        pics.remove(viewpager.getCurrentItem());
        EventBus.getDefault().post(new UpdatePicEvent(pics));
        pageTv.setText(String.format("%d / %d", (viewpager.getCurrentItem()+1), pics.size()));
        // Emptying the list closes the activity instead of showing an empty pager.
        if (pics.size()==0) {
        	getActivity().finish();
		}else{
			adatper.notifyDataSetChanged();
		}
    }
    @Click
    void btn_download(){
    	int index = viewpager.getCurrentItem();
    	// Falls back to the last picture when the current index is past the end. Index 4 with 4
    	// pictures reads pics[3].
    	final String currPictureUrl = pics.get(index<pics.size()?index:pics.size()-1);
    	if (currPictureUrl != null) {
    		// Only entries starting with "http" are downloaded. Any other entry is treated as a
    		// local path and just reported in a toast.
    		if(currPictureUrl.startsWith("http")){
        		savePicture(currPictureUrl);
        	}else{
        		showToast("图片保存在"+currPictureUrl);
        	}
		}
    }

    @Click
    void btn_cover(){
       // Moves the current picture to the front. With [a, b, c] on index 2 the list becomes [c, a,
       // b]. Index 0 is already the cover.
       if(viewpager.getCurrentItem() > 0) {
           String removeStr = pics.remove(viewpager.getCurrentItem());
           pics.add(0, removeStr);

           EventBus.getDefault().post(new UpdatePicEvent(pics));

           pageTv.setText(String.format("%d / %d", (viewpager.getCurrentItem() + 1), pics.size()));
           adatper.notifyDataSetChanged();
           ToastUtils.showToast("设置封面成功");
       }else{
           ToastUtils.showToast("已经是封面");
       }
    }
    @Click
    void back() {
    	getActivity().finish();
	}

    @UiThread
    void  showToast(String str) {
        ToastUtils.showToast(str);
    }

    @Background
    void savePicture(String ulr) {
        try {
            Bitmap bitmap = BitmapUtil.getHttpBitmap(ulr);
            String outpath = PathManager.getSavePicDir().getAbsolutePath();
            // The file name comes from the current time in milliseconds, plus ".jpg".
            String path = outpath+ File.separator+System.currentTimeMillis()+".jpg";
            BitmapUtil.saveBitmap(bitmap,path, 100);

            //在相册显示
            if(path.endsWith("jpg")) {
                // Save the name and description of the image
                MediaStore.Images.Media.insertImage(getContext().getContentResolver(), path , "迷你世界盒子图片" , "迷你世界盒子图片");
                // API 19 and later scan the DCIM folder through MediaScannerConnection. Older
                // versions broadcast ACTION_MEDIA_MOUNTED for it instead.
                if (Build.VERSION.SDK_INT >= 19){
                    MediaScannerConnection.scanFile(getContext(),
                            new String[] { Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() }, null, null);
                }else{
                    getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath())));
                }
            }
            // The toast names the directory, not the full file path.
            showToast( "图片保存在"+outpath);
        } catch (Throwable e) {
           e.printStackTrace();
            showToast( "下载失败" );
        }
    }

}
