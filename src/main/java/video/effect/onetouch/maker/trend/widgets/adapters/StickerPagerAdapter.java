/*
 * Turns the sticker menu into pager pages and supplies each tab's icon. Position 0 is built as a
 * DIY grid, position menuManager.getCount() as a Giphy grid, and every position between them as a
 * sticker grid fed by the menu resource at that index. Each page built by getItem gets the stored
 * click listener and is appended to fragmentList, which clearAll walks to free bitmaps once the
 * pager is done. The add/remove methods go to the most recently built DIY or Giphy page. Because
 * getItemPosition always returns POSITION_NONE, a data-set change makes the pager rebuild its
 * pages through getItem.
 */
package video.effect.onetouch.maker.trend.widgets.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.resources.DiyStickerAssetsManager;
import video.effect.onetouch.maker.trend.resources.GiphyAssetsManager;
import video.effect.onetouch.maker.trend.resources.StickerGroupRes;
import video.effect.onetouch.maker.trend.resources.StickerMenuManager;
import video.effect.onetouch.maker.trend.resources.VideoStickerManager;
import video.effect.onetouch.maker.trend.type.StickerTypeEnum;
import video.effect.onetouch.maker.trend.widgets.DiyStickerSelectGridFragment;
import video.effect.onetouch.maker.trend.widgets.GiphySelectGridFragment;
import video.effect.onetouch.maker.trend.widgets.StickerPagerTabStrip;
import video.effect.onetouch.maker.trend.widgets.StickerSelectGridFragment;

/**
 * Pager of sticker groups. Page 0 is always the DIY sticker page and the last one the Giphy downloads.
 * Every other page is built from the menu entry at the same position. Tab icons are also supplied here.
 */
public class StickerPagerAdapter extends FragmentStatePagerAdapter implements StickerPagerTabStrip.IconTabProvider {

    /**
     * Shared menu singleton; its count decides both the page count and which position is the Giphy
     * page.
     */
    private StickerMenuManager menuManager;
    protected Context mContext;
    /**
     * The fragment most recently returned by getItem. This is not necessarily the page on screen,
     * because the pager also builds neighbouring pages ahead of time.
     */
    Fragment currentFragment;
    /**
     * Kept so that pages built later also receive the listener in getItem.
     */
    StickerSelectGridFragment.OnStickerIconItemClickListener listener;
    private FragmentManager mFragmentManager;
    /**
     * Every fragment getItem has built, in build order. Entries are only ever added, so a position
     * the pager builds again appears more than once. clearAll sets the list to null.
     */
    private List<Fragment> fragmentList;
    /**
     * The DIY page most recently built, which is the one the pager shows at position 0.
     */
    private DiyStickerSelectGridFragment diyFragment;
    /**
     * The Giphy page most recently built, which is the one the pager shows last.
     */
    private GiphySelectGridFragment giphyFragment;

