/*
 * Hosts the video editor screen, where a trimmed clip is previewed and decorated with filters,
 * frames, touch animations, stickers, animated text and background music before it is handed on
 * for export. A shared static VideoProject holds all edits. It is either built on a worker thread
 * from the trim screen's project and cut times, or reused if it already exists, and then wired to
 * the preview view by initPlayer. Each bottom panel has an add/del pair that takes over the share
 * and delete buttons and the bottom containers while open. The close path resets them through
 * restShareButton. The project's native resources are freed in onDestroy only when the user leaves
 * by back or exit, not when sharing.
 */
package video.effect.onetouch.maker.trend.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.rastermill.FrameSequenceHolder;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.animtext.widgets.AnimTextStyleView;
import mobi.alriro.ffplayerlib.core.ClipTiming;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.PlaybackState;
import mobi.alriro.ffplayerlib.core.ResettablePart;
import mobi.alriro.ffplayerlib.core.TimelineSegment;
import mobi.alriro.ffplayerlib.core.TimelineTrack;
import mobi.alriro.ffplayerlib.core.TrackItem;
import mobi.alriro.ffplayerlib.core.VideoInfo;
import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BitmapSticker;
import mobi.alriro.ffplayerlib.resource.FilterRes;
import mobi.alriro.ffplayerlib.resource.FrameSequenceSticker;
import mobi.alriro.ffplayerlib.resource.FrameSequenceStickerRes;
import mobi.alriro.ffplayerlib.resource.GifSticker;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.ffplayerlib.resource.ImageStickerRes;
import mobi.alriro.ffplayerlib.resource.MediaSource;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.resource.StickerLocation;
import mobi.alriro.ffplayerlib.resource.StickerRes;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.rate.RateListener;
import mobi.alriro.lib.rate.RateUtil;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.sysutillib.PrefsUtil;
import mobi.alriro.lib.sysutillib.ScreenUtil;

import pl.droidsonroids.gif.GifDrawable;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.resources.FilterItemMananger;
import video.effect.onetouch.maker.trend.resources.FrameItemMananger;
import video.effect.onetouch.maker.trend.resources.GifFrameRes;
import video.effect.onetouch.maker.trend.resources.StickerMenuManager;
import video.effect.onetouch.maker.trend.resources.TouchAnimRes;
import video.effect.onetouch.maker.trend.utils.GifSwap;
import video.effect.onetouch.maker.trend.utils.StickerSwap;
import video.effect.onetouch.maker.trend.view.TouchStickerView;
import video.effect.onetouch.maker.trend.view.VideoPlayView;
import video.effect.onetouch.maker.trend.widgets.EditorStickerView;
import video.effect.onetouch.maker.trend.widgets.FilterEffectBar;
import video.effect.onetouch.maker.trend.widgets.FrameListBar;
import video.effect.onetouch.maker.trend.widgets.MusicView;
import video.effect.onetouch.maker.trend.widgets.OnItemTouchListener;
import video.effect.onetouch.maker.trend.widgets.PlaySeekListener;
import video.effect.onetouch.maker.trend.widgets.StickerLongTouchWarnView;
import video.effect.onetouch.maker.trend.widgets.StickerSelectGridFragment;
import video.effect.onetouch.maker.trend.widgets.StickerSelectView;
import video.effect.onetouch.maker.trend.widgets.TouchAnimListView;
import video.effect.onetouch.maker.trend.widgets.VideoBottomView;
import video.effect.onetouch.maker.trend.widgets.VideoQualityDialog;
import video.effect.onetouch.maker.trend.widgets.VideoSeekView;
import video.effect.onetouch.maker.trend.widgets.adapters.MusicListAdapter;
import video.effect.onetouch.maker.trend.widgets.adapters.OnClickResListener;

public class VideoActivity extends FragmentActivityTemplate {

	private View delButton;
	private View backButton;
	private ImageView shareImg;
	private View shareButton;
	private TextView txt_save;

	public static final String ADD = "add";
	/**
	 * Set true by the back button and the plain back key before the exit dialog, and false just
	 * before handing the project to ShareActivity; onDestroy frees the project's players, tracks,
	 * stickers and parts only while this is true.
	 */
	private boolean isReleaseRes ;
	private VideoPlayView playView;
	private FrameLayout bottomLayout;
	private ImageView playImage;
	private RelativeLayout rootLayout;
	private VideoSeekView videoSeekView;
	/**
	 * Static, so it outlives this activity instance: onResume builds a new one when it is null and
	 * reuses it otherwise, ShareActivity receives it, and onDestroy nulls it only on the releasing
	 * path. initPlayer also synchronizes on it.
	 */
	private static VideoProject videoProject;
	private FilterEffectBar filterEffectView;
	private FrameListBar frameListView;
	private VideoBottomView videoBottomView;
	private FrameLayout bottomlayout2;
	private StickerSelectView stickerSelectView;
	private EditorStickerView editStickerView;
	private AnimTextStyleView animTextStyleView;
	/**
	 * Created in onCreate, acquired in each onResume and released in each onPause, so the screen
	 * stays on only while the editor is in front.
	 */
	private PowerManager.WakeLock wakeLock;
	public static final int AUDIO = 1;
	public static final int ADD_VIDEO = 2;
	public static final int STICKER_CUTOUT_PICK_IMAGE = 3;
	public static final String VIDEO_TIME = "video_time";

	/**
	 * True until the first onResume, which uses it to load or attach the project once; later
	 * resumes only rebuild GPU resources.
	 */
	private boolean isCreate = true;
	private TouchAnimListView touchAnimListView;
	private MusicView musicView;

