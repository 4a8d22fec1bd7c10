/*
 * Builds one square ImageView per pager page from bitmaps the adapter supplies and keeps those
 * bitmaps so release can recycle them. Selection runs both ways: a tab click sets the pager's
 * item, and the page listener recolours and centres the matching tab.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * Row of icon tabs for a ViewPager whose adapter is an IconTabProvider. A tap selects the page,
 * and the tab of the current page is highlighted.
 */
public class StickerPagerTabStrip extends HorizontalScrollView {
    private LinearLayout tabsContainer;
    private ViewPager pager;
    private List<Bitmap> icons = new ArrayList<>();

    public StickerPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager's adapter must already be set and implement IconTabProvider, or the cast throws;
     * release clears tabs and icons from any earlier call before the rebuild.
     */
    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        release();
        IconTabProvider provider = (IconTabProvider) pager.getAdapter();
        // 48 dp square tabs with 8 dp padding on every side leave 32 dp for the icon.
        int size = ScreenInfoUtil.dip2px(getContext(), 48);
        int padding = ScreenInfoUtil.dip2px(getContext(), 8);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // A final copy per pass, so each click listener captures its own page index.
            final int position = i;
            Bitmap icon = provider.getPageIconResBitmap(i);
            icons.add(icon);
            ImageView tab = new ImageView(getContext());
            tab.setPadding(padding, padding, padding, padding);
            tab.setImageBitmap(icon);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(size, size));
        }
        // Marks the starting page, since onPageSelected only reports later changes.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setBackgroundColor(i == position ? Color.parseColor("#E0E0E0") : Color.TRANSPARENT);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: a 96 px tab at left 480 in a 400 px strip scrolls to 480 - 152 =
            // 328; out-of-range targets are clamped by HorizontalScrollView.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /**
     * Drops the tabs and recycles their icons.
     */
    public void release() {
        // Views go first, so no ImageView is left holding a bitmap recycled below.
        tabsContainer.removeAllViews();
        for (Bitmap icon : icons) {
            if (icon != null && !icon.isRecycled()) {
                icon.recycle();
            }
        }
        icons.clear();
    }

    public interface IconTabProvider {
        Bitmap getPageIconResBitmap(int position);
    }
}
