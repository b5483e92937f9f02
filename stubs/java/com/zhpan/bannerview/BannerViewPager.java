// Stand-in for com.zhpan.bannerview.BannerViewPager (the BannerViewPager library): a banner laid out
// from XML that pages through its data with an androidx ViewPager2, one page per item.
package com.zhpan.bannerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Collections;
import java.util.List;

public class BannerViewPager<T> extends FrameLayout {

    private final ViewPager2 viewPager;
    private BaseBannerAdapter<T> adapter;
    private int pageStyle;
    private float pageScale = 1f;
    private int pageMargin;

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaseBannerAdapter<T> getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** Any style but 0 shrinks the pages beside the current one to pageScale as they move away. */
    public BannerViewPager<T> setPageStyle(int pageStyle, float pageScale) {
        this.pageStyle = pageStyle;
        this.pageScale = pageScale;
        updateTransformer();
        return this;
    }

    /** Gap in pixels between pages. */
    public BannerViewPager<T> setPageMargin(int pageMargin) {
        this.pageMargin = pageMargin;
        updateTransformer();
        return this;
    }

    public BannerViewPager<T> registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
        return this;
    }

    /** The items shown now, first page first. */
    public List<T> getData() {
        return adapter != null ? adapter.getData() : Collections.emptyList();
    }

    /** Shows the items, starting on the first page. */
    public void create(List<T> data) {
        // Shows the pages with no auto-play and no endless loop, unlike the library's
        // BannerViewPager, which by default scrolls on its own and loops past the last page.
        if (adapter == null) {
            throw new IllegalStateException("setAdapter must be called before create");
        }
        adapter.setData(data);
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
        }
        viewPager.setCurrentItem(0, false);
    }

    public void removeItem(int position) {
        if (adapter != null && position >= 0 && position < adapter.getItemCount()) {
            adapter.removeItem(position);
        }
    }

    private void updateTransformer() {
        CompositePageTransformer transformer = new CompositePageTransformer();
        if (pageMargin > 0) {
            transformer.addTransformer(new MarginPageTransformer(pageMargin));
        }
        if (pageStyle != 0 && pageScale > 0f && pageScale < 1f) {
            transformer.addTransformer((page, position) -> {
                float scale = 1f - (1f - pageScale) * Math.min(1f, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            });
        }
        viewPager.setPageTransformer(transformer);
    }
}
