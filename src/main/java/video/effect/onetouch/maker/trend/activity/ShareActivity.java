/*
 * Saves the video project held in the static videoProject field to a file, shows the save's
 * progress, then offers playback, share buttons and an ad. The first onResume posts codeing, which
 * picks a recorder and listens to it. The listener's callbacks drive the screen, switch from the
 * MediaCodec recorder to an ffmpeg one on error, and add the finished file to MediaStore. The
 * recorder field is the shared state: while it is non-null a save counts as running, and the back
 * button and back key then ask for confirmation instead of leaving. The wake lock is held from
 * onResume to onPause, so the screen stays on while the encode runs in the foreground.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.ffplayerlib.core.RecorderBase;
import mobi.alriro.ffplayerlib.core.TrackItem;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.FfmpegVideoRecorderCompat;
import mobi.alriro.ffplayerlib.core.MediaCodecVideoRecorderCompat;
import mobi.alriro.ffplayerlib.core.FfmpegVideoRecorder;
import mobi.alriro.ffplayerlib.core.MediaCodecVideoRecorder;
import mobi.alriro.ffplayerlib.core.CodingListener;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdManager;
import mobi.alriro.lib.ad.AdmobBannerAd;
import mobi.alriro.lib.apps.SocialApps;
import mobi.alriro.lib.bitmap.BitmapRecycleUtil;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.instatextview.textview.InstaTextSetup;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.share.ShareHelper;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.AdUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.widgets.SaveProgressWidget;
import video.effect.onetouch.maker.trend.widgets.TagDialog;

public class ShareActivity extends FragmentActivityTemplate {

	/**
	 * Intent extra key whose value is PIC or VIDEO, with PIC as the default. Only VIDEO changes
	 * anything: leaving this screen then also opens VideoActivity.
	 */
	public static final String SHARE_KEY = "share_key";
	public static final int PIC = 1;
	public static final int VIDEO = 2;

	private SaveProgressWidget saveProgress;
	private TextView processText, saveProText, saveDoneText;
	private TagDialog tagDialog;
	private ImageView adPreview, play;
	private FrameLayout adLayout, dialogLayout;
	private NativeAd nativeAd;

	/**
	 * Static, so it must be set before this activity starts. If it is null, onCreate skips
	 * preparation, click ignores every button, and codeing's first use of it throws inside its
	 * try, which shows "Save failed".
	 */
	public static VideoProject videoProject;
	private ShareType type;
	private View shareContent;
	/**
	 * True only until the first onResume, so the save is started once and not again on each later
	 * resume.
	 */
	private boolean isCreate = true;
	/**
	 * Non-null from the start of a save until it stops, fails, is cancelled or the activity is
	 * destroyed. Back handling and the error callback branch on it.
	 */
	private RecorderBase recorder;
	private Handler handler = new Handler();
	/**
	 * Progress to one decimal place, for example 45.63 formats as "45.6".
	 */
	private DecimalFormat df = new DecimalFormat("#0.0");
	private PowerManager.WakeLock wakeLock;
	private long start;
	/**
	 * Copy of the SHARE_KEY extra. It is separate from the type field, which holds the last share
	 * button pressed.
	 */
	private int shareType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		shareType = getIntent().getIntExtra(SHARE_KEY, PIC);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// A full wake lock keeps the screen on. It is only created here; acquire and release
		// follow the resume and pause pairs.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
		saveProgress = (SaveProgressWidget) findViewById(R.id.save_progress_widget);
		adPreview = (ImageView) findViewById(R.id.ad_preview);

		shareContent = findViewById(R.id.share_content_layout);

		processText = (TextView) findViewById(R.id.process_text);

		saveDoneText = (TextView) findViewById(R.id.txt_save_done);
		saveProText = (TextView) findViewById(R.id.save_progress_text);
		processText.setTypeface(RightVideoApplication.TextFont);

		// In the isChina configuration the progress text gets a grey colour and a button
		// background, and the logo below is bold at size 20.
		if (SysConfig.isChina) {
			processText.setTextColor(Color.parseColor("#8A8A8A"));
			processText.setBackgroundResource(R.drawable.shape_share_buttons_bg);
		}

		saveDoneText.setTypeface(RightVideoApplication.TextFont);
		TextView txt = (TextView) findViewById(R.id.logo_txt);
		txt.setTypeface(RightVideoApplication.TextFont);
		if (SysConfig.isChina) {
			txt.getPaint().setFakeBoldText(true);
			txt.setTextSize(20);
		}
		play = (ImageView) findViewById(R.id.video_save_done_play);
		dialogLayout = (FrameLayout) findViewById(R.id.dialog);
		adLayout = (FrameLayout) findViewById(R.id.ad_layout);

		// Swallow touches on the progress text
		processText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// On-screen back button. It follows the same rule as the back key, except that it does not
		// close an open tag dialog.
		findViewById(R.id.gallery_bark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null) {
					dialogCancel();

				} else {
					finish();
					if (shareType == VIDEO) {
						Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
						startActivity(intent);
					}

				}
			}
		});

		// Each share button records its target in type and passes it to click.
		findViewById(R.id.btn_share_youtube).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = ShareType.YOUTUBE;
				ShareActivity.this.click(type);
			}
		});
		findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = ShareType.INSTAGRAM;
				ShareActivity.this.click(type);
			}
		});
		findViewById(R.id.btn_share_whatsapp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = ShareType.WHATSAPP;
				ShareActivity.this.click(type);
			}
		});
		findViewById(R.id.btn_share_messager).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = ShareType.MESSAGER;
				ShareActivity.this.click(type);
			}
		});
		findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type = ShareType.MORE;
				ShareActivity.this.click(type);
			}
		});

		// In the isChina configuration the share row is hidden, so only the play button is offered
		// after saving.
		if (SysConfig.isChina) {
			findViewById(R.id.abroad_share_layout).setVisibility(View.GONE);
		}

		InstaTextSetup.setup(this);
		// Shows the bundled placeholder image at once. A loaded ad later hides it.
		loadNativeAd();

		// The isChina configuration goes straight to the banner ad. Otherwise the native ad is
		// tried first, and its onError falls back to the banner.
		if (SysConfig.isChina) {
			loadAdmobNormalAd();
		} else {
			loadFacebookNativeAd();
		}

		if (videoProject != null) {

			if (videoProject.getMaterialList() != null && videoProject.getMaterialList() != null) {
				videoProject.getMaterialList().size();
			}
			// The project is prepared and refreshed here in onCreate, so both are done before the
			// encode that onResume posts.
			videoProject.prepare();
			for (TrackItem track : videoProject.getTrackItems()) {
				if (track.getFilterType() != FilterType.NOFILTER) {
					track.getFilterType();
				}

				if (track.getMediaType() == 0) {
					track.getDuration();
					track.getPlaybackState().getPath();
				}

			}
			videoProject.refresh();
			Long l = videoProject.getDuration();
			if (l > 30 * 1000 && l > 60 * 1000 && l > 3 * 60 * 1000) {
				if (l < 8 * 60 * 1000) {

				} else if (l == 8 * 60 * 1000) {

				} else {
				}
			}

			VideoInfo info = videoProject.getVideoInfo();
			VideoInfo targetInfo = info;
			if (info == VideoInfo.DPI_320 || info == VideoInfo.DPI_480 || info == VideoInfo.DPI_640 || info == VideoInfo.DPI_720) {

			} else {
				targetInfo = VideoInfo.DPI_1080;
			}

		}
	}

	/**
	 * Starts or restarts the save. A new recorder is chosen only when none is set, so a fallback
	 * recorder set by onError is kept. Complex projects on API 18 and up get
	 * MediaCodecVideoRecorder, and below 18 FfmpegVideoRecorder. Other projects get the matching
	 * Compat class.
	 */
	private void codeing() {
		try {
			if (recorder == null) {
				if (videoProject.isComplex()) {
					if (Build.VERSION.SDK_INT>=18)
						recorder = new MediaCodecVideoRecorder(videoProject);
					else
						recorder = new FfmpegVideoRecorder(videoProject);
				} else {
					if (Build.VERSION.SDK_INT>=18)
						recorder = new MediaCodecVideoRecorderCompat(videoProject);
					else
						recorder = new FfmpegVideoRecorderCompat(videoProject);
				}
			}

			recorder.start(new CodingListener() {
				@Override
				public void start() {
					// Start time of the save, used in stop to work out how long it took.
					start = System.currentTimeMillis();
					saveProgress.start();
					saveProText.setText("0.0%");
				}

				@Override
				public void stop() {
					// Save finished: hide the progress views, show the share content and the play
					// button, and record the file.
					Toast.makeText(RightVideoApplication.context, SysConfig.isChina ? "微趣小视频 ：保存成功" : "MagoVideo : Save done", Toast.LENGTH_LONG).show();

					if (!SysConfig.isChina)
						processText.setVisibility(View.GONE);

					saveProText.setVisibility(View.GONE);
					saveProgress.stop();
					shareContent.setVisibility(View.VISIBLE);
					play.setVisibility(View.VISIBLE);
					// Opens the saved file in any app that views video. If no app can, the
					// exception from startActivity is only logged.
					play.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							if (videoProject.getSavePath() != null) {
								File mediaFile = new File(videoProject.getSavePath());
								try {
									// The FileProvider authority is the package name, so a
									// provider with that authority must be declared. Below API 23
									// a plain file Uri replaces the content Uri.
									Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName(), mediaFile);
									if (Build.VERSION.SDK_INT < 23) {
										uri = Uri.fromFile(mediaFile);
									}
									// Lets the viewer read the content Uri without holding storage
									// permission.
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
									intent.setDataAndType(uri, "video/*");
									startActivity(intent);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
					if (!videoProject.getSavePath().isEmpty()) {
						if (SysConfig.isChina)
							saveDoneText.setVisibility(View.GONE);
						else
							saveDoneText.setText("Save to ：" + videoProject.getSavePath());
						try {
							// Adds the file to the MediaStore video table so gallery apps list it.
							// A failed insert is only logged and the save still counts as done.
							ContentValues cv = new ContentValues();
							cv.put(MediaStore.Video.Media.DATA, videoProject.getSavePath());
							cv.put(MediaStore.Video.Media.DURATION, videoProject.getDuration());

							cv.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
							getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
						} catch (Exception e) {
							e.printStackTrace();
						}

						long l = System.currentTimeMillis() - start;
						if (l > 60 * 1000 && l > 3 * 60 * 1000) {
							if (l < 8 * 60 * 1000) {

							} else if (l == 8 * 60 * 1000) {

							} else {
							}
						}
					}
					// Clearing the recorder marks the save as finished, so back now leaves without
					// the confirmation dialog.
					recorder = null;
				}

				@Override
				public void onError() {
					Log.i("MyData", "recorder  onError");
					// Only the MediaCodec recorder falls back to ffmpeg. A save cancelled or left
					// meanwhile stays stopped, and an error of the fallback itself ends the save.
					if (!(recorder instanceof MediaCodecVideoRecorder)) {
						if (recorder != null)
							Toast.makeText(RightVideoApplication.context, SysConfig.isChina ? "保存失败" : "Save failed", Toast.LENGTH_LONG).show();
						recorder = null;
						return;
					}
					// Fall back to the ffmpeg based recorder
					if (videoProject.isComplex()) {
						// The recorder is replaced before codeing is called again. Because it is
						// then non-null, codeing keeps this ffmpeg recorder and starts it with a
						// new listener. If the ffmpeg recorder also fails, the instanceof test
						// above ends the save.
						recorder = new FfmpegVideoRecorder(videoProject);
					} else {
						recorder = new FfmpegVideoRecorderCompat(videoProject);
					}

					codeing();

				}

				@Override
				public void codingProgress(final int time) {
					// time runs on a scale where 1000 means done. For example, 456 gives 456 /
					// 1000 * 100 = 45.6, shown as "45.6%".
					saveProgress.setProgress(time);
					String text = df.format((float) time / 1000 * 100f);
					saveProText.setText(text + "%");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			// A save that can't start is over: the user is told, and back leaves.
			recorder = null;
			Toast.makeText(RightVideoApplication.context, SysConfig.isChina ? "保存失败" : "Save failed", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Confirmation shown when the user tries to leave during a save. The positive button stops and
	 * clears the recorder. For VIDEO it then shows the process dialog for 3000 ms before finishing
	 * and opening VideoActivity; for PIC the screen stays open with the save stopped. The negative
	 * button only closes the dialog and the save goes on.
	 */
	protected void dialogCancel() {
		final ExitDialog builder = new ExitDialog(this);
		builder.show();

		builder.setMessage(R.string.dialog_message, RightVideoApplication.TextFont);
		builder.setPositiveButton(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder != null)
					recorder.stop();
				recorder = null;
				builder.dismiss();
				if (shareType == VIDEO) {
					ShareActivity.this.showProcessDialog();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dismissProcessDialog();
							finish();
							Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
							startActivity(intent);
						}
					}, 3000);
				}
			}
		});

		builder.setNegativeButton(R.string.dialog_cancel, RightVideoApplication.TextFont, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				builder.dismiss();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Acquired on every resume and released on every pause, so the acquire and release calls
		// stay paired.
		wakeLock.acquire();
		if (isCreate) {

			// The ad area height is scaled to 420/800 of the screen height, for example 1920 px
			// gives 1008 px.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
			int height = ScreenInfoUtil.getScreenHeight(this);
			lp.height = (int) (420 * height / 800f);
			adLayout.setLayoutParams(lp);

			// The save starts 100 ms after the first resume, not inside onResume. The progress
			// text is then set to the save path.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					codeing();
					if (processText != null && videoProject != null)
						processText.setText("Save to : " + videoProject.getSavePath());
				}
			}, 100);
		}
		// Cleared after the first resume whatever happened above, so later resumes only take the
		// wake lock.
		isCreate = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	private void loadNativeAd() {
		adPreview.setVisibility(View.VISIBLE);
		// The placeholder asset is picked by the isChina flag.
		Bitmap bitmap = BitmapUtil.getImageFromAsset(getResources(), SysConfig.isChina ? "ad/img_share_ad_bg_zh.jpg" : "ad/img_share_ad_bg.jpg");
		adPreview.setImageBitmap(bitmap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key order: a running save asks for confirmation, then an open tag dialog is closed,
		// and otherwise the screen finishes, opening VideoActivity for VIDEO.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recorder != null) {
				dialogCancel();
			} else if (tagDialog != null) {
				removeTag();
			} else {
				finish();
				if (shareType == VIDEO) {
					Intent intent = new Intent(ShareActivity.this, VideoActivity.class);
					startActivity(intent);
				}
			}
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the placeholder bitmap held by the preview view.
		BitmapRecycleUtil.recycleImageView(adPreview);
		// A save still running is stopped, so no encode outlives this screen.
		if (recorder != null)
			recorder.stop();
		recorder = null;
	}

	private enum ShareType {
		YOUTUBE, INSTAGRAM, WHATSAPP, MESSAGER, MORE
	}

	/**
	 * Does nothing until a project exists. INSTAGRAM opens the tag dialog instead of sharing at
	 * once. MORE sends the file through a content Uri to any app that takes ACTION_SEND with
	 * video. The other targets are passed the file path through ShareHelper, and only YOUTUBE also
	 * gets a line of hashtags.
	 */
	private void click(ShareType shareType) {
		if (videoProject == null)
			return;
		switch (shareType) {
		case YOUTUBE:
			ShareHelper.shareVideo(this, SocialApps.youtube, "", "#magovideo #videoshop #VivaVideo #Musical.ly #followme", videoProject.getSavePath());
			break;
		case INSTAGRAM:
			addTag();
			break;
		case WHATSAPP:
			ShareHelper.shareVideo(this, SocialApps.whatsapp, "", "", videoProject.getSavePath());
			break;
		case MESSAGER:
			ShareHelper.shareVideo(this, SocialApps.messenger, "", "", videoProject.getSavePath());
			break;
		case MORE:

			try {
				File mediaFile = new File(videoProject.getSavePath());
				Uri uri = FileProvider.getUriForFile(this, getPackageName(), mediaFile);

				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/*");
				// setFlags replaces all other flags with read access to the content Uri for the
				// receiving app.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.putExtra(Intent.EXTRA_STREAM, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Creates the tag dialog only if none is open, so repeated taps do not stack dialogs. A tap on
	 * its root closes it. The copy button puts the dialog's tag text on the clipboard, shares the
	 * video to the INSTAGRAM target, then closes the dialog.
	 */
	private void addTag() {

		if (tagDialog == null) {
			tagDialog = new TagDialog(this);
			dialogLayout.addView(tagDialog);
			tagDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.root_dialog:
						removeTag();
						break;

					case R.id.btn_dialog_copy:
						// Above API 11 the content clipboard takes a ClipData; otherwise the older
						// text clipboard takes the string directly.
						if (Build.VERSION.SDK_INT > 11) {
							ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("share_ins", tagDialog.getTag());
							clipboard.setPrimaryClip(clip);
						} else {
							android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							clipboard.setText(tagDialog.getTag());
						}
						ShareHelper.shareVideo(ShareActivity.this, SocialApps.instagram, "", "", videoProject.getSavePath());
						removeTag();
						break;

					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Starts the dialog's end animation and removes the view only after getDelay milliseconds.
	 * Until then tagDialog stays non-null.
	 */
	private void removeTag() {
		if (tagDialog != null) {
			tagDialog.endAnimation();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialogLayout.removeView(tagDialog);
					tagDialog = null;
				}
			}, tagDialog.getDelay());
		}
	}

	/**
	 * Native ad request. On load it hides the placeholder and fills the ad area; on error it falls
	 * back to the banner.
	 */
	private void loadFacebookNativeAd() {
		nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
		nativeAd.setAdListener(new AbstractAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				adPreview.setVisibility(View.GONE);
				loadAd((NativeAd) ad);
			}

			@Override
			public void onError(Ad ad, AdError error) {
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
	 * Renders one loaded native ad. It first unregisters the ad's earlier view and clears the ad
	 * area, so the layout is not added twice. The parameter hides the nativeAd field, so the ad
	 * that was passed in is the one shown.
	 */
	private synchronized void loadAd(NativeAd nativeAd) {
		if (nativeAd == null) {
			return;
		}
		nativeAd.unregisterView();
		adLayout.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a null root the attach flag has no effect, so the view is added by hand on the next
		// line.
		LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.layout_facebook_native, null, true);
		adLayout.addView(adView);
		ImageView adIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
		TextView adTitle = (TextView) adView.findViewById(R.id.native_ad_title);
		MediaView adMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
		TextView adSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
		TextView adBody = (TextView) adView.findViewById(R.id.native_ad_body);
		Button adCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

		adTitle.setText(nativeAd.getAdTitle());
		adSocialContext.setText(nativeAd.getAdSocialContext());
		adBody.setText(nativeAd.getAdBody());
		adCallToAction.setText(nativeAd.getAdCallToAction());

		NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);
		adMedia.setNativeAd(nativeAd);

		// The AdChoices view is added to a container found in the activity layout, not in the
		// inflated ad view.
		LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
		AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
		adChoicesContainer.addView(adChoicesView);

		List<View> clickableViews = new ArrayList<>();
		clickableViews.add(adTitle);
		clickableViews.add(adCallToAction);

		// Only the title and the call-to-action button are registered as clickable; the rest of
		// the ad area does not open the ad.
		nativeAd.registerViewForInteraction(adLayout, clickableViews);
	}

	/**
	 * Shows a banner only when ads are not removed and a network is available. The ad area is made
	 * visible before loading, and the placeholder is hidden only once the banner loads. If the
	 * banner fails, the placeholder stays.
	 */
	private void loadAdmobNormalAd() {
		if (AdUtil.isAdRemoved(ShareActivity.this)) {
			return;
		} else {
			if (!AdUtil.isNetworkAvailable(ShareActivity.this)) {
				return;
			}

			if (AdUtil.isAdRemoved(ShareActivity.this)) {
				return;
			}
		}
		try {
			adLayout.setVisibility(View.VISIBLE);
			AdmobBannerAd bannerAd = AdManager.getBannerAd();
			bannerAd.loadAd(ShareActivity.this, adLayout, "YOUR_ADMOB_AD_UNIT_ID");
			bannerAd.getAdView().setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					adPreview.setVisibility(View.GONE);
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
