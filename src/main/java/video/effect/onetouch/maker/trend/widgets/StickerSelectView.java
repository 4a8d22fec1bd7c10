/*
 * Wraps a ViewPager of sticker pages with a tab strip and routes additions, removals and clicks to
 * a StickerPagerAdapter. The adapter is built in the constructor, before any click listener can be
 * set. For that reason setStickerOnClickListener stores the listener and also forwards it to the
 * adapter that already exists. The DIY page is treated as the first page and the Giphy page as the
 * last. dispose releases the tab strip and the adapter, and the view should not be used after
 * that.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import mobi.alriro.lib.activity.FragmentActivityTemplate;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.widgets.adapters.StickerPagerAdapter;

public class StickerSelectView extends FrameLayout {
    StickerPagerAdapter mStickerAdapter;
    private static final String SELECT_STICKER_KEY = "sticker_select_view_key";
    Context mContext;
    ViewPager mPager;
    private StickerPagerTabStrip tab;

    private static final int SELECT_STICKER_CODE = 3;

    public StickerSelectView(Context context) {
        super(context);
        iniView(context);
    }

    public StickerSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView(context);
    }

    private ImageView stickerPathBtn;
    private StickerSelectGridFragment.OnStickerIconItemClickListener listener;

    /**
     * Inflates the layout into this frame and finds the pager and tab strip. The adapter is built
     * last because it needs both of them.
     */
    private void iniView(Context context) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_selector_sticker, this, true);
        mPager = (ViewPager) findViewById(R.id.pager);
        tab = (StickerPagerTabStrip) findViewById(R.id.indicator);
        mContext = context;
        setStickerAdapter();


    }

    /**
     * The context is cast without a check, so the view only works inside a
     * FragmentActivityTemplate; any other context throws ClassCastException here.
     */
    private FragmentActivityTemplate getMyContext() {
        return (FragmentActivityTemplate) getContext();
    }

    /**
     * Clears the listener before clearing the adapter, so no click can arrive during teardown.
     * After this call mStickerAdapter is null.
     */
    public void dispose() {
        tab.release();
        if (mStickerAdapter != null) {
            mStickerAdapter.setOnStickerItemClickListener(null);
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
    }

    /**
     * Any adapter already in place is cleared first. The new one gets the current listener, which
     * is still null when this runs from the constructor, and the tab strip is then bound to the
     * pager that has the new adapter.
     */
    private void setStickerAdapter() {
        if (mStickerAdapter != null) {
            mStickerAdapter.clearAll();
            mStickerAdapter = null;
        }
        mStickerAdapter = new StickerPagerAdapter(getMyContext()
                .getSupportFragmentManager(), getMyContext());

        mStickerAdapter.setOnStickerItemClickListener(listener);
        mPager.setAdapter(mStickerAdapter);
        tab.setViewPager(mPager);
    }

    /**
     * Keeps the listener so it survives an adapter rebuild, and passes it on right away if an
     * adapter exists.
     */
    public void setStickerOnClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        if (mStickerAdapter != null)
            mStickerAdapter.setOnStickerItemClickListener(listener);
    }

    public void addDataDiySticker() {
        mStickerAdapter.addDataDiySticker();
    }

    /**
     * Unlike addDataDiySticker, this calls notifyDataSetChanged itself, so the pager redraws its
     * pages.
     */
    public void addDataGiphySticker() {
        mStickerAdapter.addDataGiphySticker();
        mStickerAdapter.notifyDataSetChanged();
    }

    /**
     * A removal goes to the DIY page while the first page is showing and to the Giphy page while
     * the last one is; on any other page the index is ignored.
     */
    public void removeDataDiySticker(int index) {
        if (mPager.getCurrentItem() == 0) {
            mStickerAdapter.removeDataDiySticker(index);
            mStickerAdapter.notifyDataSetChanged();
        } else if (mPager.getCurrentItem() == mStickerAdapter.getCount() - 1) {
            mStickerAdapter.removeDataDiphySticker(index);
            mStickerAdapter.notifyDataSetChanged();
        }

    }

}
