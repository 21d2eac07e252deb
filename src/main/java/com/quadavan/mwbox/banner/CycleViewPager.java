/*
 * Shows banner images as an endless, auto-advancing pager with one indicator dot per image and an
 * optional title. startBanner builds the page views, dots and adapter, then start posts runnable,
 * which steps the pager forward every time milliseconds. onPageSelected maps each shown page back
 * to a real image for the dots and title. Once scrolling stops, onPageScrollStateChanged jumps off
 * an end copy and records releaseTime, which the runnable checks before advancing.
 */
package com.quadavan.mwbox.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quadavan.mwbox.R;
import com.quadavan.mwbox.banner.model.BannerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环轮播图。多于一张时页面为 [最后一张, 第1张 .. 第N张, 第一张]，滑到两端的副本后
 * 无动画跳回对应的真实页，所以可以一直向同一方向翻页。
 */
public class CycleViewPager extends FrameLayout implements ViewPager.OnPageChangeListener {

    private BaseViewPager viewPager;
    private LinearLayout bottomLl;
    private LinearLayout indicatorLayout;
    private TextView titleTv;

    /**
     * One dot per real image, left empty for a single image so setIndicator then loops over
     * nothing.
     */
    private ImageView[] indicators = new ImageView[0];

    /**
     * Page views in adapter order; the adapter hands out these same instances, so for N images
     * above one it holds N + 2 views.
     */
    private final List<View> pageViews = new ArrayList<>();

    private ArrayList<BannerInfo> infos = new ArrayList<>();

    private ImageCycleViewListener mImageCycleViewListener;

    /**
     * 自动翻页的间隔（毫秒）
     */
    private int time = 3000;

    /**
     * 当前页在 pageViews 中的下标，多于一张时在 1..N 之间
     */
    private int currentPosition = 0;

    /**
     * True from the first drag or settle until the pager goes idle; the runnable does not advance
     * meanwhile.
     */
    private boolean isScrolling = false;

    private boolean isCycle = false;

    /**
     * 上次自动翻页或手指松开的时间，刚松开手时不自动翻页
     */
    private long releaseTime = 0;

