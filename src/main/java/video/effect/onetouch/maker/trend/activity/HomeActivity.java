/*
 * Home screen: it wires the video, photo and studio buttons to their activities and sets the
 * follow button's look and action from SysConfig.isChina and whether a certain package is
 * installed. onStart decodes the background and banner bitmaps and onStop recycles them, so they
 * are held only while the screen is visible. On Android 6.0+ a PermissionsHelper requests storage
 * and wake-lock permissions, and onResume re-checks them until they are granted. Each resume also
 * copies the "music" assets to dir. The first resume hides xiaomi_layout after two seconds.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.app.AppUtil;
import mobi.alriro.lib.bitmap.BitmapRecycleUtil;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.instagram.InstagramChecker;
import mobi.alriro.lib.packages.PackageNames;
import mobi.alriro.lib.rate.RateUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.utils.FileUtils;
import video.effect.onetouch.maker.trend.utils.PermissionsHelper;
import video.effect.onetouch.maker.trend.widgets.HomeInsDialog;
import video.effect.onetouch.maker.trend.widgets.RecommendDialog;

public class HomeActivity extends FragmentActivityTemplate implements PermissionsHelper.PermissionsListener {

	private ImageView topAdImage;

	private ImageView homeImage;
	private FrameLayout btn_home_follow_me;
	private PermissionsHelper mPermissionsHelper;
	/**
	 * Once true, onResume stops re-checking. A failed request sets it false and closes the
	 * activity.
	 */
	private boolean mPermissionsSatisfied = false;

	/**
	 * True only until the first onResume, so the xiaomi_layout hide is scheduled just once.
	 */
	private boolean isCreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		setTextFace(R.id.txt_home_video);
		setTextFace(R.id.txt_home_gallery);
		setTextFace(R.id.txt_home_my_studio);
		setTextFace(R.id.txt_home_follow_me);
		setTextFace(R.id.txt_home_logo);

		homeImage = (ImageView) findViewById(R.id.img_home_bj);
		topAdImage = (ImageView) findViewById(R.id.img_home_top_ad);
		// 中间 广告
		btn_home_follow_me=(FrameLayout) findViewById(R.id.btn_home_follow_me);
		btn_home_follow_me.setOnClickListener(followListener());
		findViewById(R.id.btn_home_video).setOnClickListener(videoListener());
		findViewById(R.id.btn_home_pic).setOnClickListener(picListener());
		findViewById(R.id.btn_home_studio).setOnClickListener(studioListener());
		 // Outside SysConfig.isChina the follow button gets an ad background when the package is
		 // missing. Otherwise its image is swapped for the rate icon.
		 if (!SysConfig.isChina) {
		 boolean isInstalled = AppUtil.isInstalled(this, "mobi.alriro.mycollage");
		 if (!isInstalled) {
		 btn_home_follow_me.setBackgroundResource(R.drawable.img_collage_ad_background);
		 }
		 } else {
		 ((ImageView) findViewById(R.id.img_home_follow_me)).setImageResource(R.mipmap.img_home_rate);
		 }

		// The helper is attached only on 6.0+; onResume treats a null helper as already satisfied.
		if (PermissionsHelper.isMorHigher()) {
			// check runtime permissions for 6.0+
			setupPermissions();
		}
        VideoProject.analytics = new mobi.alriro.lib.activity.CustomLogListener() {
            @Override
            public void logCustom(final String classname, final String msg, final String level) {
            }
        };
        loadXiaomi();
	}

	private void setTextFace(int resid) {
		TextView txt = (TextView) findViewById(resid);
		txt.setTypeface(RightVideoApplication.TextFont);
	}

	// 单击 视频按钮 视频页面
	private View.OnClickListener videoListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, GalleryVideoActivity.class);
				startActivity(intent);
				Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("button ", "video"));
			}
		};
	}

	// 单击 图片按钮 图片页面
	private View.OnClickListener picListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, GalleryPicActivity.class);
				startActivity(intent);
				Answers.getInstance().logCustom(new CustomEvent("home").putCustomAttribute("button ", "photo"));
			}
		};
	}

	// 单击 studio 按钮 StudioActivity
	private View.OnClickListener studioListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, StudioActivity.class);
				startActivity(intent);
			}
		};
	}

	// 单击 广告
	private View.OnClickListener followListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside SysConfig.isChina it opens rating. Otherwise it launches the other app if
				// installed, or shows a RecommendDialog.
				if (SysConfig.isChina) {
					RateUtil.rate(HomeActivity.this);
				} else {
					boolean isInstalled = AppUtil.isInstalled(HomeActivity.this, "mobi.alriro.mycollage");
					if (isInstalled) {
						AppUtil.launch(HomeActivity.this, "mobi.alriro.mycollage", "mobi.alriro.mycollage.activity.HomeActivity");
					} else {
						new RecommendDialog(HomeActivity.this, 1).show();
					}
				}
			}
		};
	}

	private void dialogFollow() {
		final HomeInsDialog dialog = new HomeInsDialog(this);
		dialog.show();
		dialog.setExitTitle(R.string.home_dialog_ins, RightVideoApplication.TextFont);
		dialog.setBtnOkListener(R.string.home_dialog_yes, RightVideoApplication.TextFont, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickFollow();
				dialog.dismiss();
			}
		});

		dialog.setBtnCancelListener(R.string.studio_dialog_no, RightVideoApplication.TextFont, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void clickFollow() {
		boolean hasInsApk = InstagramChecker.isInstalled(HomeActivity.this);
		if (hasInsApk) {
			try {
				Uri uri = Uri.parse("http://instagram.com/_u/example_user");
				Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
				likeIng.setPackage(PackageNames.INSTAGRAM);
				startActivity(likeIng);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			String url = "https://play.google.com/store/apps/details?id=com.instagram.android";
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// A screen 640 px wide or narrower counts as low resolution, and each asset is then loaded
		// with the extra argument 2. The bitmaps are decoded on every start because onStop
		// recycles the previous ones.
		boolean lowres = mobi.alriro.lib.sysutillib.ScreenInfoUtil.getScreenWidth(this)<=640;
		Bitmap homeBit = lowres?BitmapUtil.getImageFromAsset(getResources(), "home/img_bj.webp",2):BitmapUtil.getImageFromAsset(getResources(), "home/img_bj.webp");
        Bitmap adB;
        if (SysConfig.isChina) {
			adB = lowres?BitmapUtil.getImageFromAsset(getResources(), "home/img_ad_china.webp",2):BitmapUtil.getImageFromAsset(getResources(), "home/img_ad_china.webp");
        } else {
			adB = lowres?BitmapUtil.getImageFromAsset(getResources(), "home/img_banner.webp",2):BitmapUtil.getImageFromAsset(getResources(), "home/img_banner.webp");
        }
        homeImage.setImageBitmap(homeBit);
        topAdImage.setImageBitmap(adB);
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Recycling errors are only logged so that stopping never fails; onStart will set
			// fresh bitmaps.
			BitmapRecycleUtil.recycleImageView(homeImage);
			BitmapRecycleUtil.recycleImageView(topAdImage);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// check runtime permissions
		if (PermissionsHelper.isMorHigher() && !mPermissionsSatisfied) {
			// checkPermissions is asked on every resume until it reports true, after which the
			// flag stops further checks.
			if (mPermissionsHelper != null) {
				if (mPermissionsHelper.checkPermissions()) {
					mPermissionsSatisfied = true;
				}
			} else {
				mPermissionsSatisfied = true;
			}
		}
		// Runs on every resume, including before permissions are granted. The copy goes to the
		// external-storage folder held in dir.
		FileUtils.getInstance(getApplicationContext()).copyAssetsToSD("music", dir);
		// The flag is cleared before posting, so later resumes do not schedule another hide.
		if (isCreate) {
			isCreate = false;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					delxiaomi();
				}
			}, 2000);
		}
	}
    private void loadXiaomi() {
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.xiaomi_layout);
        // An empty listener still makes the layout clickable, so taps on it are taken while it is
        // visible.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
      TextView magovideo = (TextView)findViewById(R.id.txt_magovideo);
      magovideo.setTypeface(RightVideoApplication.TextFont);
      if(SysConfig.isChina){
    	  magovideo.getPaint().setFakeBoldText(true);
      }
      TextView powered = (TextView)findViewById(R.id.txt_powered);
      powered.setTypeface(RightVideoApplication.TextFont);

    }
    private  void  delxiaomi(){
		findViewById(R.id.xiaomi_layout).setVisibility(View.GONE);
	}

	private void setupPermissions() {
		// The helper reports back through onPermissionsSatisfied and onPermissionsFailed.
		mPermissionsHelper = PermissionsHelper.attach(this);
		mPermissionsHelper.setRequestedPermissions(
				"android.permission.WAKE_LOCK",
				"android.permission.WRITE_EXTERNAL_STORAGE");
	}

	@Override
	public void onPermissionsSatisfied() {
		mPermissionsSatisfied = true;
	}

	@Override
	public void onPermissionsFailed(String[] failedPermissions) {
		// Without every requested permission the screen cannot work, so it tells the user and
		// closes.
		mPermissionsSatisfied = false;
		Toast.makeText(this, "shadercam needs all permissions to function, please try again.", Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Destination folder for the copied music assets, taken from the external storage root when
	 * the class loads.
	 */
	public static final String dir = Environment.getExternalStorageDirectory().getPath() + "/magovideo/.music/";


	/**
	 * Created with the activity on the main thread, so the delayed hide runs on the UI thread.
	 */
	private Handler handler = new Handler();


}
