/*
 * Shows an auto-advancing, wrap-around image banner with dot indicators, a title line and an
 * "n/total" counter. startBanner builds the page list, adding a copy of the last image in front
 * and a copy of the first image at the end when there is more than one, and setData binds it to
 * the pager. onPageSelected maps those copy pages to their real counterparts, and
 * onPageScrollStateChanged jumps there once scrolling goes idle, so the wrap is not seen.
 * Auto-advance is a chain: setWheel posts runnable on the handler, runnable sends WHEEL or
 * WHEEL_WAIT, and the handler advances or waits and then posts runnable again. init creates the
 * views and the handler, so it must run before setData, setWheel or start; startBanner calls it.
 */
package com.quadavan.mwbox.news.view;

import android.content.Context;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.banner.BaseViewPager;
import com.quadavan.mwbox.banner.CycleViewPagerHandler;
import com.quadavan.mwbox.news.response.Articles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 循环滚动图片和轮播图片上方文字控件
 */
public class NewsGalleryView extends FrameLayout implements ViewPager.OnPageChangeListener {

    private BaseViewPager viewPager;

    private LinearLayout indicatorLayout;
    private LinearLayout bottomLL;
    private TextView bannerTitle;

    private TextView pageTv;

    private ViewPagerAdapter adapter;

    private List<SimpleDraweeView> imageViews = new ArrayList<>();

    private ImageView[] indicators;

    /**
     * Auto-advance interval in milliseconds. It is the delay between posts of runnable, and the
     * quiet time required after the last release is this value less 500.
     */
    private int time = 3000;

    /**
     * Pager index of the shown real page, counted with the leading copy, so real items sit at
     * 1..n; onPageSelected never stores a copy page here.
     */
    private int currentPosition = 0;

    /**
     * True while the user drags (scroll state 1); the WHEEL handler then skips the step but still
     * reposts.
     */
    private boolean isScrolling = false;

    /**
     * Only stored and reported by isCycle(); setWheel sets it and stop clears it.
     */
    private boolean isCycle = false;

    /**
     * Gates runnable: when false, the next run returns without sending a message, which ends the
     * auto-advance chain.
     */
    private boolean isWheel = false;

    /**
     * Time of the last settled scroll or WHEEL step; runnable reads it to hold off advancing right
     * after a user swipe.
     */
    private long releaseTime = 0;

    /**
     * Message codes for the handler: advance one page, or only wait another interval.
     */
    private int WHEEL = 100;
    private int WHEEL_WAIT = 101;

    /**
     * Real items, one per real page; index i matches indicator i and the title shown for it.
     */
    private ArrayList<Articles.GalleryItem> urls;

    private ImageCycleViewListener mImageCycleViewListener;

    private CycleViewPagerHandler handler;

