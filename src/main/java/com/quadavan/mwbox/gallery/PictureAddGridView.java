/*
 * A three-column grid of picture paths that ends with an add cell while fewer than PHOTO_ABLUM_MAX
 * pictures are shown. init sets the cell size and the maximum and must run first: until it does,
 * both are 0 and getCount returns 0. Every data change goes through notifyDataSetChanged, which
 * sets the grid height to fit all rows before it refreshes the inner adapter. A tap on the add
 * cell calls addClick. A tap on a picture cell calls imgClick with the cell position, which equals
 * the picture's index in the path list.
 */
package com.quadavan.mwbox.gallery;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.quadavan.mwbox.R;

import java.util.ArrayList;

public class PictureAddGridView extends RelativeLayout implements AdapterView.OnItemClickListener{

    public interface OnPictureClickListener{
        void addClick();
        void imgClick(int index);
    }

    private GridView gridView;
    private OnPictureClickListener picClickListener;
    /**
     * Side length in pixels of each square cell, set by init from the layout width.
     */
    int ITEM_WIDTH;
    private int horizontalSpacing = 0;
    private int verticalSpacing = 0;
    private int layoutWidth = 0;
    /**
     * Holds the caller's list itself, so later changes to that list show after the next
     * notifyDataSetChanged.
     */
    private ArrayList<String> mPicPaths = new ArrayList<>();
    public int PHOTO_ABLUM_MAX;

    private PictureAddAdapter picAdapter;
    private Context context;
    public PictureAddGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        gridView = new GridView(getContext());
        gridView.setNumColumns(3);
        LayoutParams rlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // -1 is the value RelativeLayout uses for TRUE in addRule.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        addView(gridView, rlp);

        // Reads the first two attributes of the MomentImageLayout styleable by index. Only the
        // vertical spacing is applied to the grid; horizontalSpacing is used only in init's
        // cell-width formula.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MomentImageLayout);
        horizontalSpacing = typedArray.getDimensionPixelSize(0, 0);
        verticalSpacing = typedArray.getDimensionPixelSize(1, 0);
        typedArray.recycle();
        gridView.setOnItemClickListener(this);
        gridView.setGravity(Gravity.CENTER);
        gridView.setSelector(R.drawable.transparent);
        picAdapter = new PictureAddAdapter();
        gridView.setAdapter(picAdapter);
        gridView.setVerticalSpacing(verticalSpacing);
    }

    public void setPicList(ArrayList<String> picList){
        mPicPaths = picList;
        notifyDataSetChanged();
    }

    public void init( ArrayList<String> picList, int groupWidth, int max ){
        layoutWidth = groupWidth;
        // Eight spacing units are taken off before the width is split into three columns: a width
        // of 1080 px with spacing 10 gives (1080 - 80) / 3 = 333.
        ITEM_WIDTH = (layoutWidth - horizontalSpacing * 8) / 3;
        PHOTO_ABLUM_MAX = max;

        mPicPaths = picList;
        notifyDataSetChanged();

    }

    public void notifyDataSetChanged() {
        // The row count covers every cell, including the add cell when shown: 2 pictures give 1 row
        // and 3 give 2. The height is then 213 * 2 + 10 = 436 for a spacing of 10.
        int i = mPicPaths == null ? 1 : (picAdapter.getCount() + 2) / 3;
        // The cast holds because the constructor added the grid with RelativeLayout params.
        RelativeLayout.LayoutParams rlp = ( LayoutParams )gridView.getLayoutParams();
        rlp.height = ITEM_WIDTH * i + (i - 1) * verticalSpacing;
        gridView.setLayoutParams(rlp);
        picAdapter.notifyDataSetChanged();
    }

    public void setOnPictureClickListener(OnPictureClickListener listener){
        this.picClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The add cell sits at index mPicPaths.size() and exists only below the maximum. With a
        // maximum of 9 and 4 pictures, position 4 calls addClick and positions 0 to 3 call
        // imgClick. With 9 pictures, every position is a picture.
        if ((mPicPaths.size() < PHOTO_ABLUM_MAX)
                && (position == mPicPaths.size())) {
            if(picClickListener != null) {
                picClickListener.addClick();
            }
        } else {
            if(picClickListener!= null)
                picClickListener.imgClick(position);
        }
    }

    class PictureAddAdapter extends BaseAdapter {

        public PictureAddAdapter(){
        }

        @Override
        public int getCount() {
            int size;
            if(mPicPaths == null) {
                size = 0;
            } else {
                int PIC_SIZE = mPicPaths.size();
                if(PIC_SIZE < PHOTO_ABLUM_MAX) {
                    size = PIC_SIZE + 1;
                }else{
                    size = PIC_SIZE;
                }
            }

            // With a maximum of 9, 5 pictures give 6 cells and 9 pictures give 9. A list of 11 is
            // capped at 9, so the extra paths are never shown.
            return Math.min(PHOTO_ABLUM_MAX, size);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // convertView is not reused, so each call inflates a new cell and starts a new image
            // load.
            View view = View.inflate(parent.getContext(), R.layout.cover_img_item, null);
            ImageView iamgeView = (ImageView) view.findViewById(R.id.imageView);
            TextView cover = (TextView) view.findViewById(R.id.cover);

            // Only the first cell shows the cover label. When the list is empty, that first cell
            // is the add cell.
            if(position == 0){
                cover.setVisibility(View.VISIBLE);
            }
            iamgeView.setLayoutParams(new FrameLayout.LayoutParams(ITEM_WIDTH, ITEM_WIDTH));

            if ((mPicPaths.size() < PHOTO_ABLUM_MAX)
                    && (position == mPicPaths.size())) {
                iamgeView.setScaleType(ImageView.ScaleType.FIT_XY);
                iamgeView.setImageResource(R.drawable.box_profile_add_photo_bg_selector);
                iamgeView.setTag(null);
            } else {
                iamgeView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                String path = mPicPaths.get(position);
                iamgeView.setImageBitmap(null);
                displayTempImage(Glide.with(context).load(path), iamgeView);
            }
            return view;
        }
    }

    /**
     * Loads the picture into the view with the same loading image as placeholder and as error
     * image. It skips the memory cache, keeps only the transformed result on disk and plays a
     * scale-up animation when the image appears. It returns Glide's target for the view.
     */
    public static Target<GlideDrawable> displayTempImage(DrawableTypeRequest<String> drTypeRequest, ImageView iv) {
        return drTypeRequest.placeholder(R.mipmap.loading_img)
                .error(R.mipmap.loading_img)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .animate(R.anim.scale_small_to_big)
                .into(iv);
    }
}
