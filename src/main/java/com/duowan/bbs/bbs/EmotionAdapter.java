/*
 * Builds the emoji panel pages for a ViewPager. Each page is a GridView created fresh in
 * instantiateItem and backed by a PageAdapter over one inner list of pagers. The grid shows that
 * page's emotions as bitmaps decoded from app assets, followed by one delete cell. A tap on an
 * emotion cell goes to the item-click listener with its EmotionBean, and a tap on the trailing
 * cell goes to the delete listener; if the matching listener is unset, the tap is ignored.
 * Listeners are read at tap time, so setting them after pages exist still takes effect.
 */
package com.duowan.bbs.bbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.duowan.bbs.R;
import com.duowan.bbs.common.gifemoji.EmotionBean;
import com.duowan.bbs.common.gifemoji.EmotionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 表情面板的分页适配器。每页是 EmotionUtils.EMOTION_COL 列的表格，依次放这一页的表情，
 * 最后一格是删除键。
 */
public class EmotionAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(EmotionBean model);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    /**
     * Outer index is the page position; each inner list is the emotions shown on that page, in
     * order.
     */
    private final List<List<EmotionBean>> pagers;
    private OnItemClickListener itemClickListener;
    private OnDeleteListener onDeleteListener;

    public EmotionAdapter(List<List<EmotionBean>> pagers) {
        this.pagers = pagers;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    @Override
    public int getCount() {
        return pagers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the GridView itself as the page key, so an identity check is
        // enough here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        // Final so the click listener below reads the same list the grid displays.
        final List<EmotionBean> page = pagers.get(position);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(EmotionUtils.EMOTION_COL);
        gridView.setGravity(Gravity.CENTER);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setSelector(android.R.color.transparent);
        gridView.setAdapter(new PageAdapter(page));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The index equal to page.size() is the delete cell that PageAdapter appends. With
                // 20 emotions, indices 0 to 19 are emotions and 20 is delete.
                if (index < page.size()) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(page.get(index));
                    }
                } else if (onDeleteListener != null) {
                    onDeleteListener.onDelete();
                }
            }
        });
        // ViewPager expects instantiateItem to attach the page view to the container itself.
        container.addView(gridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView in instantiateItem; object is the GridView returned there.
        container.removeView((View) object);
    }

    /**
     * 一页的格子：表情，最后加一个删除键。
     */
    private static class PageAdapter extends BaseAdapter {
        private final List<EmotionBean> page;

        PageAdapter(List<EmotionBean> page) {
            this.page = page;
        }

        @Override
        public int getCount() {
            // One extra cell for the delete key, so an empty page still shows the delete cell
            // alone.
            return page.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete cell has no model, so it yields null.
            return position < page.size() ? page.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Recycled cells are always ImageViews created below, so the cast holds. Size, padding
            // and scale type are set only on creation and kept on reuse.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(context);
                int size = context.getResources().getDimensionPixelSize(R.dimen.emotion_item_size);
                // 6dp converted to pixels for the current screen density.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, context.getResources().getDisplayMetrics());
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setPadding(padding, padding, padding, padding);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            if (position < page.size()) {
                // Decoded each time a cell is bound. A null bitmap from a failed load leaves the
                // cell blank.
                imageView.setImageBitmap(loadAsset(context, page.get(position).gif));
            } else {
                imageView.setImageResource(R.drawable.emotion_delete);
            }
            return imageView;
        }

        /** 表情图片在 assets 里，地址形如 asset:///emotion/e1/yy_001.gif，显示第一帧 */
        private static Bitmap loadAsset(Context context, String uri) {
            try {
                // Strips the scheme prefix so the rest is a path relative to the assets root; a
                // uri without that prefix is used unchanged.
                InputStream in = context.getAssets().open(uri.replace("asset:///", ""));
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    // Runs even when decoding throws; an IOException from close is caught below as
                    // well.
                    in.close();
                }
            } catch (IOException e) {
                // A missing or unreadable asset is logged, and null is returned rather than
                // thrown.
                e.printStackTrace();
                return null;
            }
        }
    }
}
