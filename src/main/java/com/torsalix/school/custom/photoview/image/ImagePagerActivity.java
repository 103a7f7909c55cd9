/*
 * Shows a full-screen, black pager of pictures whose addresses come in the launching Intent,
 * starting at a given index. A ViewPager fills the screen with one ImageView per page, created and
 * removed by the inner adapter, and ImageLoader fills each view from its address. A TextView over
 * the bottom of the pager shows the current page as "i/n" and is refreshed on every page change
 * and once after setup.
 */
package com.torsalix.school.custom.photoview.image;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.shrek.base.imageLoader.core.ImageLoader;

/**
 * Pages through full-size pictures: extras "image_urls" (String[]) and "image_index" (the one to
 * open at); the text at the bottom shows "i/n".
 */
public class ImagePagerActivity extends Activity {
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private String[] urls;
    private ViewPager pager;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getCount and showIndicator read this array's length, so the extra has to be present.
        urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        // Defaults to the first picture when the extra is absent.
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        pager = new ViewPager(this);
        pager.setAdapter(new ImagePagerAdapter());
        // Keeps the "i/n" text in step with pages the user swipes to.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        indicator = new TextView(this);
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(18);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 20 dp turned into pixels, e.g. density 2.0 gives a 40 px gap from the bottom.
        lp.bottomMargin = (int) (20 * getResources().getDisplayMetrics().density);
        root.addView(indicator, lp);

        setContentView(root);

        // false jumps straight to the page with no scroll animation.
        pager.setCurrentItem(index, false);
        // Sets the text directly because no page change happens when the start index is already
        // the current page, e.g. index 0.
        showIndicator(index);
    }

    private void showIndicator(int position) {
        // Positions are 0-based, so the third of five pictures shows "3/5".
        indicator.setText((position + 1) + "/" + urls.length);
    }

    /**
     * Makes a fresh ImageView per page and drops it when the pager lets the page go; nothing is
     * recycled.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImagePagerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView);
            // Asks ImageLoader to fill the view from the page's address; the view is already in
            // the pager at this point.
            ImageLoader.getInstance().displayImage(urls[position], imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
