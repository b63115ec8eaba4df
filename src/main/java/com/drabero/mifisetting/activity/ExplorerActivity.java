/*
 * Shows the downloaded images as full-screen pages that the user swipes through.
 * ImageBrowsePresenter is created in onCreate and asked to load the images. It answers through
 * setImageBrowse with the path list and a start index. That call builds the pager and sets the
 * title. On every page change, showPosition writes the new index into the presenter and reads the
 * current path back for the title. Each page decodes its bitmap only when the pager creates it, at
 * a sample size fitted to the screen.
 */
package com.drabero.mifisetting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabero.mifisetting.R;
import com.drabero.mifisetting.common.BaseActivity;
import com.drabero.mifisetting.util.FileUtil;
import com.drabero.mifisetting.util.ScreenUtils;
import com.drabero.mifisetting.view.ImageBrowsePresenter;
import com.drabero.mifisetting.view.ImageBrowseView;

import java.util.List;

/**
 * Pages through the downloaded images, starting at the one tapped in the download history. The
 * title shows the current image's name.
 */
public class ExplorerActivity extends BaseActivity implements ImageBrowseView, View.OnClickListener {

    private ImageBrowsePresenter presenter;
    private ViewPager viewPager;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explorer);

        findViewById(R.id.back).setOnClickListener(this);
        title = (TextView) findViewById(R.id.title);
        findViewById(R.id.right_menu).setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.explorer_viewpager);

        presenter = new ImageBrowsePresenter(this);
        // All the views are looked up before this call, because setImageBrowse uses viewPager and
        // title.
        presenter.loadImage();
    }

    @Override
    public void setImageBrowse(final List<String> images, int position) {
        // An empty list closes the screen, since there would be no page to show.
        if (images.isEmpty()) {
            ScreenUtils.showToast(this, getString(R.string.explorer_no_image));
            finish();
            return;
        }
        // -1 (the tapped file is not an image) or an index past the list shows the first image.
        if (position < 0 || position >= images.size()) {
            position = 0;
        }
        viewPager.setAdapter(new ImagePagerAdapter(images));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showPosition(i);
            }
        });
        // false jumps straight to the start page without scrolling through the pages before it.
        // onPageSelected may not fire for this jump, so the title is set by hand on the next line.
        viewPager.setCurrentItem(position, false);
        showPosition(position);
    }

    private void showPosition(int position) {
        // The index must be stored before getPositionImage is read, because that call returns the
        // path at the stored index.
        presenter.setPosition(position);
        title.setText(FileUtil.getNameFromFilepath(presenter.getPositionImage()));
    }

    @Override
    public Intent getDataIntent() {
        return getIntent();
    }

    @Override
    public Context getMyContext() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Each page is a fresh ImageView. The view itself is the key returned by instantiateItem,
     * which is why isViewFromObject only compares the two.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private List<String> images;

        ImagePagerAdapter(List<String> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ExplorerActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Decoding runs on the main thread each time the pager creates a page, including pages
            // it recreates after destroying them.
            imageView.setImageBitmap(decodeSampled(images.get(position)));
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view drops the ImageView and with it the reference to its bitmap.
            container.removeView((View) object);
        }
    }

    /**
     * Decodes the image at a power-of-two sample size that still covers the screen.
     */
    private Bitmap decodeSampled(String path) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first pass reads only outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample doubles while both halved sides still cover the screen. Example: a 4320x7680
        // image on a 1080x1920 screen goes 1 to 2 (2160x3840), then 2 to 4 (1080x1920). It stops
        // at 4 because 540 is below 1080, so the bitmap decodes at 1080x1920.
        while (options.outWidth / (sample * 2) >= metrics.widthPixels
                && options.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