    public StickerPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        mContext = context;
        mFragmentManager = fragmentManager;
        // The singleton is obtained with the application context instead of the context passed in.
        menuManager = StickerMenuManager.getInstance(RightVideoApplication.context);
        fragmentList = new ArrayList<>();

    }

    /**
     * Stores the listener for future pages and also pushes it to the last built page if that page
     * is a DIY or sticker grid.
     */
    public void setOnStickerItemClickListener(StickerSelectGridFragment.OnStickerIconItemClickListener listener) {
        this.listener = listener;
        if (currentFragment != null) {
            if (currentFragment instanceof DiyStickerSelectGridFragment) {
                ((DiyStickerSelectGridFragment) currentFragment).setOnTemplateIconItemClickListener(listener);
            } else if (currentFragment instanceof StickerSelectGridFragment) {
                ((StickerSelectGridFragment) currentFragment).setOnTemplateIconItemClickListener(listener);
            }
        }
    }

    @Override
    public Fragment getItem(int pos) {
        // Example: with 5 menu entries, getCount is 6, page 0 is DIY, page 5 is Giphy, and pages 1
        // to 4 use menu entries 1 to 4.
        if (pos == 0) {
            DiyStickerAssetsManager diyStickerAssetsManager = new DiyStickerAssetsManager(mContext, StickerTypeEnum.DIY);
            currentFragment = diyFragment = new DiyStickerSelectGridFragment();
            ((DiyStickerSelectGridFragment) currentFragment).initData(diyStickerAssetsManager);
            ((DiyStickerSelectGridFragment) currentFragment).setOnTemplateIconItemClickListener(listener);
        } else if (pos == menuManager.getCount()) {
            currentFragment = giphyFragment = new GiphySelectGridFragment();
            ((GiphySelectGridFragment) currentFragment).initData(new GiphyAssetsManager(mContext, StickerTypeEnum.GIPHY));
            ((GiphySelectGridFragment) currentFragment).setOnTemplateIconItemClickListener(listener);
        } else {
            // The cast requires the menu entry at this position to be a StickerGroupRes; any other
            // type throws ClassCastException here.
            StickerGroupRes stickerGroupRes = (StickerGroupRes) menuManager.getRes(pos);
            VideoStickerManager stickerAssetsManager = stickerGroupRes.getStickerManager();
            currentFragment = new StickerSelectGridFragment();
            ((StickerSelectGridFragment) currentFragment).initData(stickerAssetsManager);
            ((StickerSelectGridFragment) currentFragment).setOnTemplateIconItemClickListener(listener);
        }
        fragmentList.add(currentFragment);
        return currentFragment;
    }

    @Override
    public int getCount() {
        // The extra page is the Giphy page. Menu entry 0 has no page of its own because position 0
        // shows DIY content instead.
        int count = menuManager.getCount() + 1;
        return count;
    }

    /**
     * Frees the bitmaps of every fragment built so far and then drops the list. After this,
     * getItem dereferences a null list, so call it only when the pager is finished.
     */
    public void clearAll() {
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof DiyStickerSelectGridFragment) {
                    ((DiyStickerSelectGridFragment) fragment).clearBitmapMemory();
                } else if (fragment instanceof StickerSelectGridFragment) {
                    ((StickerSelectGridFragment) fragment).clearBitmapMemory();
                } else if (fragment instanceof GiphySelectGridFragment) {
                    ((GiphySelectGridFragment) fragment).clearBitmapMemory();
                }
            }
        }
        // Set to null even when it was already null, so repeated calls do nothing further.
        fragmentList = null;
    }

    /**
     * Icons come from the menu for every position but the last, including 0, even though page 0
     * shows DIY content.
     */
    @Override
    public Bitmap getPageIconResBitmap(int pos) {
        // The Giphy tab gets the platform search icon, decoded anew on every call.
        if (pos == menuManager.getCount()) {
            return BitmapFactory.decodeResource(mContext.getResources(), android.R.drawable.ic_menu_search);
        }
        return menuManager.getRes(pos).getIconBitmap();
    }

    /**
     * Does nothing until getItem has built page 0. After a rebuild it targets the newest DIY page.
     */
    public void addDataDiySticker() {
        if (diyFragment != null) {
            diyFragment.addDataDiySticker();
        }
    }

    /**
     * Does nothing until the Giphy page has been built once.
     */
    public void addDataGiphySticker() {
        if (giphyFragment != null) {
            giphyFragment.addDataGiphySticker();
        }
    }

    /**
     * Forwards the index unchanged to the DIY page, which must accept it.
     */
    public void removeDataDiySticker(int index) {
        if (diyFragment != null) {
            diyFragment.removeDataDiySticker(index);
        }
    }

    /**
     * Forwards the index unchanged to the Giphy page's removeDataGiphySticker.
     */
    public void removeDataDiphySticker(int index) {
        if (giphyFragment != null) {
            giphyFragment.removeDataGiphySticker(index);
        }
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged destroy and re-create every page. Each re-created
     * page replaces diyFragment or giphyFragment and is appended to fragmentList.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