	/**
	 * Trim bounds passed in by the trim screen (0 when absent); loadVideo divides them by the
	 * frame interval to pick the first and last frame of the single video part.
	 */
	private long videoCutStartTime;
	private long videoCutEndTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		Intent intent = getIntent();
		videoCutStartTime = intent.getLongExtra(TrimVideoActivity.START_TIME_KEY, 0);
		videoCutEndTime = intent.getLongExtra(TrimVideoActivity.END_TIME_KEY, 0);
		initWidget();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Only created here; the matching acquire comes in onResume, which always runs after
		// onCreate.
		wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");
	}

	private void initWidget() {
		bottomLayout = (FrameLayout) findViewById(R.id.bottom_fl);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		txt_save = (TextView) findViewById(R.id.txt_save);
		txt_save.setTypeface(RightVideoApplication.TextFont);
		if (SysConfig.isChina) {
			txt_save.getPaint().setFakeBoldText(true);
			txt_save.setTextSize(20);
		}
		playView = (VideoPlayView) findViewById(R.id.video_play_view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playView.getLayoutParams();
		// Sets only the height here; onResume later sets both width and height to the same size
		// each time the activity returns.
		params.height = ScreenUtil.getVideoSize(VideoActivity.this);
		playView.setLayoutParams(params);
		videoSeekView = (VideoSeekView) findViewById(R.id.video_seek_view);
		playImage = (ImageView) findViewById(R.id.btn_play);
		delButton = findViewById(R.id.btn_del);
		shareImg = (ImageView) findViewById(R.id.img_share);
		shareButton = findViewById(R.id.btn_share);
		shareButton.setOnClickListener(shareListener);
		backButton = findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks the project for release before the confirmation dialog, so that if the
				// user confirms, onDestroy frees the resources.
				isReleaseRes=true;
				dialogCancel();
			}
		});
		playImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pause();
			}
		});
		bottomlayout2 = (FrameLayout) findViewById(R.id.bottom_fl_2);
		// An empty listener still makes this container clickable, so taps on the panel area are
		// consumed by it rather than reaching views laid out beneath.
		bottomlayout2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		addVideoBottomView();

	}

	/**
	 * Mirrors the last play()/pause() call; the sticker touch listener checks it so it only
	 * toggles playback when the state actually differs.
	 */
	private boolean isPlay = true;
	/**
	 * Latest time reported by the player listener. addTextSticker adds the durations of earlier
	 * track items to it, so it is measured within the current part rather than from the project
	 * start.
	 */
	private long playNowTime;
	/**
	 * Attaches the project to the preview and wires every player, touch, sticker and seek
	 * callback. It must run on the main thread after the project holds at least one video part;
	 * with none it returns before any listener is set.
	 */
	private void initPlayer() {
		if(videoProject ==null){
			return;
		}
		synchronized (videoProject) {
			if(videoProject ==null){
				finish();
				return;
			}
			if (playView == null) {
				finish();
				return;
			}
			if (videoProject.getVideoPartCount() == 0) {
				return;
			}
			// The project built here only copies frame ranges from the trim screen's project, so
			// the video info and media source are taken from that project too.
			if(TrimVideoActivity.videoProject != null){
				videoProject.setVideoInfo(TrimVideoActivity.videoProject.getVideoInfo());

				MediaSource mediaSource = TrimVideoActivity.videoProject.getMediaSource();
				videoProject.setMediaSource(mediaSource);
			}
			// Resettable filter parts are reset before playback so their effect state starts over
			// for the reattached project.
			List<FilterPart> filterParts = videoProject.getFilterParts();
			if (filterParts != null) {
				for (FilterPart part : filterParts) {
					if (part instanceof ResettablePart) {
						((ResettablePart) part).reset();
					}
				}
			}
			playView.setVideoProject(videoProject);
			playView.setVideoPlayListener(new VideoPlayListener() {

				@Override
				public void stop() {
					// While a frame, filter or touch panel is open, reaching the end rewinds and
					// pauses, and the play button is switched back to "play". Otherwise only
					// playBack is called.
					if (isPlayEndPauseFlag) {
						if (playView != null) {
							playView.playBack();
							isPlay = false;
							if (playView != null) {
								playView.pause();
							}

							playImage.setImageResource(R.mipmap.img_play);
							playImage.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									play();
								}
							});
						}
					} else {
						if (playView != null) {
							playView.playBack();
						}
					}
				}

				@Override
				public void playTime(long time, String strTime) {
					playNowTime = time;
					// Progress is not pushed while the view is showing a preview frame, so a user
					// seek is not overwritten by the running clock.
					if(playView != null && !playView.isPreview()){
						if(videoSeekView != null)
							videoSeekView.setProgress(time);
						if(editStickerView != null)
							editStickerView.setProgress(time);
					}
				}
			});
			playView.setTouchAnimListener(new VideoPlayView.TouchListener() {

				@Override
				public void onPlay() {
					play();
				}

				@Override
				public void onPause() {
					pause();
				}

			});
			playView.setStickerListener(new TouchStickerView.TouchStickerListener() {

				// These callbacks act only while a sticker editor is open, and call play or pause
				// only when isPlay differs from the requested state.
				@Override
				public void onPlay() {
					if (editStickerView != null) {
						if (!isPlay) {
							play();
						}
					}
				}

				@Override
				public void onPause() {
					if (editStickerView != null) {
						if (isPlay) {
							pause();
						}
					}
				}

				@Override
				public void updateStickerTime() {
					if (editStickerView != null) {
						editStickerView.invalidate();
					}
				}

				@Override
				public void selectSticker(VideoSticker sticker) {
					// Any open text-style or sticker editor is closed before the new sticker's
					// editor opens. Only text stickers get the re-edit control.
					if (animTextStyleView != null) {
						delAnimTextStyleView();
					}
					if (editStickerView != null) {
						delEditStickerView();
					}
					if (sticker instanceof AnimTextSticker) {
						isHideRedit = false;
					} else {
						isHideRedit = true;
					}
					addEditStickerView(sticker);
					pause();
				}

				@Override
				public void onClickEidt(AnimTextSticker animTextSticker)
				{

				}

			});
			videoSeekView.setSeekListener(new PlaySeekListener() {

				@Override
				public void onPlaySeek(long currentPlayTime) {
					if (videoProject != null) {
						// Converts a time to a frame number with the first video part's frame
						// interval. For example, 2000 with an interval of 40 gives frame 50, which
						// the view shows as a still preview before pausing.
						double frame = currentPlayTime / videoProject.getVideoPart(0).getPlaybackState().getFrameInterval();
						int currentPlayFrame = (int) frame;
						playView.setPreviewFrameNumber(currentPlayFrame);
					}
					pause();
				}

				@Override
				public void onDelButtonState(int state) {
					// Visibility is only written when it changes.
					if (delButton.getVisibility() != state) {
						delButton.setVisibility(state);
					}
				}
			});
			// Called last, after all listeners are in place, so the seek bar builds its timeline
			// from the fully configured project.
			videoSeekView.setData(videoProject);

		}
	}


	private void addVideoBottomView() {
		// Rebuilds the main tool bar from scratch, removing whatever bar is in bottomLayout. It
		// runs once from initWidget and again whenever the text-style panel closes.
		bottomLayout.removeAllViews();
		videoBottomView = new VideoBottomView(this);
		bottomLayout.addView(videoBottomView);
		videoBottomView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The touch, effect and frame buttons toggle their panel: a second press closes
				// it. Sticker, music and text always open a new panel. Each press logs an
				// analytics event.
				if (v.getId() == R.id.btn_touch) {
					if (touchAnimListView == null) {
						addTouchAnimListView();
					} else {
						delTouchAnimListView();
					}
					Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "touch"));
					return;
				}
				if (v.getId() == R.id.btn_sticker) {
					addStickerSeletView();
					Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "sticker"));
					return;
				}

				if (v.getId() == R.id.btn_effect) {
					if (filterEffectView == null) {
						addFilterView();
					} else {
						delFilterView();
					}
					Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "effect"));
					return;
				}
				if (v.getId() == R.id.btn_frame) {
					if (frameListView == null) {
						addFrameListView();
					} else {
						delFrameListView();
					}
					Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "frame"));
					return;
				}
				if (v.getId() == R.id.btn_music) {
					addMusicBar();
					Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "music"));
					return;
				}
				if (v.getId() == R.id.btn_text) {
					addTextView(null);
					Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("bottom", "text"));
					return;
				}
			}
		});
	}

	/**
	 * With oldSticker null a new text sticker is created only on "done". With an existing sticker,
	 * both back and done write the dialog text into it and reopen its style panel. Playback is
	 * paused first.
	 */
	private void addTextView(final AnimTextSticker oldSticker) {
		pause();
		final EditTextDialog dialog = new EditTextDialog(VideoActivity.this, R.style.dialog);
		dialog.show();
		if (oldSticker != null) {
			dialog.setText(oldSticker.getCharSequence());
		}
		dialog.setOnClickListener((v) -> {
            if (v.getId() == R.id.btn_back) {
                dialog.dismiss();
                if (oldSticker != null) {
                    oldSticker.changeTextContext(dialog.getText());
                    addAnimTextStyleView(oldSticker);
                }
            } else if (v.getId() == R.id.btn_done) {
                dialog.dismiss();
                if (oldSticker != null) {
                    oldSticker.changeTextContext(dialog.getText());
                    addAnimTextStyleView(oldSticker);
                } else {
                    AnimTextSticker sticker = addTextSticker(dialog.getText());
                    if (sticker != null) {
                        addAnimTextStyleView(sticker);
                    }
                }
            }
        });
	}

	/**
	 * Returns null for null or empty text, adding nothing. Otherwise it builds a bordered text
	 * sticker at the current position, sized to 56% of the preview width and centred, and adds it
	 * to the preview.
	 */
	public AnimTextSticker addTextSticker(CharSequence charSequence) {
		if (charSequence == null) {
			return null;
		}
		if (charSequence.toString().equals("")) {
			return null;
		}
		AnimTextSticker animSticker = new AnimTextSticker(RightVideoApplication.context);
		animSticker.setTextContext(charSequence, DefaultAnimText.class);
		animSticker.setShowBorder(true);
		// The suggested animation time becomes the sticker's default length, cut short near the
		// end of the project.
		long animTime = (int) animSticker.getAnimText().getSuggestedTime();
		long startTime = playNowTime;
		// Turns the part-relative playNowTime into a project time by adding the durations of all
		// items before the current one. For example, items of 5000 and 4000 with the second
		// playing and playNowTime 1000 give a startTime of 6000.
		for (TrackItem item : videoProject.getTrackItems()) {
			if (item == playView.getNowPart()) {
				break;
			} else {
				startTime += item.getDuration();
			}
		}
		// Holds the sticker length, not an end time. With duration 8000, start 6000 and animTime
		// 3000, only 2000 remain, so the sticker runs from 6000 to 8000.
		long endTime = 0;
		if (videoProject.getDuration() - startTime < animTime) {// 如果动画时间大于当前视频剩余时间
			endTime = (int) (videoProject.getDuration() - startTime);
		} else {
			endTime = animTime;
		}
		animSticker.setStartTime(startTime);
		animSticker.setEndTime(startTime + endTime);
		int w = playView.getShowWidth();
		int h = playView.getShowHeight();
		animSticker.setCanvasWidth(w);
		animSticker.setCanvasHeight(h);
		// Example: a 1080-wide preview gives a target width of 605, and a sticker 400 wide gets a
		// uniform scale of about 1.51. The matrix holds only the scale; the centre is passed
		// through addTouchPoint.
		int swp = Math.round(0.56f * w);
		float si = (float) swp / animSticker.getWidth();
		float x = w / 2f;
		float y = h / 2f;
		Matrix matrix = new Matrix();
		matrix.setScale(si, si);
		StickerLocation stickerLocation1 = new StickerLocation();
		stickerLocation1.time = startTime;
		stickerLocation1.active = true;
		animSticker.addTouchPoint(x, y, playNowTime);
		stickerLocation1.matrix = matrix;
		animSticker.setOriMatrix(new Matrix(matrix));
		animSticker.addStickerLocat(stickerLocation1);
		playView.addVideoSticker(animSticker);
		return animSticker;
	}

	public void addAnimTextStyleView(final AnimTextSticker animTextSticker) {
		// While the style panel is open the sticker position is locked, back and share are hidden,
		// and the panel sits in the second bottom container.
		playView.setLockLocationState(true);
		backButton.setVisibility(View.GONE);
		shareButton.setVisibility(View.GONE);
		playImage.setVisibility(View.INVISIBLE);
		bottomlayout2.setVisibility(View.VISIBLE);
		animTextStyleView = new AnimTextStyleView(VideoActivity.this,animTextSticker,videoProject);
		animTextStyleView.setListener(new AnimTextStyleView.AnimTextStyleListener() {

			@Override
			public void onUpdateTextStyle() {
				playView.invalidate();
			}

			@Override
			public void onStartPreviewAnim(AnimTextSticker animTextSticker) {
				// Replays the entrance animation after each style change so the user sees the new
				// style at once.
				runAnimTextThread(animTextSticker);
			}

			@Override
			public void onBack() {
				// Leaving the style panel returns to the sticker editor with re-edit shown, and
				// stops any running preview thread.
				delAnimTextStyleView();
				isHideRedit = false;
				addEditStickerView(animTextSticker);
				if (animTextThread != null) {
					animTextThread.isRun = false;
				}
				animTextThread = null;
			}

			@Override
			public void onClickKey() {
				// Opens the text dialog for the same sticker. The style panel is then closed; the
				// dialog's listener reopens it when the dialog is done.
				addTextView(animTextSticker);
				delAnimTextStyleView();
			}

			@Override
			public void onClickNum(String name) {
				Answers.getInstance().logCustom(new CustomEvent("Text click").putCustomAttribute("bottom", name));
			}

			@Override
			public void onClickAnimt(String name) {
				Answers.getInstance().logCustom(new CustomEvent("Text click").putCustomAttribute("textAnim", name));
			}
		});
		bottomlayout2.addView(animTextStyleView);
		runAnimTextThread(animTextSticker);
	}
	/**
	 * The only preview thread that may still be started. runAnimTextThread flips the previous
	 * one's isRun to false before replacing it.
	 */
	private AnimTextThread animTextThread;
	/**
	 * Created with the activity, on the main thread, so every post and postDelayed below runs its
	 * work on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * The previous thread is only told to stop through isRun, not joined. The new thread is
	 * created now and started 100 later on the main thread, unless a newer preview or closing the
	 * panel has stopped it by then.
	 */
	private void runAnimTextThread(final AnimTextSticker animTextSticker){
		if (animTextThread != null) {
			animTextThread.isRun = false;
		}
		final AnimTextThread thread = new AnimTextThread("anim_thread", animTextSticker);
		animTextThread = thread;
		handler.postDelayed(()->{
            if (thread.isRun)
                thread.start();
        },100);

	}
	
	public void delAnimTextStyleView() {
		// Unlocks the sticker position, clears the text preview and puts the main tool bar back
		// through addVideoBottomView.
		playView.setLockLocationState(false);
		playView.setPreviewAnimText(null);
		backButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		bottomlayout2.removeAllViews();
		addVideoBottomView();
		if (animTextStyleView != null) {
			animTextStyleView.release();
		}
		animTextStyleView = null;
	}

	/**
	 * Opens the frame bar. Long-pressing an item records a frame or touch animation from the
	 * current time while playback runs, and lifting ends it. The share button becomes "close" and
	 * the delete button removes the selected part.
	 */
	private void addFrameListView() {
		playView.setStickerLockTouch(true);
		backButton.setVisibility(View.GONE);
		shareImg.setVisibility(View.VISIBLE);
		txt_save.setVisibility(View.GONE);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delFrameListView();
			}
		});
		pause();
		// Makes the player pause at the end of the video instead of continuing, so a held
		// recording stops cleanly.
		isPlayEndPauseFlag = true;
		frameListView = new FrameListBar(this);
		final FrameItemMananger mananager = FrameItemMananger.getInstance(this);
		frameListView.setFrameOnItemTouchListener(new OnItemTouchListener() {
			private FramePart newPart;
			private boolean doFrameItemLongClick = false;
			private boolean isTouchAnim = false;
			@Override
			public void itemUp() {
				// Acts only after a long click started a recording. If less than 100 remain before
				// the end, the part is closed at the full duration; otherwise at the current time.
				if (doFrameItemLongClick) {
					frameListView.setScrollEnabled(true);
					long endTime = 0l;
					if (videoProject.getDuration() - playNowTime < 100) {
						endTime = videoProject.getDuration();
					} else {
						endTime = playNowTime;
					}
					if (newPart != null) {
						newPart.setEndTime(endTime);
					}
					if (isTouchAnim) {
						playView.stopFrameAnim();
					}
					doFrameItemLongClick = false;
					pause();
				}
			}
			
			@Override
			public void itemLongClick(int index) {

				// Within 100 of the end there is no room to record, so the press is ignored.
				if (videoProject.getDuration() - playNowTime < 100) {
					return;
				}
				doFrameItemLongClick = true;
				frameListView.setScrollEnabled(false);
				long startTime = 0;
				if (!isPlay) {
					play();
				}
				// A start under 100 is snapped to 0 so a recording begun right after the start
				// covers the first frames.
				if (playNowTime < 100) {
					startTime = 0;
				} else {
					startTime = playNowTime;
				}
				BaseRes res = mananager.getRes(index);
				if (res instanceof GifFrameRes) {
					GifFrameRes  frameRes =(GifFrameRes) res;
					// The end is left open at Long.MAX_VALUE until itemUp closes it at the release
					// time.
					newPart = playView.createFramePart(frameRes, startTime, Long.MAX_VALUE);
					isTouchAnim = false;
				}else if(res instanceof TouchAnimRes){
					// Touch-animation items have no FramePart to close; itemUp stops the animation
					// through stopFrameAnim instead.
					newPart = null;
					TouchAnimRes frameRes =(TouchAnimRes) res;
					Class c = frameRes.getaClass();
					AbsTouchAnimPart animPart = playView.startFrameAnim(c);
					videoProject.addPart(animPart);
					isTouchAnim = true;
				}
				
				Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("frame", res.getName()));
			}
		});
		bottomLayout.addView(frameListView);
		delButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the part selected on the seek bar from the project, and from the
				// touch-animation list when it is one, then hides the button once nothing is left
				// selected.
				TimelinePart part = videoSeekView.getSeletDelPart();
				videoProject.removePart(part);
				if (part instanceof AbsTouchAnimPart) {
					videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
				}
				playView.invalidate();
				videoSeekView.invalidate();
				if (videoSeekView.getSeletDelPart() == null) {
					delButton.setVisibility(View.GONE);
				}
			}
		});
		// The seek bar shows the project's parts as deletable ranges while this bar is open; the
		// close path passes null to clear them.
		videoSeekView.setPartList(videoProject.getParts());
		if (videoSeekView.getSeletDelPart() != null) {
			delButton.setVisibility(View.VISIBLE);
		}
	}

	private void delFrameListView() {
		// Undoes addFrameListView: releases and removes the bar, clears the seek bar's part list
		// and restores the share button.
		playView.setStickerLockTouch(false);
		if (frameListView != null) {
			frameListView.release();
			bottomLayout.removeView(frameListView);
			frameListView = null;
		}
		videoSeekView.setPartList(null);
		isPlayEndPauseFlag = false;
		restShareButton();
	}

	/**
	 * When true, reaching the end of the video pauses playback instead of only rewinding it; set
	 * by the recording panels and cleared by restShareButton.
	 */
	private boolean isPlayEndPauseFlag = false;


	/**
	 * Opens the filter bar. Works like the frame bar: a long press starts an open-ended filter
	 * part at the current time while playback runs, and lifting closes it.
	 */
	private void addFilterView() {
		playView.setStickerLockTouch(true);
		backButton.setVisibility(View.GONE);
		shareImg.setVisibility(View.VISIBLE);
		txt_save.setVisibility(View.GONE);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delFilterView();
			}
		});
		pause();
		isPlayEndPauseFlag = true;
		filterEffectView = new FilterEffectBar(this);
		final FilterItemMananger mananager = FilterItemMananger.getInstance(this);
		filterEffectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
			private boolean doLongClick = false;

			@Override
			public void itemUp() {
				if (doLongClick) {
					filterEffectView.setScrollEnabled(true);
					long endTime = 0l;
					if (videoProject.getDuration() - playNowTime < 100) {
						endTime = videoProject.getDuration();
					} else {
						endTime = playNowTime;
					}
					// The part being recorded is taken from the view, given its end time and
					// passed back through changeFilterPart. The live filter is then reset to none
					// so the preview stops applying it.
					FilterPart part = playView.getNowFilterPart();
					if (part != null) {
						part.setEndTime(endTime);
						playView.changeFilterPart(part);
					}
					doLongClick = false;
					pause();
					playView.setFilterPartHandlerType(FilterType.MAGOVIDEO_NONE);
				}
			}

			@Override
			public void itemLongClick(int index) {
				long startTime = 0;
				// The item is cast to FilterRes without a check, so this bar must only hold filter
				// resources.
				FilterRes res = (FilterRes) mananager.getRes(index);
				FilterType filterType = res.getFilterType();
				if (videoProject.getDuration() - playNowTime < 100) {
					return;
				}
				doLongClick = true;
				filterEffectView.setScrollEnabled(false);
				if (!isPlay) {
					play();
				}
				if (playNowTime < 100) {
					startTime = 0;
				} else {
					startTime = playNowTime;
				}
				Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("filter", res.getName()));
				if (playView != null) {
					playView.createFilterPart(filterType, startTime, Long.MAX_VALUE);
				}
			}
		});
		bottomLayout.addView(filterEffectView);
		delButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimelinePart part = videoSeekView.getSeletDelPart();
				// Only filter parts are removed here; after a removal the preview is switched to
				// no filter.
				if (part instanceof FilterPart) {
					videoProject.removeFilterPart((FilterPart) part);
					playView.invalidate();
					videoSeekView.invalidate();
					playView.setVideoFilter(FilterType.NOFILTER);
					if (videoSeekView.getSeletDelPart() == null) {
						delButton.setVisibility(View.GONE);
					}
				}
			}
		});
		videoSeekView.setPartList(videoProject.getFilterParts());
		if (videoSeekView.getSeletDelPart() != null) {
			delButton.setVisibility(View.VISIBLE);
		}
	}

	private void delFilterView() {
		// Undoes addFilterView and restores the share button. Also called at the end of
		// delTouchAnimListView, where it does nothing more than repeat the shared cleanup when no
		// filter bar is open.
		playView.setStickerLockTouch(false);
		if (filterEffectView != null) {
			filterEffectView.release();
			bottomLayout.removeView(filterEffectView);
			filterEffectView = null;
		}
		videoSeekView.setPartList(null);
		restShareButton();
	}

	/**
	 * Puts the top bar back in its default state: back and "save" visible, share bound to the
	 * export listener, delete hidden. It also clears the end-of-video pause flag.
	 */
	private void restShareButton() {
		isPlayEndPauseFlag = false;
		backButton.setVisibility(View.VISIBLE);
		shareImg.setVisibility(View.GONE);
		txt_save.setVisibility(View.VISIBLE);
		shareButton.setOnClickListener(shareListener);
		shareButton.setVisibility(View.VISIBLE);
		delButton.setVisibility(View.GONE);
	}

	/**
	 * Opens the touch-animation list. The rose animation is preselected, so touches on the preview
	 * draw it at once. The seek bar lists existing touch parts for deletion.
	 */
	private void addTouchAnimListView() {
		backButton.setVisibility(View.GONE);
		shareImg.setVisibility(View.VISIBLE);
		txt_save.setVisibility(View.GONE);
		playView.setStickerLockTouch(true);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delTouchAnimListView();
			}
		});
		videoBottomView.setVisibility(View.GONE);
		touchAnimListView = new TouchAnimListView(this);
		touchAnimListView.setClickListener(new OnClickResListener() {

			@Override
			public void onClick(BaseRes res) {
				// The chosen animation class replaces the current one for later touches on the
				// preview.
				TouchAnimRes touchAnimRes = (TouchAnimRes) res;
				Class animClass = touchAnimRes.getaClass();
				playView.setTouchAnim(animClass);
				Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("touch2", res.getName()));
				pause();
			}
		});
		bottomLayout.addView(touchAnimListView);
		playView.setTouchAnim(RoseAnimPart.class);
		videoSeekView.setPartList(videoProject.getTouchAnimParts());
		pause();
		isPlayEndPauseFlag = true;
		if (videoSeekView.getSeletDelPart() != null) {
			delButton.setVisibility(View.VISIBLE);
		}
		delButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				TimelinePart part = videoSeekView.getSeletDelPart();
				// A touch part may also sit in the general part list, as when recorded from the
				// frame bar, so it is removed there as well.
				if (part instanceof AbsTouchAnimPart) {
					videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
					if (videoProject.getParts().contains(part)) {
						videoProject.removePart(part);
					}
					playView.invalidate();
					videoSeekView.invalidate();
					if (videoSeekView.getSeletDelPart() == null) {
						delButton.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	private void delTouchAnimListView() {
		// Assumes the list is open: touchAnimListView is used without a null check. It also clears
		// the current touch animation, then reuses delFilterView for the shared reset.
		playView.setStickerLockTouch(false);
		videoBottomView.setVisibility(View.VISIBLE);
		touchAnimListView.release();
		bottomLayout.removeView(touchAnimListView);
		playView.setTouchAnim(null);
		touchAnimListView = null;
		videoSeekView.setPartList(null);
		delFilterView();
	}

	private void addStickerSeletView() {
		// Opens the sticker picker in the second bottom container and hides the play button.
		// Picking a sticker swaps the picker for the sticker editor.
		pause();
		shareButton.setVisibility(View.VISIBLE);
		shareImg.setVisibility(View.VISIBLE);
		txt_save.setVisibility(View.GONE);
		backButton.setVisibility(View.GONE);
		playImage.setVisibility(View.GONE);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delStickerSeletView();
			}
		});
		// The picker view is kept if it already exists, so reopening does not rebuild it.
		if (stickerSelectView == null) {
			stickerSelectView = new StickerSelectView(this);
			bottomlayout2.addView(stickerSelectView);
		}
		bottomlayout2.setVisibility(View.VISIBLE);
		stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {

			@Override
			public void onTemplateIconItemClick(BaseRes res) {
				// Adds the sticker at the current time, disposes of the picker and opens the
				// editor without re-edit, since only text stickers can be re-edited.
				StickerRes stickerRes = (StickerRes) res;
				VideoSticker sticker = addVideoSticker(stickerRes);
				bottomlayout2.removeAllViews();
				if (stickerSelectView != null) {
					stickerSelectView.dispose();
				}
				stickerSelectView = null;
				isHideRedit = true;
				addEditStickerView(sticker);
				Answers.getInstance().logCustom(new CustomEvent("main").putCustomAttribute("sticker group", stickerRes.getGroupName()));
			}

			@Override
			public void onItemAddClick() {
				try {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					// The picked image comes back through onActivityResult with this request code
					// and is sent on to the cutout screen.
					startActivityForResult(intent, STICKER_CUTOUT_PICK_IMAGE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onItemDelBtnClick(int pos) {
				if (stickerSelectView != null) {
					// Shows a progress dialog for a fixed 500 after removing a user-made sticker.
					showProcessDialog();
					stickerSelectView.removeDataDiySticker(pos);
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							dismissProcessDialog();
						}
					}, 500);
				}
			}

			@Override
			public void onGiphySearchClick() {
				try {
					// The GIF search screen returns no result; onResume picks up its choice
					// through addGiphySticer.
					Intent intent = new Intent(VideoActivity.this, GiphyActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void delStickerSeletView() {
		// Closes the picker and restores the default top bar and play button.
		restShareButton();
		playImage.setVisibility(View.VISIBLE);
		bottomlayout2.setVisibility(View.GONE);
		bottomlayout2.removeAllViews();
		if (stickerSelectView != null) {
			stickerSelectView.dispose();
		}
		stickerSelectView = null;
	}

	/**
	 * Preference key and version code for the one-time long-press hint; the hint shows again only
	 * if the stored code differs from this one.
	 */
	private final static String LONG_TOUCH_STICKER_KEY = "long_touch_sticker_key";
	private final static int LONG_TOUCH_STICKER_CODE = 1;
	private StickerLongTouchWarnView longTouchWarnView;
	/**
	 * Read by addEditStickerView to decide whether the editor offers re-editing; each caller sets
	 * it just before opening the editor.
	 */
	private boolean isHideRedit = false;

	/**
	 * Opens the timing editor for one sticker in the second bottom container. Share turns into
	 * "done", which closes the editor, seeks to the sticker's start and plays from there.
	 */
	private void addEditStickerView(final VideoSticker videoSticker) {
		showLongTouchWarn(LONG_TOUCH_STICKER_KEY, LONG_TOUCH_STICKER_CODE);
		shareButton.setVisibility(View.VISIBLE);
		bottomlayout2.setVisibility(View.VISIBLE);
		shareImg.setVisibility(View.VISIBLE);
		txt_save.setVisibility(View.GONE);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delEditStickerView();
				if (playView != null) {
					playView.invalidate();
					playView.seekPlayTime(videoSticker.getStartTime());
					play();
				}
			}
		});
		editStickerView = new EditorStickerView(this);
		// A true isHideRedit hides the re-edit control. Text stickers set it to
		// false so that their editor offers re-editing.
		if (isHideRedit) {
			editStickerView.hideRedit();
		} else {
			editStickerView.showRedit();
		}
		// The editor gets the current part and part-relative time so its own seek bar starts at
		// the playing position.
		editStickerView.setData(videoSticker, videoProject, playView.getNowPart(),
				playNowTime);
		editStickerView.setListener(new EditorStickerView.EditTouchStickerListener() {

			@Override
			public void onPlaySeek(long currentPlayTime) {
				if (videoProject != null) {
					double frame = currentPlayTime / videoProject.getVideoPart(0).getPlaybackState().getFrameInterval();
					int currentPlayFrame = (int) frame;
					playView.setPreviewFrameNumber(currentPlayFrame);
					pause();
				}
			}

			@Override
			public void cancelAddSticker(VideoSticker sticker) {
				playView.delVideoSticker(sticker);
				delEditStickerView();
				playView.invalidate();
			}

			@Override
			public void reTextEdit(VideoSticker sticker) {
				delEditStickerView();
				addAnimTextStyleView((AnimTextSticker) sticker);
			}
		});
		bottomlayout2.addView(editStickerView);
	}

	/**
	 * Closes the sticker editor, restores the default top bar and play button, and redraws the
	 * preview without the editor's overlay.
	 */
	private void delEditStickerView() {
		playImage.setVisibility(View.VISIBLE);
		restShareButton();
		bottomlayout2.removeAllViews();
		bottomlayout2.setVisibility(View.GONE);
		if (editStickerView != null) {
			editStickerView.release();
		}
		if (playView != null) {
			playView.invalidate();
		}
		editStickerView = null;
	}

	/**
	 * Builds an image, GIF or frame-sequence sticker at the current time, centred on the preview.
	 * It returns null for any other resource type. Image stickers last 3000; animated ones last at
	 * least 3000. Each is cut short at the end of the video.
	 */
	public VideoSticker addVideoSticker(StickerRes res) {
		VideoSticker addSticker = null;
		long startTime = playNowTime;
		long endTime = 0;
		long videoDurtion = videoProject.getDuration();
		if (res instanceof ImageStickerRes) {
			BitmapSticker bitmapSticker = new BitmapSticker(this);
			bitmapSticker.setShowBorder(true);
			// Example: with 10000 total and a start of 8500, only 1500 remain, so the sticker ends
			// at 10000 instead of 11500.
			if(videoDurtion - startTime >= 3000){
				endTime = 3000;
			}else{
				endTime = videoDurtion - startTime;
			}
			bitmapSticker.setStartTime(startTime);
			bitmapSticker.setEndTime(startTime+endTime);
			Bitmap bmp = res.getLocalImageBitmap();
			bitmapSticker.setStickerBmp(bmp);
			int w = playView.getShowWidth();
			int h = playView.getShowHeight();
			bitmapSticker.setCanvasWidth(w);
			bitmapSticker.setCanvasHeight(h);
			// The resource size is the target width. Its ratio to the bitmap width gives the
			// uniform scale, so a 200-wide bitmap with size 300 is drawn at 1.5.
			int swp = res.getSize();
			int shp = Math.round(swp * ((float) bmp.getHeight() / bmp.getWidth()));
			float si = (float) swp / bmp.getWidth();
			float x = w / 2f;
			float y = h / 2f;
			StickerLocation stickerLocation1 = new StickerLocation();
			stickerLocation1.active = true;
			stickerLocation1.time = startTime;
			Matrix matrix = new Matrix();
			matrix.setScale(si, si);
			// Image stickers also carry the centre translation in their matrix; the animated kinds
			// below store only the scale.
			matrix.postTranslate(x, y);
			bitmapSticker.addTouchPoint(x, y, playNowTime);
			stickerLocation1.matrix = matrix;
			bitmapSticker.setOriMatrix(new Matrix(matrix));
			bitmapSticker.addStickerLocat(stickerLocation1);
			playView.addVideoSticker(bitmapSticker);
			addSticker = bitmapSticker;
		} else if (res instanceof GifStickerRes) {
			GifStickerRes gifStickerRes = (GifStickerRes) res;
			GifDrawable gifDrawable = null;
			try {
				// Cached GIFs load from a file path, the rest from the app's assets. On an I/O
				// error gifDrawable stays null and the sticker is built with it.
				if (gifStickerRes.getIconType() == BaseRes.LocationType.CACHE) {
					gifDrawable = new GifDrawable(gifStickerRes.getPath());
				} else {
					gifDrawable = new GifDrawable(getResources().getAssets(),
							((GifStickerRes) res).getPath());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			GifSticker gifSticker = new GifSticker(this, gifDrawable);
			gifSticker.setShowBorder(true);
			TrackItem item = playView.getNowPart();
			// With no current part the sticker is returned as built so far, without timing, and
			// without being added to the preview.
			if (item == null) {
				return gifSticker;
			}
			long animDuration = gifSticker.getAnimDuration();
			// A positive duration under 3000 is stretched to 3000, so for example a 1200 loop gets
			// a 3000 window.
			if(animDuration < 3000){
				animDuration = (long) (animDuration*(3000.0/animDuration));
			}
			if(videoDurtion - startTime >= animDuration){
				endTime = animDuration;
			}else{
				endTime = videoDurtion - startTime;
			}
			gifSticker.setStartTime(startTime);
			gifSticker.setEndTime(startTime + endTime);
			gifSticker.setFrameInterval(playView.getNowPart().getPlaybackState()
					.getFrameInterval());
			int w = playView.getShowWidth();
			int h = playView.getShowHeight();
			gifSticker.setCanvasWidth(w);
			gifSticker.setCanvasHeight(h);
			int swp = gifStickerRes.getSize();
			Bitmap bmp = null;
			if (gifDrawable != null) {
				bmp = gifDrawable.seekToFrameAndGet(0);
			}
			float scaleWidth = 1;
			float scaleHeight = 1;
			if (bmp == null || bmp.isRecycled()) {
				scaleWidth = 1;
				scaleHeight = 1;
			} else {
				// The first frame only supplies the size: its aspect ratio and the width-based
				// scale are read, then the bitmap is recycled. Without a frame, scale 1 is used.
				scaleWidth = (float) bmp.getWidth() / bmp.getHeight();
				scaleHeight = (float) swp / bmp.getWidth();
				bmp.recycle();
			}
			int shp = Math.round(swp / scaleWidth);
			StickerLocation stickerLocation1 = new StickerLocation();
			stickerLocation1.time = startTime;
			stickerLocation1.active = true;
			Matrix matrix = new Matrix();
			gifSticker.addTouchPoint(w / 2f, h / 2f, playNowTime);
			matrix.setScale(scaleHeight, scaleHeight);
			stickerLocation1.matrix = matrix;
			gifSticker.setOriMatrix(new Matrix(matrix));
			gifSticker.addStickerLocat(stickerLocation1);
			playView.addVideoSticker(gifSticker);
			addSticker = gifSticker;
		} else if (res instanceof FrameSequenceStickerRes) {
			FrameSequenceStickerRes frameSequenceStickerRes = (FrameSequenceStickerRes) res;
			FrameSequenceSticker sticker = new FrameSequenceSticker(this, frameSequenceStickerRes.getPath());
			sticker.setShowBorder(true);

			TrackItem item = playView.getNowPart();
			if (item == null) {
				return sticker;
			}
			long animDuration = sticker.getAnimDuration();
			if(animDuration < 3000){
				animDuration = (long) (animDuration*(3000.0/animDuration));
			}
			// Remaining video from the start time, compared with the animation length exactly as
			// for GIFs.
			long videoEnd = videoDurtion - startTime;
			if(videoEnd >= animDuration){
				endTime = animDuration;
			}else{
				endTime =  videoEnd;
			}
			sticker.setStartTime(startTime);
			sticker.setEndTime(startTime + endTime);
			sticker.setFrameInterval(playView.getNowPart().getPlaybackState()
					.getFrameInterval());
			int w = playView.getShowWidth();
			int h = playView.getShowHeight();
			sticker.setCanvasWidth(w);
			sticker.setCanvasHeight(h);
			int swp = frameSequenceStickerRes.getSize();
			float si = 1f;
			FrameSequenceHolder stickerFrameHolder = sticker.getFrameSequenceHolder();
			if (stickerFrameHolder != null) {
				// Scale is target size over the sequence width, or 1 when no frame holder was
				// created.
				si = (float) swp / stickerFrameHolder.getWidth();
			}
			int shp = Math.round(swp / 1.0f);
			StickerLocation stickerLocation1 = new StickerLocation();
			stickerLocation1.time = startTime;
			stickerLocation1.active = true;
			Matrix matrix = new Matrix();
			sticker.addTouchPoint(w / 2f, h / 2f, playNowTime);
			matrix.setScale(si, si);
			stickerLocation1.matrix = matrix;
			sticker.setOriMatrix(new Matrix(matrix));
			sticker.addStickerLocat(stickerLocation1);
			playView.addVideoSticker(sticker);
			addSticker = sticker;
		}
		return addSticker;
	}

	/**
	 * Opens the music panel in the second bottom container and hides the main tool bar. "None"
	 * removes the music, "My Music" opens the library, and any other item replaces the soundtrack.
	 * The seek bar sets the balance between video sound and music.
	 */
	private void addMusicBar() {
		backButton.setVisibility(View.GONE);
		shareImg.setVisibility(View.VISIBLE);
		txt_save.setVisibility(View.GONE);
		shareButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				delMusicBar();
			}
		});
		videoBottomView.setVisibility(View.GONE);
		musicView = new MusicView(this);
		bottomlayout2.addView(musicView);
		bottomlayout2.setVisibility(View.VISIBLE);
		musicView.setVideoProject(videoProject);
		musicView.setOnMusicListener(new MusicListAdapter.OnMusicListener() {
			@Override
			public void onMusic(MusicRes res) {
				// Releases the clip of each music track's first segment, clears the tracks, and
				// sets video sound to full and music to silent.
				if ("None".equals(res.getName())) {
					if (videoProject.getAudioCount() > 0) {
						for (TimelineTrack track : videoProject.getMusicTracks()) {
							track.getSegments().get(0).getClipTiming().release();
						}
						videoProject.getMusicTracks().clear();
					}
					videoProject.setVideoVolume(1);
					videoProject.setMusicVolume(0);
					musicView.setShowVolumeProgress();
				} else if ("My Music".equals(res.getName())) {
					Intent intent = new Intent(VideoActivity.this, LibraryActivity.class);
					// The project duration is sent along so the library can offer a matching
					// length; the result returns through onActivityResult as AUDIO.
					intent.putExtra(VIDEO_TIME, videoProject.getDuration());
					startActivityForResult(intent, AUDIO);
				} else {
					addMusic(res);
				}
				Answers.getInstance().logCustom(new CustomEvent("video click").putCustomAttribute("music", res.getName()));
			}
		});
		musicView.addOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// With music present, the bar is a balance centred on 50. At 25, video sound is
				// 0.5 and music 1. At 75, music is (50 - 25) / 50 = 0.5 and video 1. At 50 both
				// are 1.
				int viewPos = seekBar.getProgress();
				float videoVolume = 1;
				float musicVolume = 1;
				if (videoProject.getAudioCount() > 0) {
					if (viewPos <= 49) {
						videoVolume = (float) viewPos / 50;
						musicVolume = 1;
					} else if (viewPos >= 51) {
						viewPos = viewPos - 50;
						musicVolume = (float) (50 - viewPos) / 50;
						videoVolume = 1;
					} else {
						musicVolume = 1;
						videoVolume = 1;
					}
				} else {
					// Without music the bar scales video sound alone, e.g. 40 gives 0.4; music
					// volume is still written as 1.
					videoVolume = (float) viewPos / 100;
				}
				videoProject.setVideoVolume(videoVolume);
				videoProject.setMusicVolume(musicVolume);
			}
		});
		pause();
	}

	private void addMusic(MusicRes res) {
		// Rewinds at once, pauses after 120, and swaps the tracks after 320, so the change happens
		// while the player is stopped. It then restarts playback from the beginning with the new
		// music.
		playView.setPlayProgress(0);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pause();
			}
		},120);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(videoProject ==null){
					return;
				}
				// Existing music is released and replaced, keeping the current balance. Adding the
				// first track instead mutes the video sound and plays music at full volume.
				if (videoProject.getAudioCount() > 0) {
					for (TimelineTrack track : videoProject.getMusicTracks()) {
						if (track.getSegments() != null && track.getSegments().size() > 0) {
							track.getSegments().get(0).getClipTiming().release();
						}
					}
					videoProject.getMusicTracks().clear();
				} else {
					videoProject.setVideoVolume(0);
					videoProject.setMusicVolume(1);
					if(musicView!=null){
						musicView.setShowVolumeProgress();
					}

				}
				ClipTiming clip = new ClipTiming();

				clip.setPath(res.getPath());// 文件路径

				TimelineSegment segment = new TimelineSegment(clip, res.getStart(), res.getDuration());// 前面表示clip中的开始时间和持续时间
				// The track always covers the whole project, from 0 to its current duration.
				TimelineTrack track = new TimelineTrack(segment, 0, videoProject.getDuration());// 第一个参数是音频数据，第二个是开始时间，第三个是结束时间
				track.setMusicRes(res);
				videoProject.addMusicTrack(track);

				playView.playBack();
				play();
			}
		}, 320);

	}

	private void delMusicBar() {
		// Removes the music panel and returns the main tool bar.
		if (musicView != null) {
			bottomlayout2.setVisibility(View.GONE);
			bottomlayout2.removeView(musicView);
			musicView = null;
		}
		restShareButton();
		videoBottomView.setVisibility(View.VISIBLE);
	}

	/**
	 * Default share action: pauses and opens the quality dialog. Choosing a quality hands the
	 * shared project to ShareActivity and closes this screen without releasing it, since
	 * ShareActivity keeps using it.
	 */
	private View.OnClickListener shareListener =new OnClickListener() {
		@Override
		public void onClick(View v) {
			pause();
			final VideoQualityDialog dialog = new VideoQualityDialog(VideoActivity.this, videoProject,
					R.style.dialog);
			dialog.show();
			dialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Any click in the dialog marks the selection and, for the three quality
					// buttons, shows the matching bitrate. The export then starts at once, as long
					// as a project exists.
					dialog.setSelectQuality(v);
					if (v.getId() == R.id.btn_640p) {
						dialog.showMbps(VideoInfo.DPI_640);
					} else if (v.getId() == R.id.btn_720p) {
						dialog.showMbps(VideoInfo.DPI_720);
					} else if (v.getId() == R.id.btn_1080p) {
						dialog.showMbps(VideoInfo.DPI_1080);
					}
					if (videoProject != null) {
						isReleaseRes = false;
						ShareActivity.videoProject = videoProject;
						// Bitrate setting is 10 by default, 6 on medium phones and 2 on low
						// phones. The low check runs last, so it wins when both flags are set.
						int rateNum = RightVideoApplication.isMediumPhone?6:10;
						rateNum = RightVideoApplication.isLowPhone?2:rateNum;
						videoProject.setBitrate(rateNum);
						Intent intent = new Intent(VideoActivity.this,
								ShareActivity.class);
						intent.putExtra(ShareActivity.SHARE_KEY, ShareActivity.VIDEO);
						startActivity(intent);
						if(dialog != null){
							dialog.dismiss();
						}
						finish();
					}
				}
			});

		}
	} ;
	@Override
	protected void onResume() {
		super.onResume();
		// Recomputes a size each time the activity returns and applies it to both width and
		// height.
		playView.getLayoutParams().width = ScreenUtil.getVideoSize(VideoActivity.this);
		playView.getLayoutParams().height = ScreenUtil.getVideoSize(VideoActivity.this);
		playView.setLayoutParams(playView.getLayoutParams());
		// Runs on every resume so a GIF chosen in the search screen is added as soon as this
		// screen returns.
		addGiphySticer();
		if (isCreate) {
			isCreate = false;
			playView.setVisibility(View.VISIBLE);
			// With no shared project a new one is loaded on a worker thread and the rate prompt is
			// set up. An existing project is attached directly, with the progress dialog kept
			// briefly.
			if (videoProject == null) {
				showProcessDialog();
				RateUtil.setCount(2);
				RateUtil.check(VideoActivity.this, new RateListener() {
					@Override
					public void startFeedback() {
						toMailFeedback(VideoActivity.this);
					}
				});
				runLoad();
			} else {
				showProcessDialog();
				initPlayer();
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						dismissProcessDialog();
					}
				}, 70);
			}
		} else {
			// Rebuilds the GPU resources released in onPause.
			playView.refactorGPUResource();
		}
		wakeLock.acquire();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == STICKER_CUTOUT_PICK_IMAGE) {
				if (data == null) {
					return;
				}
				Uri uri = data.getData();
				if (uri != null) {
					Intent intent = new Intent(VideoActivity.this, CutoutActivity.class);
					intent.putExtra("uri", uri.toString());
					startActivityForResult(intent, 4097);
				} else {
					Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
				}
			}
		} else {
			if (resultCode == 4097) {
				if (stickerSelectView != null) {
					stickerSelectView.addDataDiySticker();
					// The new user-made sticker is added at the current time from the first entry
					// of the shared list, and its editor opens once the picker is closed.
					if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
						VideoSticker sticker = addVideoSticker(StickerSwap.resList.get(0));
						delStickerSeletView();
						if (sticker != null) {
							isHideRedit = true;
							addEditStickerView(sticker);
						}
					}
				}
			}
		}
		// Music is checked by request code alone, so any returned intent carrying an audio
		// resource is added whatever the result code.
		if (requestCode == AUDIO) {
			if(data != null){
				MusicRes res = data.getParcelableExtra(
						"AUDIO_RES");
				addMusic(res);
			}
		}
	}

	/**
	 * Acts only while the sticker picker is open. The shared GIF list is cleared after its first
	 * entry is used, so a later resume does not add the same GIF again.
	 */
	private void addGiphySticer() {
		if (stickerSelectView != null) {
			stickerSelectView.addDataGiphySticker();
			if (GifSwap.resList != null && GifSwap.resList.size() > 0) {
				VideoSticker sticker = addVideoSticker(GifSwap.resList.get(0));
				GifSwap.resList = null;
				delStickerSeletView();
				if (sticker != null) {
					isHideRedit = true;
					addEditStickerView(sticker);
				}
			}
		}
	}

	private void showLongTouchWarn(final String warnKey, final int warnCode) {
		// Example: if the stored value is not 1, the hint is shown and 1 is stored, so it does not
		// show again until the code constant changes.
		int showWarnCode = PrefsUtil.getInt(this, "Tag", warnKey);
		if (showWarnCode != warnCode) {
			PrefsUtil.putInt(this, "Tag", warnKey, warnCode);
			longTouchWarnView = new StickerLongTouchWarnView(this);
			rootLayout.addView(longTouchWarnView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			longTouchWarnView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delLongTouchWarn();
				}
			});
		}
	}

	private void delLongTouchWarn() {
		if (longTouchWarnView != null) {
			rootLayout.removeView(longTouchWarnView);
			longTouchWarnView.release();
			longTouchWarnView = null;
		}
	}

	/**
	 * Builds the project off the main thread, then posts initPlayer back to it and closes the
	 * progress dialog 70 later. If no video part was added, the dialog is left as it is.
	 */
	private void runLoad() {
		new Thread() {
			public void run() {
				StickerMenuManager.getInstance(RightVideoApplication.context);
				// The static project is replaced before loading, so loadVideo always finds it
				// non-null and adds its part to this new instance.
				videoProject = new VideoProject();
				loadVideo();
				videoProject.prepare();
				if(videoProject ==null){
					return;
				}
				if (videoProject.getVideoPartCount() == 0) {
					return;
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						initPlayer();
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								dismissProcessDialog();
							}
						}, 70);
					}
				});
			}
		}.start();
	}



	/**
	 * Builds one video part from the first part of the trim screen's project, converting the cut
	 * times to frame indexes and copying its volume, fades, rotation, flip and mirror. Finishes
	 * the activity if the trim screen has no usable project.
	 */
	private void loadVideo() {
		if(TrimVideoActivity.videoProject ==null)
		{
			finish();
			return;
		}
		if (TrimVideoActivity.videoProject.getVideoPartCount() < 1) {
			finish();
			return;
		}

		TrackItem nowTrack = TrimVideoActivity.videoProject.getVideoPart(0);
		if (videoProject == null) {
			videoProject = new VideoProject();
		}
		PlaybackState playbackState = nowTrack.getPlaybackState();
		double frameInterval = playbackState.getFrameInterval();
		// Example: a cut from 2000 to 6000 with a frame interval of 40 gives frames 50 to 150.
		int start = (int) Math.round(videoCutStartTime / frameInterval);
		int end = (int) Math.round(videoCutEndTime / frameInterval);
		// The end frame is kept at least two below the frame count, e.g. at most 298 for 300
		// frames.
		if (end > playbackState.getFrameCount()-2) {
			end = playbackState.getFrameCount()-2;
		}
		TrackItem track = new TrackItem(playbackState,start , end);
		track.setVolume(nowTrack.getVolume());
		track.setFadeIn(nowTrack.getFadeIn());
		track.setFadeOut(nowTrack.getFadeOut());
		track.setRotation(nowTrack.getRotation());
		track.setFlip(nowTrack.isFlip());
		track.setMirror(nowTrack.isMirror());
		videoProject.addVideoPart(track);
		videoProject.setAspectRatio(TrimVideoActivity.videoProject.getAspectRatio());
		videoProject.setBackground(TrimVideoActivity.videoProject.getBackground());
	}

	/**
	 * Besides starting the player, swaps the play button's icon and listener so the next tap
	 * pauses.
	 */
	public void play() {

		isPlay = true;
		if (playView != null) {
			playView.play();
		}
		if (playImage != null) {
			playImage.setImageResource(R.mipmap.img_stop);
			playImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pause();
				}
			});
		}
		
	}

	/**
	 * Counterpart of play(). playImage is used without a null check, so this must not run before
	 * initWidget.
	 */
	public void pause() {
		isPlay = false;
		if (playView != null) {
			playView.pause();
		}
		playImage.setImageResource(R.mipmap.img_play);
		playImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				play();
			}
		});
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
		playView.releaseGPUResource();
		wakeLock.release();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		playView.stop();


		playView.release();

		playView =null;
		
		if(!isReleaseRes){
			return;
		}
		if(videoProject ==null){
			return;
		}
		// Several track items can share one playback state, so the states are collected without
		// duplicates and each is released once.
		List<PlaybackState > playbackStateList = new ArrayList<PlaybackState>();

		for (TrackItem track : videoProject.getTrackItems()) {
			if(playbackStateList.indexOf(track.getPlaybackState())<0)
				playbackStateList.add( track.getPlaybackState());

		}

		for(PlaybackState playbackState:playbackStateList){
			playbackState.release();
		}

        videoProject.getTrackItems().clear();
        if (videoProject.getAudioCount() > 0) {
			for (TimelineTrack track : videoProject.getMusicTracks()) {
				if (track.getSegments() != null && track.getSegments().size() > 0) {
					track.getSegments().get(0).getClipTiming().release();
				}
			}
			videoProject.getMusicTracks().clear();
		}
        if(videoProject.getStickers() !=null){
        	if (videoProject.getStickers().size() > 0) {
        		for (VideoSticker sticker : videoProject.getStickers()) {
					sticker.release();
				}
			}
        	videoProject.getStickers().clear();
        }
        if (videoProject.getTouchAnimParts() != null) {
			if (videoProject.getTouchAnimParts().size() > 0) {
				for (AbsTouchAnimPart animPart : videoProject.getTouchAnimParts()) {
					animPart.release();
				}
			}
			videoProject.getTouchAnimParts().clear();
		}
		if (videoProject.getParts() != null) {
			if (videoProject.getParts().size() > 0) {
				// Only frame parts are released individually; the rest of the list is simply
				// cleared.
				for (TimelinePart part : videoProject.getParts()) {
					if (part instanceof FramePart) {
						((FramePart) part).release();
					}
				}
			}
			videoProject.getParts().clear();
		}
        videoProject = null;
        // Resets the music list's selection so the next editor opens with the first entry
        // selected.
        MusicListAdapter.selectPos = 0;
        
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the topmost open panel in a fixed order. The text-style panel falls back to
		// its sticker's editor. With nothing open, back asks to exit. The key is always reported
		// as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (filterEffectView != null) {
				delFilterView();
			} else if (frameListView != null) {
				delFrameListView();
			} else if (touchAnimListView != null) {
				delTouchAnimListView();
			} else if (musicView != null) {
				delMusicBar();
			} else if (stickerSelectView != null) {
				delStickerSeletView();
			} else if (animTextStyleView != null) {
				AnimTextSticker animtextSticker = animTextStyleView.getAnimTextSticker();
				delAnimTextStyleView();
				if (animtextSticker != null) {
					addEditStickerView(animtextSticker);
				}
			} else if (editStickerView != null) {
				delEditStickerView();
			} else {
				isReleaseRes=true;
				dialogCancel();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public VideoPlayView getPlayView() {
		return playView;
	}

	protected void dialogCancel() {
		// Confirming returns a cancelled result, closes this screen and opens the gallery screen;
		// cancelling only dismisses the dialog.
		ExitDialog dialog = new ExitDialog(this);
		dialog.show();
		dialog.setMessage(R.string.dialog_message, RightVideoApplication.TextFont);
		dialog.setPositiveButton(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {//确定

			@Override
			public void onClick(View v) {

				setResult(Activity.RESULT_CANCELED);
				finish();
				Intent intent = new Intent(VideoActivity.this,GalleryVideoActivity.class);
				startActivity(intent);
				dialog.dismiss();

			}
		});

		dialog.setNegativeButton(R.string.dialog_cancel, RightVideoApplication.TextFont, new View.OnClickListener() {//取消

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	private void toMailFeedback(Activity activitiy)
	{
		try {
			Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
			String title="Feedback  from magovideo ";
			String[] email = {"feedback@mail.example"};
			String[] cc = {};

			i.putExtra(Intent.EXTRA_EMAIL, email);
			i.putExtra(Intent.EXTRA_CC, cc);

			i.putExtra(Intent.EXTRA_SUBJECT, title);
			i.setType("message/rfc822");
			activitiy.startActivity(Intent.createChooser(i, "Choose Email Client"));

		} catch (Throwable t) {
			t.printStackTrace();

		}
	}

	/**
	 * Replays a text sticker's entrance animation as a preview. It steps the view through the
	 * animation on the main thread every 30, then clears the preview unless it was stopped early.
	 */
	public class AnimTextThread extends Thread {

		private AnimTextSticker sticker;
		public boolean isRun;

		public AnimTextThread(String name, AnimTextSticker sticker) {
			super(name);
			this.sticker = sticker;
			isRun = true;
		}

		@Override
		public void run() {
			long startTime = sticker.getStartTime();
			long runTime = sticker.getAnimText().getStartAnimDuration();
			// The preview never runs past the sticker, ending 10 before its end time when the
			// sticker is shorter than the animation.
			if (sticker.getEndTime() - startTime < runTime) {
				runTime = sticker.getEndTime() - startTime - 10;
			}
			long ts = 0;
			handler.post(() -> {
                if (playView != null) {
                    playView.setPreviewAnimText(sticker);
                }
            });
			// Example: a runTime of 1000 posts the frames at 0, 30, … 990 (34 posts); after that a
			// final frame is drawn at exactly runTime.
			while (ts <= runTime && isRun) {
				final long animTime = ts;
				if (handler != null)
					handler.post(() -> {
                        if (playView != null) {
                            playView.playAnimText(startTime + animTime);
                        }
                    });
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ts += 30;
			}
			// Returns the sticker to its resting state before the final frame is drawn.
			sticker.showDefaultCharAnim();
			final long endAnimTime = runTime;
			handler.post(() -> {
                if (playView != null) {
                    playView.playAnimText(startTime + endAnimTime);
                }
            });

			// A stopped thread leaves the preview in place, since the thread replacing it or
			// delAnimTextStyleView takes it over.
			if (!isRun) {
				return;
			}
			if (handler != null) {
				handler.postDelayed(() -> {
                    if (playView != null) {
                        playView.setPreviewAnimText(null);
                    }
                }, 150);
			}
		}
	}

}
