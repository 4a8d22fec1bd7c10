/*
 * Shows the user's saved videos in a two-column grid and can put one native ad in that grid.
 * onCreate reads the video list on a background thread and posts the runnable back to the main
 * thread. The runnable copies the items into objectList, builds StudioAdapter with play, delete
 * and share callbacks, and then asks for an ad. The ad comes from AdMob when SysConfig.isChina is
 * set; otherwise it comes from Facebook, falling back to AdMob on error. A loaded ad adds the
 * marker to objectList at index 1, and onDestroy drops a pending runnable and destroys the
 * Facebook ad.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.VideoItemInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.AdUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.utils.StudioInfoProvider;
import video.effect.onetouch.maker.trend.widgets.adapters.StudioAdapter;

public class StudioActivity extends FragmentActivityTemplate {
    /**
     * Created while the activity is built on the main thread, so runnables posted to it from the
     * loader thread run on the main thread and may touch views.
     */
    private Handler handler = new Handler();
    private TextView noFileText;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * Assigned by the background thread in onCreate and read only by runnable, which that thread
     * posts after the assignment.
     */
    private List<VideoItemInfo> infoList;
    private StudioAdapter studioAdapter;
    private StudioInfoProvider studioInfoProvider;
    /**
     * Holds the video items, plus an Integer 1 at index 1 that marks the ad row once an ad loads; the
     * delete logic depends on that position.
     */
    private List<Object> objectList = new ArrayList<>();
    private int iconSize;
    /**
     * With no items it only shows the empty text, so studioAdapter stays null and no ad is
     * requested. Otherwise the adapter must exist before callShowAd, because both ad callbacks
     * call studioAdapter.setAdView.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(infoList.size() < 1){
                noFileText.setVisibility(View.VISIBLE);
                return;
            }
            noFileText.setVisibility(View.GONE);
            for(int i = 0; i < infoList.size(); i++){
                objectList.add(infoList.get(i));
            }
            studioAdapter = new StudioAdapter(StudioActivity.this,objectList);
            studioAdapter.setListener(new StudioAdapter.StudioAdapterListener() {
                @Override
                public void onPlayBtnClick(VideoItemInfo info) {
                    if(info.isAvailable()) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        if (info != null) {
                            File imageFile = new File(info.getPath());
                            try{
                                // The content Uri uses the package name as the provider authority;
                                // getUriForFile throws IllegalArgumentException for files outside
                                // the provider's paths, which the catch below absorbs.
                                Uri imageUri = FileProvider.getUriForFile(StudioActivity.this, getPackageName(), imageFile);
                                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                    imageUri = Uri.fromFile(imageFile);
                                }
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(imageUri, "video/*");
                                startActivity(intent);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }
                }

                @Override
                public void onDelBtnClick(VideoItemInfo info, int pos) {
                    // The stored record is deleted first; then objectList is updated so that,
                    // where an ad is shown, the marker stays at index 1.
                    if(objectList.size() > pos && info != null) {
                        studioInfoProvider.deleteVideoItemInfo(info);
                        // Deleting item 0 shifts everything left, so the marker must move back to
                        // index 1. For example [A, 1, B] becomes [A, B], then [B], then [B, 1],
                        // while [A, 1] becomes an empty list and shows the empty text.
                        if (pos == 0) {
                            if (objectList.size() > 1) {
                                if (objectList.get(1) instanceof VideoItemInfo) {
                                    objectList.remove(pos);
                                } else {
                                    if(objectList.size()>2) {
                                        objectList.remove(1);
                                        objectList.remove(pos);
                                        objectList.add(1,1);
                                    }else{
                                        objectList.remove(1);
                                        objectList.remove(pos);
                                        noFileText.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                objectList.remove(pos);
                                noFileText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Past index 0 the marker is unaffected; for example, deleting B at
                            // position 2 turns [A, 1, B, C] into [A, 1, C].
                            objectList.remove(pos);
                        }
                        // A full refresh is used because removals and the re-insert shift several
                        // positions at once.
                        studioAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onShareBtnClick(VideoItemInfo info) {
                    try{
                        File imageFile = new File(info.getPath());
                        Uri imageUri = FileProvider.getUriForFile(StudioActivity.this, getPackageName(), imageFile);

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        // setFlags replaces any flags with read permission only, so the receiving
                        // app can open the content Uri.
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.putExtra(Intent.EXTRA_STREAM, imageUri);
                        startActivity(share);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            recyclerView.setAdapter(studioAdapter);

            callShowAd();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystudio);

        TextView logo = (TextView) findViewById(R.id.studio_logo_text);
        // The shared application typeface is applied to the title text.
        logo.setTypeface(RightVideoApplication.TextFont);

        // Tile edge for the ad views: (screen width - dip2px(this,30)) / 2. If these return 1080 and
        // 90, iconSize is 495.
        iconSize = (ScreenInfoUtil.getScreenWidth(this) - ScreenInfoUtil.dip2px(this,30))/2;

        noFileText = (TextView) findViewById(R.id.studio_no_file_text);
        findViewById(R.id.studio_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudioActivity.this.finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Two columns; the spacing decoration below is built with the same span count.
        layoutManager = new GridLayoutManager(this,2);
        recyclerView.setLayoutManager(layoutManager);
        // Spacing uses the same dip2px call as the tile size above; the span count must match the
        // layout manager's 2.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, ScreenInfoUtil.dip2px(this,10)));

        studioInfoProvider = new StudioInfoProvider(this);
        // Reading the list runs off the main thread; only the hand-off through handler touches the
        // UI.
        new Thread(){
            @Override
            public void run() {
                infoList = studioInfoProvider.getList();
                handler.post(runnable);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Neither a list still to be shown nor the ad keeps this screen once it is left.
        handler.removeCallbacks(runnable);
        // nativeAd is non-null only if the Facebook path ran.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // The icon loader is released only when an adapter was created, i.e. when the list was
        // non-empty.
        if(studioAdapter != null) {
            mobi.alriro.ffplayerlib.bitmap.VideoIconLoader.getInstance().release();
        }
    }

    /**
     * Requests an ad only for a non-empty list with network available; isChina selects AdMob
     * directly, and otherwise Facebook is tried first.
     */
    private void callShowAd(){
        if(infoList != null && infoList.size() > 0  && AdUtil.isNetworkAvailable(this)){
            if(SysConfig.isChina) {
                loadAdmobNormalAd();
            }else{
                loadFacebookNativeAd();
            }
        }
    }

    /**
     * Kept as a field so onDestroy can destroy it.
     */
    private NativeAd nativeAd;
    private void loadFacebookNativeAd(){
        nativeAd = new NativeAd(this, SysConfig.FACEBOOK_STUDIO);
        nativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                loadAd((NativeAd) ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Any Facebook error falls through to the AdMob request.
                loadAdmobNormalAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                super.onLoggingImpression(ad);
            }
        });
        nativeAd.loadAd();
    }

    /**
     * unregisterView clears any earlier binding before views are bound to this ad again.
     */
    private synchronized void loadAd(NativeAd ad) {
        if (ad == null) {
            return;
        }
        ad.unregisterView();

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // With a null root, the attach flag has no effect and the inflated container itself is
        // returned.
        RelativeLayout nativeAdContainer = (RelativeLayout) inflater.inflate(R.layout.studio_facebook_native, null, true);

        RelativeLayout image_layout = (RelativeLayout) nativeAdContainer.findViewById(R.id.ad_image_layout);
        // Sized as an iconSize square to match one grid tile.
        image_layout.setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        image_layout.setBackgroundResource(R.mipmap.img_studio_adbg);

        ImageView nativeAdIcon = (ImageView) nativeAdContainer.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdContainer.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdContainer.findViewById(R.id.native_ad_media);
        TextView nativeAdCallToAction = (TextView) nativeAdContainer.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text.
        nativeAdTitle.setText(ad.getAdTitle());
        nativeAdCallToAction.setText(ad.getAdCallToAction());

        NativeAd.downloadAndDisplayImage(ad.getAdIcon(), nativeAdIcon);

        nativeAdMedia.setNativeAd(ad);

        LinearLayout adChoicesContainer = (LinearLayout) nativeAdContainer.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(StudioActivity.this, ad, true);
        adChoicesContainer.addView(adChoicesView);

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);

        // Only the title and call-to-action views react to taps.
        ad.registerViewForInteraction(nativeAdContainer, clickableViews);

        // Adding at index 1 is valid even for a single item: [A] becomes [A, 1].
        if(objectList.size() > 0){
            studioAdapter.setAdView(nativeAdContainer);
            objectList.add(1,1);
            studioAdapter.notifyDataSetChanged();
        }
    }

    private void loadAdmobNormalAd(){
        // Nothing is requested without network or when ads have been removed.
        if(!AdUtil.isNetworkAvailable(this) || AdUtil.isAdRemoved(this)){
            return;
        }
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated before the request so both listeners below work on the same view.
            final NativeContentAdView adView = (NativeContentAdView) inflater.inflate(R.layout.studio_ad_content, null, true);

            AdLoader adLoader = new AdLoader.Builder(StudioActivity.this, SysConfig.ADMOIB_STUDIO)
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            // Fills the pre-inflated view once the content ad arrives.
                            populateContentAdView(nativeContentAd, adView);
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Same marker insertion as the Facebook path.
                            if (objectList.size() > 0) {
                                studioAdapter.setAdView(adView);
                                objectList.add(1, 1);
                                studioAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Registers each asset view on the ad view and then fills it; the logo and image are set only
     * when the ad provides them.
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        RelativeLayout image_layout = (RelativeLayout) adView.findViewById(R.id.ad_image_layout);
        // Sized to one grid tile, like the Facebook container.
        image_layout.setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        image_layout.setBackgroundResource(R.mipmap.img_studio_adbg);


        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        com.google.android.gms.ads.formats.NativeAd.Image logoImage = nativeContentAd.getLogo();

        // The logo is optional, so a missing logo leaves the view empty.
        if (logoImage != null) {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
        }

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        // Called after the asset views are registered, so the ad can bind to them.
        adView.setNativeAd(nativeContentAd);
    }


    /**
     * Gives every cell equal outer and inner gaps: each column takes part of the spacing on its
     * left and right sides so that neighbouring gaps add up to one full spacing.
     */
    public static class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;//列数
        private int spacing;

        public GridSpacingItemDecoration(int spanCount, int spacing) {
            this.spanCount = spanCount;
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column
            // With spanCount 2 and spacing 30, column 0 gets left 30 and right 15, and column 1
            // gets left 15 and right 30. The inner gap is 15 + 15 = 30. Integer division rounds
            // down, so spacing 31 gives column 1 a left of 31 - 15 = 16.
            outRect.left =  spacing - column * spacing /spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            // Only the first row gets a top gap; every cell gets a bottom gap, so rows are
            // separated by one spacing.
            if (position < spanCount) {
                // top edge
                outRect.top = this.spacing;
            }
            outRect.bottom = this.spacing; // item bottom
        }
    }
}