    /**
     * Example with time 3000: if the last release was 1000 ms ago, 1000 is not above 2500, so
     * WHEEL_WAIT only reposts; at 2600 ms, WHEEL advances the page.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null || !isWheel) { return; }
            long now = System.currentTimeMillis();
            if (now - releaseTime > time - 500) {
                handler.sendEmptyMessage(WHEEL);
            } else {
                handler.sendEmptyMessage(WHEEL_WAIT);
            }
        }
    };

    public interface ImageCycleViewListener {
        void onImageClick(ArrayList<Articles.GalleryItem> urls, int position);
    }


    public NewsGalleryView(Context context) {
        super(context);
    }

    public NewsGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Once viewPager is set, later calls do nothing, so the views and the handler are created only
     * once.
     */
    public void init () {
        if (viewPager == null) {
            inflate(getContext(), R.layout.news_gallery_view, this);
            viewPager = (BaseViewPager) findViewById(R.id.viewPager);
            indicatorLayout = (LinearLayout) findViewById(R.id.layout_viewpager_indicator);
            bottomLL = (LinearLayout) findViewById(R.id.bottomLL);
            bannerTitle = (TextView)findViewById(R.id.bannerTitle);
            pageTv = (TextView)findViewById(R.id.pageTv);
            int sWidth = UIUtils.getScreenWidth(getContext());
            // Fixes the pager height to the screen width divided by 1.77, matching the ratio set
            // on each page image; a screen 1080 px wide gives 610 px.
            viewPager.getLayoutParams().height = (int)(sWidth/1.77);
            handler = new CycleViewPagerHandler(getContext()) {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    if (msg.what == WHEEL && imageViews.size() != 0) {

                        if (!isScrolling) {
                            int max = imageViews.size() + 1;
                            // With 3 real items there are 5 pages. From currentPosition 3 the step
                            // goes to 4, the copy of the first image; onPageSelected maps that to
                            // 1, and the idle scroll state then jumps there without animation.
                            int position = (currentPosition + 1) % imageViews.size();

                            viewPager.setCurrentItem(position, true);

                            if (position == max) { // 最后一页时回到第一页
                                viewPager.setCurrentItem(1, false);
                            }
                        }

                        // Reposting after every WHEEL, even a step skipped during a drag, keeps
                        // the chain alive while isWheel stays true; removing first leaves a single
                        // pending post.
                        releaseTime = System.currentTimeMillis();
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, time);

                        return;
                    }

                    // Waits a full interval more without touching the page.
                    if (msg.what == WHEEL_WAIT && imageViews.size() != 0) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, time);
                    }
                }
            };
        }
    }

    /**
     * A null or empty list does nothing. For items A, B, C the pages are C, A, B, C, A; a single
     * item gives one page and disables swiping.
     */
    public void startBanner(ArrayList<Articles.GalleryItem> list, ImageCycleViewListener mAdCycleViewListener) {
        init();
        List<SimpleDraweeView> pageViews = null;
        if (list != null && list.size() > 0) {
            pageViews = new ArrayList<>();
            int len = list.size();
            if (len > 1) {
                pageViews.add(getImageView(getContext(), list.get(len - 1).source));
                for (int i = 0; i < len; i++) {
                    pageViews.add(getImageView(getContext(), list.get(i).source));
                }
            }
            // Added in both cases: the trailing wrap copy when there are several items, or the
            // only page when there is one.
            pageViews.add(getImageView(getContext(), list.get(0).source));
            setScrollable(len > 1);
            setData(pageViews, list, mAdCycleViewListener);
        }
    }

    /**
     * Each page is a newly inflated image view with the same 1.77 ratio as the pager height,
     * loading the item's source URL.
     */
    private SimpleDraweeView getImageView(Context context,String url) {
        SimpleDraweeView imageView = (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.news_gallery_item_view, null);
        imageView.setAspectRatio(1.77f);
        imageView.setImageURI(url);
        return imageView;
    }

    /**
     * Sizes an image to the shorter screen side and scales its height by the source ratio, capped
     * at that width; on a 1080x1920 screen, an 800x600 source gives 1080x810. srcWidth must be
     * nonzero, or the integer division throws.
     */
    private void resetCoverLayout(SimpleDraweeView imageView, int srcWidth, int srcHeight) {

        DisplayMetrics m = getResources().getDisplayMetrics();
        int screenWidth = Math.min(m.widthPixels, m.heightPixels);
        int mHeight = screenWidth * srcHeight / srcWidth;
        if (mHeight > screenWidth) {
            mHeight = screenWidth;
        }
        imageView.getLayoutParams().width = screenWidth;
        imageView.getLayoutParams().height = mHeight;
        imageView.setLayoutParams(imageView.getLayoutParams());
        viewPager.getLayoutParams().height = mHeight;
        // The height of the whole view follows only while the indicators are visible.
        if(indicatorLayout.getVisibility() == VISIBLE) {
            getLayoutParams().height = mHeight;
        }
        requestLayout();
    }


    /**
     * 设置循环滚动的图片资源
     *
     * @param views
     * @param imageCycleViewListener
     */
    public void setData(List<SimpleDraweeView> views, ArrayList<Articles.GalleryItem> urls, ImageCycleViewListener imageCycleViewListener) {
        // Opens on the first real item.
        setData(views,urls,imageCycleViewListener,0);
    }

    /**
     * GONE removes the row from layout entirely; before init the call does nothing, because the
     * layout is not inflated yet.
     */
    public void setIndicatorLayoutVis(boolean vis) {
        if (indicatorLayout != null) {
            if (vis) indicatorLayout.setVisibility(View.VISIBLE);
            else indicatorLayout.setVisibility(View.GONE);
        }
    }
    public void setBottomVis(boolean vis) {
        if (bottomLL != null) {
            if (vis) bottomLL.setVisibility(View.VISIBLE);
            else bottomLL.setVisibility(View.GONE);
        }
    }

    /**
     * 设置循环滚动的图片资源
     *
     * @param views
     * @param imageCycleViewListener
     */
    public void setData(List<SimpleDraweeView> views, ArrayList<Articles.GalleryItem> urls, ImageCycleViewListener imageCycleViewListener, int showPosition) {

        this.mImageCycleViewListener = imageCycleViewListener;
        this.urls = urls ;
        // imageViews is the adapter's backing list and is refilled in place rather than replaced,
        // so the adapter always reads the current pages.
        imageViews.clear();

        Iterator<SimpleDraweeView> it = views.iterator();
        while (it.hasNext()) {
            imageViews.add(it.next());
        }

        int ivSize = views.size();
        // The dots leave out the two wrap copies: 5 views give 3 dots, and 1 view gives 1 dot.
        indicators = new ImageView[ivSize > 1 ? (ivSize - 2) : ivSize];
        indicatorLayout.removeAllViews();
        for (int i = 0; i < indicators.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_cycle_viewpager_indicator, null);
            indicators[i] = (ImageView) view.findViewById(R.id.image_indicator);
            indicatorLayout.addView(view);
        }
        adapter = new ViewPagerAdapter();
        // Highlights the first dot and fills the title and counter; urls must already be assigned
        // above, because setIndicator reads it.
        setIndicator(0);
        viewPager.removeOnPageChangeListener(this);
        viewPager.setOffscreenPageLimit(ivSize > 1 ? 3 : 1);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        // An index outside views falls back to 0 and then moves one past the leading copy, so the
        // default 0 opens page 1, the first real item.
        if (showPosition < 0 || showPosition >= views.size())
            showPosition = 0;
        // 由于最前面有一张实际不存在的图片，所以这里要加1
        showPosition += 1;
        viewPager.setCurrentItem(showPosition);
    }

    /**
     * 设置是否自动滚动
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * 设置是否循环滚动
     *
     * @param isWheel
     */
    public void setWheel(boolean isWheel) {
        // Needs the handler created by init. It posts without removing a pending run, so start
        // clears the queue first to keep a single chain.
        this.isWheel = isWheel;
        isCycle = true;
        if (isWheel) {
            handler.postDelayed(runnable, time);
        }
    }

    /**
     * 设置停止 不滚动
     */
    public void stop() {
        // Clearing isWheel makes a runnable already queued return without reposting; the null
        // check allows calls before init.
        isCycle = false;
        isWheel = false;
        if(handler!=null) {
            handler.removeCallbacks(runnable);
        }
    }

    public void start() {
        // With fewer than two real items there is nothing to rotate, and when urls is null no
        // handler may exist yet.
        if (urls == null || urls.size() <=1) return;
        handler.removeCallbacks(runnable);
        setWheel(true);
    }

    public boolean isWheel() {
        return isWheel;
    }

    /**
     * 释放高度
     */
    public void releaseHeight(){
        // Lets the view fill its parent again and rebinds every page.
        getLayoutParams().height = LayoutParams.MATCH_PARENT;
        refreshData();
    }

    /**
     * 设置滚播
     *
     * @param time
     */
    public void setTime(int time) {
        this.time = time;
    }

    public void refreshData() {
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and re-create
        // each page.
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public BaseViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 滚动状态变化：1 拖动中，0 停止
     */
    @Override
    public void onPageScrollStateChanged(int position) {
        if (position == 1) { // viewPager在滚动
            isScrolling = true;
        } else {
            if (position == 0) { // viewPager滚动结束
                releaseTime = System.currentTimeMillis();
                // Jumping without animation to the mapped page turns a landing on a copy into the
                // matching real page; state 2 (settling) only clears isScrolling.
                viewPager.setCurrentItem(currentPosition, false);
            }
            isScrolling = false;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 监听滑动，当前页
     */
    @Override
    public void onPageSelected(int position) {
        // With 5 pages max is 4: page 0 maps to 3, page 4 maps to 1, and others stay. The dot
        // index is that value minus 1, so page 3 lights dot 2, and a negative value is clamped to
        // 0.
        int max = imageViews.size() - 1;
        currentPosition = position;
        if (position == 0) {
            currentPosition = max - 1;
        } else if (position == max) {
            currentPosition = 1;
        }
        position = currentPosition - 1;
        if (position < 0)
            position = 0;
        setIndicator(position);
    }

    public void setScrollable(boolean enable) {
        viewPager.setScrollable(enable);
    }

    /**
     * Returns the pager index counted with the leading copy, not the dot index.
     */
    public int getCurrentPostion() {
        return currentPosition;
    }

    private class ViewPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Includes the wrap copies, matching the pages built by startBanner.
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * The same view instances are reused for every call. onImageClick gets the index into urls
         * of the page's picture (the wrap copies give the last and the first). Exceptions from the
         * listener are swallowed.
         */
        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            SimpleDraweeView imageView = imageViews.get(position);
            if (mImageCycleViewListener != null) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // With 3 items, page 2 gives (2+3-1)%3 = 1; with a single page, the
                            // position is passed unchanged.
                            mImageCycleViewListener.onImageClick(urls, imageViews.size() > 1 ? (position + urls.size() - 1) % urls.size() : position);
                        } catch (Exception e) {
                        }
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    private void setIndicator(int selectedPosition) {
        // Every dot is reset first so only one stays focused; an index past the dots leaves all of
        // them unfocused and the title unchanged.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(R.mipmap.page_indicator_unfocused);
        }
        if (indicators.length > selectedPosition) {
            indicators[selectedPosition].setBackgroundResource(R.mipmap.page_indicator_focused);
            if (bannerTitle != null) {
                bannerTitle.setText(urls.get(selectedPosition).intro);
            }
        }
        if (pageTv != null && urls != null){
            // The counter is 1-based over the real items: index 1 of 3 shows 2/3.
            pageTv.setText(String.format("%d/%d", selectedPosition+1, urls.size()));
        }
    }

    public void disableParentViewPagerTouchEvent(BaseViewPager parentViewPager) {
        // Turns off swiping on the given outer pager; a null argument is ignored.
        if (parentViewPager != null) {
            parentViewPager.setScrollable(false);
        }
    }
}