    private CycleViewPagerHandler handler;

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isCycle) {
                return;
            }
            // With time 3000 the check needs more than 2500 ms since releaseTime, so a tick 1 s
            // after the user lets go is skipped and the next tick advances.
            if (!isScrolling && System.currentTimeMillis() - releaseTime > time - 500) {
                // From the last real page N this selects the copy at N + 1, which onPageSelected
                // maps to 1 and the idle handler then jumps to without animation.
                viewPager.setCurrentItem(currentPosition + 1, true);
                releaseTime = System.currentTimeMillis();
            }
            // Reposted even after a skipped tick, so the loop runs until stop clears isCycle.
            handler.postDelayed(this, time);
        }
    };

    public interface ImageCycleViewListener {
        void onImageClick(BannerInfo info);
    }

    public CycleViewPager(Context context) {
        super(context);
        init();
    }

    public CycleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CycleViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.banner_cycle_viewpager, this);
        viewPager = (BaseViewPager) findViewById(R.id.cycleBannerPager);
        bottomLl = (LinearLayout) findViewById(R.id.cycleBannerBottom);
        indicatorLayout = (LinearLayout) findViewById(R.id.cycleBannerIndicator);
        titleTv = (TextView) findViewById(R.id.cycleBannerTitle);
        viewPager.addOnPageChangeListener(this);
        handler = new CycleViewPagerHandler(getContext());
    }

    /**
     * 设置轮播数据并开始自动翻页。showTitle 为 true 时在底部显示当前图的标题。
     * 列表为空时保留原来的内容。
     */
    public void startBanner(ArrayList<BannerInfo> list, ImageCycleViewListener listener, boolean showTitle) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Stops the old loop first so it cannot step the pager while the pages are rebuilt.
        stop();
        mImageCycleViewListener = listener;
        infos = list;

        pageViews.clear();
        int len = list.size();
        // For images A, B, C the pages become C, A, B, C, A, so indices 1 to 3 are the real
        // images.
        if (len > 1) {
            pageViews.add(createImageView(list.get(len - 1)));
            for (BannerInfo info : list) {
                pageViews.add(createImageView(info));
            }
            pageViews.add(createImageView(list.get(0)));
        } else {
            pageViews.add(createImageView(list.get(0)));
        }
        // 只有一张时不能滑动
        viewPager.setScrollable(len > 1);

        indicatorLayout.removeAllViews();
        indicators = new ImageView[len > 1 ? len : 0];
        int size = getResources().getDimensionPixelSize(R.dimen.banner_indicator_size);
        int margin = getResources().getDimensionPixelSize(R.dimen.banner_indicator_margin);
        for (int i = 0; i < indicators.length; i++) {
            ImageView indicator = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = margin;
            params.rightMargin = margin;
            indicators[i] = indicator;
            indicatorLayout.addView(indicator, params);
        }

        titleTv.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        bottomLl.setBackgroundResource(showTitle ? R.color.banner_title_bg : android.R.color.transparent);

        viewPager.setOffscreenPageLimit(len > 1 ? 3 : 1);
        viewPager.setAdapter(new BannerAdapter());
        // Starts on the first real image: index 1 when end copies exist, 0 otherwise; setIndicator
        // takes the image index, hence 0.
        currentPosition = len > 1 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        setIndicator(0);
        start();
    }

    /**
     * Each view keeps its own info, so a tap on an end copy reports the same image as its real
     * page.
     */
    private SimpleDraweeView createImageView(final BannerInfo info) {
        SimpleDraweeView imageView = new SimpleDraweeView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageURI(info.cover);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageCycleViewListener != null) {
                    mImageCycleViewListener.onImageClick(info);
                }
            }
        });
        return imageView;
    }

    /**
     * 开始自动翻页，少于两张时不翻页
     */
    public void start() {
        if (infos.size() <= 1) {
            return;
        }
        isCycle = true;
        // Resetting releaseTime and clearing any pending post keeps a single loop running and
        // delays the first step by a full interval.
        releaseTime = System.currentTimeMillis();
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, time);
    }

    public void stop() {
        isCycle = false;
        handler.removeCallbacks(runnable);
    }

    public boolean isCycle() {
        return isCycle;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * 两端的副本映射到对应的真实页：第 0 页是最后一张，第 N+1 页是第一张
     */
    @Override
    public void onPageSelected(int position) {
        // With three images count is 5: position 0 becomes 3, the real C with dot 2, and position
        // 4 becomes 1, the real A with dot 0.
        int count = pageViews.size();
        currentPosition = position;
        if (count > 1) {
            if (position == 0) {
                currentPosition = count - 2;
            } else if (position == count - 1) {
                currentPosition = 1;
            }
            setIndicator(currentPosition - 1);
        } else {
            setIndicator(0);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        isScrolling = state != ViewPager.SCROLL_STATE_IDLE;
        if (!isScrolling) {
            // Ending a swipe counts as a release, so the runnable waits about a full interval
            // before its next step.
            releaseTime = System.currentTimeMillis();
            // 停在副本上时无动画跳到真实页
            if (viewPager.getCurrentItem() != currentPosition) {
                viewPager.setCurrentItem(currentPosition, false);
            }
        }
    }

    private void setIndicator(int index) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setImageResource(i == index ? R.drawable.banner_indicator_focused : R.drawable.banner_indicator_unfocused);
        }
        if (index >= 0 && index < infos.size()) {
            titleTv.setText(infos.get(index).title);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view itself and returns it as the key, which isViewFromObject
            // compares by identity.
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on notifyDataSetChanged, so the pager rebuilds all of
            // them.
            return POSITION_NONE;
        }
    }
}
