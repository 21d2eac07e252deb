/*
 * Shows a list of picture paths as swipeable ViewPager pages, with one zoomable Fresco image on
 * each page. instantiateItem inflates each page and loads its path either as a web URL or as a
 * local file. It also sets up two gestures: a single tap finishes the host activity, and a long
 * press opens the dialog built by getDialog. Tapping that dialog's text calls the
 * OnPressDownLoadListener passed to the constructor and then dismisses the dialog. The page view
 * itself serves as the item key, so isViewFromObject compares by identity and destroyItem removes
 * that same view.
 */
package com.quadavan.mwbox.comment.support.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.comment.support.widget.ZoomableDraweeView;

import java.io.File;
import java.util.ArrayList;

public class MomentGalleryAdapter extends PagerAdapter {

    /**
     * Supplies both the page count and the path loaded at each position. The reference is stored
     * as given, so after the contents change the pager only picks them up once
     * notifyDataSetChanged is called.
     */
    private ArrayList<String> picPathList;

    /**
     * Held as an Activity rather than a plain Context because getDialog reads its WindowManager
     * and the page tap handler calls finish().
     */
    private Activity context;

    private LayoutInflater inflater;

    private OnPressDownLoadListener onPressDownLoadListener;

    public interface OnPressDownLoadListener {
        public void onstartDownLoad();
    }

    public MomentGalleryAdapter(Activity context, ArrayList<String> pathList, OnPressDownLoadListener onPressDownLoadListener) {
        super();
        this.picPathList = pathList;
        this.context = context;
        this.onPressDownLoadListener = onPressDownLoadListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages instead of throwing.
        return picPathList == null ? 0 : picPathList.size();
    }

    private Dialog getDialog() {
        final Dialog dialog = new Dialog(context,R.style.gallery_dialog_press_download_theme);
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        dialog.getWindow().setWindowAnimations(R.style.gallery_dialog_press_download_theme);
        // The dialog takes 80% of the screen width, so a 1080 px wide display gives 864 px; its
        // height wraps the content.
        p.width = (int) (width * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(p);
        LayoutInflater inflater = LayoutInflater.from(context);
        dialog.setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.box_gallery_adapter_dialog_tv, null);
        TextView tv = (TextView) view.findViewById(R.id.gallery_tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // The download callback runs before the dialog is dismissed, and only from a tap
                // on the text view, not from a tap outside.
                onPressDownLoadListener.onstartDownLoad();
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = inflater.inflate(R.layout.box_duoble_iv, null);
        ZoomableDraweeView photoView = (ZoomableDraweeView) v.findViewById(R.id.photo_view);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View paramView) {
                Dialog dialog = getDialog();
                dialog.show();
                // Returning false reports the long click as not consumed.
                return false;
            }
        });
        final String path = picPathList.get(position);
        final PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        if(path.startsWith("http")) {
            builder.setUri(path);
        } else {
            builder.setUri(Uri.fromFile(new File(path)));
        }
        // With tap-to-retry enabled, a failed load can be restarted by tapping the image.
        DraweeController ctrl = builder.setTapToRetryEnabled(true).build();
        // FIT_CENTER keeps the whole image visible inside the view, and the progress bar drawable
        // is drawn while the image loads.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                .setProgressBarImage(new ProgressBarDrawable())
                .build();
        photoView.setController(ctrl);
        photoView.setHierarchy(hierarchy);
        // A single tap closes the whole gallery activity, not just this page.
        photoView.setOnClickListener(new ZoomableDraweeView.OnClickListener() {
            @Override
            public void onClick() {
                context.finish();
            }
        });
        // The page has to be attached to the container here, because the pager only receives the
        // returned view back as the item key.
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are destroyed and rebuilt from the current list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Returns its argument unchanged; no URL rewriting happens here.
     */
    public static String getPicOrigImgUrl(String normalUrl) {
        return normalUrl;
    }
}
