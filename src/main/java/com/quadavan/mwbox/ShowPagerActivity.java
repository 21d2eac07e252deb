/*
 * Shows a four-page welcome slideshow and leads to MainActivity_ through a bottom image that
 * appears once the last page is selected. The adapter inflates one image page per position. The
 * activity listens to page changes and reveals the bottom view when index 3 is selected. Tapping
 * that view starts the main screen and finishes this activity, so pressing back does not return to
 * the slideshow.
 */
package com.quadavan.mwbox;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quadavan.library.util.UIUtils;
import com.quadavan.mwbox.common.widget.ShowPageIndicator;

import qiu.niorgai.StatusBarCompat;

public class ShowPagerActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Only ever set to VISIBLE here, never hidden again, so it stays shown after swiping back from
     * the last page.
     */
    ImageView bottom;
    ViewPager viewPager;
    ShowPageIndicator indicator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_activity);
        StatusBarCompat.translucentStatusBar(this);
        bottom = (ImageView) findViewById(R.id.bottom);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (ShowPageIndicator) findViewById(R.id.indicator);

        viewPager.setAdapter(new CoolPagerAdapter());
        viewPager.addOnPageChangeListener(this);
        indicator.setViewPager(viewPager);
        // Indicator dot radius is converted from 4 dp to pixels.
        indicator.setRadius(UIUtils.dip2px(4));

        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity_.intent(ShowPagerActivity.this).start();
                finish();
            }
        });

    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Index 3 is the last page because getCount returns 4; changing the count means changing
        // this check too.
        if (position == 3) {
            bottom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class CoolPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by the view itself, because instantiateItem returns the inflated
            // view as its key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with a null parent and then added to the container by hand, because
            // PagerAdapter expects instantiateItem to add the page itself.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.show_pager_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
            int res = 0;
            switch (position) {
                case 0:
                    res = R.mipmap.welcome1;
                    break;
                case 1:
                    res = R.mipmap.welcome2;
                    break;
                case 2:
                    res = R.mipmap.welcome3;
                    break;
                // The default branch covers index 3 and any higher position.
                default:
                    res = R.mipmap.welcome4;
                    break;
            }
            imageView.setImageResource(res);
            container. addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view object that instantiateItem returned for this position.
            container.removeView((View)object);
        }
    }
}
