/*
 * Runs the photo slideshow editor: a list of cached bitmap names and per-photo durations from the
 * launching intent becomes one image clip per photo in a shared static VideoProject, which a
 * background thread prepares before the player is wired up on the UI thread. The bottom bar opens
 * one editing panel at a time (touch animations, stickers, filters, frames, music, animated text).
 * Each panel repurposes the share button as its close action, and restShareButton puts it back.
 * Playback state is mirrored in isPlay, playNowTime and isPlayEndPauseFlag, which the panels read
 * to time new parts. Resources owned by the project are released in onDestroy only when the user
 * is leaving through the exit dialog.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.EditTextDialog;
import mobi.alriro.animtext.widgets.AnimTextStyleView;
import mobi.alriro.ffplayerlib.core.ClipTiming;
import mobi.alriro.ffplayerlib.core.FilterPart;
import mobi.alriro.ffplayerlib.core.ImageClip;
import mobi.alriro.ffplayerlib.core.PlaybackState;
import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.core.TimelineSegment;
import mobi.alriro.ffplayerlib.core.TimelineTrack;
import mobi.alriro.ffplayerlib.core.TrackItem;
import mobi.alriro.ffplayerlib.core.VideoInfo;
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
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerLocation;
import mobi.alriro.ffplayerlib.resource.StickerRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.AbsTouchAnimPart;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdManager;
import mobi.alriro.lib.ad.AdmobBannerAd;
import mobi.alriro.lib.cache.BitmapCache;
import mobi.alriro.lib.filter.gpu.FilterType;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.sysutillib.AdUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import pl.droidsonroids.gif.GifDrawable;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.resources.FilterItemMananger;
import video.effect.onetouch.maker.trend.resources.FrameItemMananger;
import video.effect.onetouch.maker.trend.resources.GifFrameRes;
import video.effect.onetouch.maker.trend.resources.StickerMenuManager;
import video.effect.onetouch.maker.trend.resources.TouchAnimRes;
import video.effect.onetouch.maker.trend.utils.GifSwap;
import video.effect.onetouch.maker.trend.utils.PicBitmapPool;
import video.effect.onetouch.maker.trend.utils.StickerSwap;
import video.effect.onetouch.maker.trend.view.PicPlayView;
import video.effect.onetouch.maker.trend.view.TouchStickerView;
import video.effect.onetouch.maker.trend.widgets.EditorStickerView;
import video.effect.onetouch.maker.trend.widgets.FilterEffectBar;
import video.effect.onetouch.maker.trend.widgets.FrameListBar;
import video.effect.onetouch.maker.trend.widgets.MusicView;
import video.effect.onetouch.maker.trend.widgets.OnItemTouchListener;
import video.effect.onetouch.maker.trend.widgets.PlaySeekListener;
import video.effect.onetouch.maker.trend.widgets.StickerSelectGridFragment;
import video.effect.onetouch.maker.trend.widgets.StickerSelectView;
import video.effect.onetouch.maker.trend.widgets.TouchAnimListView;
import video.effect.onetouch.maker.trend.widgets.VideoBottomView;
import video.effect.onetouch.maker.trend.widgets.VideoQualityDialog;
import video.effect.onetouch.maker.trend.widgets.VideoSeekView;
import video.effect.onetouch.maker.trend.widgets.adapters.MusicListAdapter;
import video.effect.onetouch.maker.trend.widgets.adapters.OnClickResListener;

public class PicActivity extends FragmentActivityTemplate {

    /**
     * True until the first onResume, which then builds or rebinds the player exactly once; later
     * resumes only reacquire the wake lock and check for a picked GIF.
     */
    private boolean isCreate = true;

    public static final String VIDEO_TIME = "video_time";
    public static final String ADD = "add";
    public static final int ADD_VIDEO = 2;
    public static final int AUDIO = 1;

    /**
     * Static so the project outlives this activity instance: the share path hands the same object
     * to ShareActivity, and when a new instance resumes with it still set, the player is rebound
     * without reloading the photos.
     */
    private static VideoProject videoProject;
    private PicPlayView picPlayView;
    private View delButton;
    private FrameLayout bottomLayout;
    private FrameLayout bottomLayout2;
    private RelativeLayout rootLayout;
    private VideoBottomView videoBottomView;
    private FrameListBar frameListView;
    private FilterEffectBar filterEffectView;
    private VideoSeekView videoSeekView;
    private TouchAnimListView touchAnimListView;
    private StickerSelectView stickerSelectView;
    private EditorStickerView editStickerView;
    private TextView txt_save;
    private AnimTextStyleView animTextStyleView;
    private AnimTextThread animTextThread;
    private MusicView musicView;
    private View backButton;
    private FrameLayout mAdView;

    private ImageView playImage, shareImg;
    private View shareButton;

    /**
     * Created during construction on the UI thread, so every runnable posted here, including those
     * from the load and text-preview threads, runs on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Latest playback position in milliseconds, written by the player's playTime callback; new
     * stickers, filters and frames start at this value.
     */
    private long playNowTime;
    /**
     * Decides whether onDestroy tears down the shared project. The back and exit paths set it
     * true; choosing a quality in the share dialog sets it false so ShareActivity can keep using
     * the project.
     */
    private boolean isReleaseRes;
    private boolean isPlay = true;
    /**
     * While true, reaching the end of the timeline rewinds and pauses instead of looping. The
     * filter, frame and touch-animation panels set it while open so a long-press edit stops at the
     * end.
     */
    private boolean isPlayEndPauseFlag = false;
    private boolean isHideRedit = false;
    /**
     * Full wake lock, acquired in every onResume and released in every onPause, so the screen
     * stays on only while this screen is in front.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Request code for the gallery pick that leads into the cutout screen for custom stickers.
     */
    public final static int STICKER_CUTOUT_PICK_IMAGE = 3;


    /**
     * Cache keys of the photos, index-aligned with partTimeList: entry i names the bitmap of clip
     * i.
     */
    private ArrayList<String> bmpNameList;
    /**
     * Display time of each photo in milliseconds; loadPicPart requires its size to match
     * bmpNameList.
     */
    private ArrayList<Integer> partTimeList;

    /**
     * Reads the photo lists, builds the views and the wake lock, and starts an ad load when the
     * network is up. The project itself is built later, on the first onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic);

        partTimeList = new ArrayList<>();
        bmpNameList = new ArrayList<>();
        Intent intent = this.getIntent();
        partTimeList = intent.getIntegerArrayListExtra("partTimeList");
        bmpNameList = intent.getStringArrayListExtra("sendBmpNameList");
        // Either list may be absent if the launcher did not supply it; the user is warned and the
        // activity is closed.
        if (partTimeList == null || bmpNameList == null) {
            Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
            finish();
        }
        initWidget();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen Lock");

        mAdView = (FrameLayout) findViewById(R.id.ad_view);
        // Region flag SysConfig.isChina chooses the banner path directly; elsewhere the native ad
        // is tried first and falls back to the banner on error.
        if (AdUtil.isNetworkAvailable(this)){
            if (SysConfig.isChina){
                loadAdmobNormalAd();
            }else {
                loadFacebookNativeAd();
            }

        }
    }

    /**
     * Finds the fixed views, sizes the player to the full screen height and installs the default
     * bottom bar. Panel-specific listeners are attached later when each panel opens.
     */
    private void initWidget() {
        bottomLayout = (FrameLayout) findViewById(R.id.bottom_fl);
        bottomLayout2 = (FrameLayout) findViewById(R.id.bottom_fl_2);
        // An empty click listener makes the overlay clickable, so taps on its empty space are
        // consumed instead of reaching the player underneath.
        bottomLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        txt_save = (TextView) findViewById(R.id.txt_save);
        txt_save.setTypeface(RightVideoApplication.TextFont);

        if (SysConfig.isChina){
            txt_save.getPaint().setFakeBoldText(true);
            txt_save.setTextSize(20);
        }

        picPlayView = (PicPlayView) findViewById(R.id.pic_play_view);
        RelativeLayout.LayoutParams picPlayViewLayoutParams = (RelativeLayout.LayoutParams) picPlayView.getLayoutParams();
        // The player view is stretched to the screen height; the visible picture area is read
        // later through getShowWidth and getShowHeight when placing stickers.
        picPlayViewLayoutParams.height = ScreenInfoUtil.getScreenHeight(this);
        picPlayView.setLayoutParams(picPlayViewLayoutParams);
        videoSeekView = (VideoSeekView) findViewById(R.id.video_seek_view);


        playImage = (ImageView) findViewById(R.id.btn_play);
        delButton = findViewById(R.id.btn_del);
        shareImg = (ImageView) findViewById(R.id.img_share);
        shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(shareListener);
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isReleaseRes = true;
                dialogCancel();
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pause();
            }
        });

        addVideoBottomView();
    }

    /**
     * Default action of the share button: pauses, opens the quality dialog, and on a click in it
     * hands the shared project to ShareActivity.
     */
    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pause();
            final VideoQualityDialog dialog = new VideoQualityDialog(PicActivity.this, videoProject, R.style.dialog);
            dialog.show();
            dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every click routed here marks the pressed view as selected; the three
                    // quality buttons also show the bitrate for 640p, 720p or 1080p before the
                    // project is handed over.
                    dialog.setSelectQuality(v);
                    if (v.getId() == R.id.btn_640p) {
                        dialog.showMbps(VideoInfo.DPI_640);

                    } else if (v.getId() == R.id.btn_720p) {
                        dialog.showMbps(VideoInfo.DPI_720);

                    } else if (v.getId() == R.id.btn_1080p) {
                        dialog.showMbps(VideoInfo.DPI_1080);
                    }

                    if (videoProject != null) {
                        // Keeping isReleaseRes false means that if this activity is destroyed
                        // while sharing, onDestroy clears only the bitmap caches and leaves the
                        // project for ShareActivity.
                        isReleaseRes = false;

                        ShareActivity.videoProject = videoProject;
                        Intent intent = new Intent(PicActivity.this, ShareActivity.class);
                        intent.putExtra(ShareActivity.SHARE_KEY, ShareActivity.PIC);
                        startActivity(intent);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        }
    };

    /**
     * Builds the project off the UI thread, then posts player setup after 100 ms and hides the
     * progress dialog 70 ms after that. An empty project stops the chain, so initPlayer is never
     * reached.
     */
    private void runLoad() {
        new Thread() {
            @Override
            public void run() {
                // Creates or fetches the sticker menu singleton here so that work happens on the
                // background thread rather than when the sticker panel opens.
                StickerMenuManager.getInstance(RightVideoApplication.context);

                videoProject = new VideoProject();
                loadPicPart();
                if (videoProject == null) return;
                if (videoProject.getPartCount() == 0) return;
                // prepare runs on this background thread, before the post, so initPlayer sees a
                // prepared project.
                videoProject.prepare();
                handler.postDelayed(new Runnable() {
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
                }, 100);
            }
        }.start();

    }

    /**
     * Turns the two parallel lists into image clips in order. For each photo the clip gets its
     * cache key and width-to-height ratio, e.g. a 1080 x 1920 bitmap gives 0.5625.
     */
    private void loadPicPart() {
        // Empty lists or lists of different lengths would leave clips without a duration or a
        // source, so the activity closes instead.
        if (partTimeList.size() <= 0 || bmpNameList.size() <= 0 || partTimeList.size() != bmpNameList.size()) {
            finish();
            return;
        }
        for (int i = 0; i < partTimeList.size(); i++) {
            Bitmap bitmap = BitmapCache.getBitmap(bmpNameList.get(i));
            ImageClip imageClip = new ImageClip(null, partTimeList.get(i));
            // A ratio of 1 is used when the bitmap is no longer in the cache, so the clip is
            // treated as square.
            float dra = 1;
            if (bitmap != null) {
                dra = bitmap.getWidth() / (float) bitmap.getHeight();
            }
            imageClip.setSource(bmpNameList.get(i), dra);
            videoProject.addClip(imageClip);
        }
    }

    /**
     * Builds the player from the shared project, which needs at least one clip. The player always
     * ends paused.
     */
    private void initPlayer() {
        if (videoProject == null) return;
        // Looping with a 50 ms frame interval is set before the checks below, so the project is
        // configured even if setup then aborts.
        videoProject.setLooping(true);
        videoProject.setFrameInterval(50.0);
        synchronized (videoProject) {
            if (videoProject == null) {
                finish();
                return;
            }

            if (picPlayView == null) {
                finish();
                return;
            }
            if (videoProject.getClips().size() <= 0) {
                finish();
                return;
            }

            // Passes the project's own video info back to it before the view attaches to the
            // project.
            videoProject.setVideoInfo(videoProject.getVideoInfo());
            picPlayView.setVideoProject(videoProject);
            // The player reports position through playTime and the end of the timeline through
            // stop.
            picPlayView.setVideoPlayListener(new VideoPlayListener() {
                @Override
                public void playTime(long now, String duration) {
                    // The position is stored even during a frame preview, so new items start where
                    // the preview left the player.
                    playNowTime = now;
                    // While previewing a frame chosen by seeking, the seek bar and sticker editor
                    // are not moved, which keeps them at the position the user dragged to.
                    if (picPlayView == null || picPlayView.isPreview()) {
                        return;
                    }
                    if (videoSeekView != null) {
                        videoSeekView.setProgress(now);
                    }

                    if (editStickerView != null) {
                        editStickerView.setProgress(now);
                    }
                }

                @Override
                public void stop() {
                    // Inside a timeline-editing panel the end rewinds, pauses and sets the play
                    // button to resume; otherwise the player only rewinds and keeps looping.
                    if (isPlayEndPauseFlag) {
                        if (picPlayView != null) {
                            picPlayView.playBack();
                            isPlay = false;
                            if (picPlayView != null) {
                                picPlayView.pause();
                            }
                            playImage.setImageResource(R.mipmap.img_play);
                            playImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    play();
                                }
                            });
                        }
                    } else {
                        if (picPlayView != null) {
                            picPlayView.playBack();
                        }
                    }
                }
            });

            // Touches on the player start and stop playback, which lets touch animations be drawn
            // while time advances.
            picPlayView.setTouchAnimListener(new PicPlayView.TouchListener() {
                @Override
                public void onPlay() {
                    play();
                }

                @Override
                public void onPause() {
                    pause();
                }
            });

            // Sticker taps open the editor for that sticker; the player's own play and pause
            // requests act only while the editor is open, and only when they change the state.
            picPlayView.setStickerListener(new TouchStickerView.TouchStickerListener() {
                @Override
                public void selectSticker(VideoSticker sticker) {
                    // Any open text-style or edit panel is closed first, so only one editor
                    // occupies the overlay.
                    if (animTextStyleView != null) {
                        delAnimTextStyleView();
                    }
                    if (editStickerView != null) {
                        delEditStickerView();
                    }

                    // Only animated text stickers keep the re-edit control; image, GIF and
                    // frame-sequence stickers hide it.
                    if (sticker instanceof AnimTextSticker) {
                        isHideRedit = false;
                    } else {
                        isHideRedit = true;
                    }

                    addEditStickerView(sticker);
                    pause();
                }

                @Override
                public void onClickEidt(AnimTextSticker animTextSticker) {
                }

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
                    editStickerView.invalidate();
                }
            });

            // Seeking converts milliseconds to a frame index by integer division; if
            // getFrameDuration returns 50, a seek to 1234 ms previews frame 24.
            videoSeekView.setSeekListener(new PlaySeekListener() {
                @Override
                public void onPlaySeek(long time) {
                    int currentFrame = (int) (time / videoProject.getFrameDuration());
                    picPlayView.setPreviewFrameNumber(currentFrame);
                    pause();
                }

                @Override
                public void onDelButtonState(int state) {
                    // The seek view reports a visibility value for the delete button, which is
                    // applied only when it differs from the current one.
                    if (delButton.getVisibility() != state) {
                        delButton.setVisibility(state);
                    }
                }
            });
            // Binds the project to the seek bar last, after its listener exists, and leaves the
            // player paused.
            videoSeekView.setData(videoProject);
            pause();
        }
    }

    /**
     * Replaces whatever occupies the bottom bar with a fresh button row and routes each button to
     * its panel, logging the choice to Answers under "photo click".
     */
    private void addVideoBottomView() {
        bottomLayout.removeAllViews();
        videoBottomView = new VideoBottomView(this);
        bottomLayout.addView(videoBottomView);
        videoBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Touch, effect and frame buttons toggle their panel open or closed; sticker,
                // music and text always open a new one.
                if (view.getId() == R.id.btn_touch) {
                    if (touchAnimListView == null) {
                        addTouchAnimListView();
                    } else {
                        delTouchAnimListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "touch"));
                } else if (view.getId() == R.id.btn_sticker) {
                    addStickerSeletView();
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "sticker"));
                } else if (view.getId() == R.id.btn_effect) {
                    if (filterEffectView == null) {
                        addFilterView();
                    } else {
                        delFilterView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "effect"));
                } else if (view.getId() == R.id.btn_frame) {
                    if (frameListView == null) {
                        addFrameListView();
                    } else {
                        delFrameListView();
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "frame"));
                } else if (view.getId() == R.id.btn_music) {
                    addMusicBar();
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "music"));
                } else if (view.getId() == R.id.btn_text) {
                    addTextView(null);
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("bottom", "text"));
                }
            }
        });
    }

    /**
     * Opens the text input dialog. With a null sticker, Done creates a new text sticker; with an
     * existing one, both Back and Done write the typed text into it and return to the style panel.
     */
    private void addTextView(final AnimTextSticker animTextSticker) {
        pause();
        final EditTextDialog textDialog = new EditTextDialog(this, R.style.dialog);
        textDialog.show();
        if (animTextSticker != null) {
            textDialog.setText(animTextSticker.getCharSequence());
        }
        textDialog.setOnClickListener((view) -> {
            if (view.getId() == R.id.btn_back) {
                textDialog.dismiss();
                if (animTextSticker != null) {
                    animTextSticker.changeTextContext(textDialog.getText());
                    addAnimTextStyleView(animTextSticker);
                }
            } else if (view.getId() == R.id.btn_done) {
                textDialog.dismiss();
                if (animTextSticker != null) {
                    animTextSticker.changeTextContext(textDialog.getText());
                    addAnimTextStyleView(animTextSticker);
                } else {
                    // addTextSticker returns null for empty text, so confirming an empty dialog
                    // adds nothing and opens no style panel.
                    AnimTextSticker newAnimTextSticker = addTextSticker(textDialog.getText());
                    if (newAnimTextSticker != null) {
                        addAnimTextStyleView(newAnimTextSticker);
                    }
                }
            }
        });
    }

    /**
     * Creates a text sticker at the current position, centred, scaled to 56% of the shown picture
     * width, and adds it to the player.
     */
    public AnimTextSticker addTextSticker(CharSequence text) {
        if (text == null) return null;
        if (text.toString().equals("")) return null;

        AnimTextSticker animTextSticker = new AnimTextSticker(RightVideoApplication.context);
        animTextSticker.setTextContext(text, DefaultAnimText.class);
        animTextSticker.setShowBorder(true);
        // The sticker lasts its animation's suggested time, cut short at the end of the project;
        // e.g. a 2000 ms suggestion at 4000 ms in a 5000 ms project ends at 5000.
        int stickerTime = (int) animTextSticker.getAnimText().getSuggestedTime();
        long nowTime = this.playNowTime;
        animTextSticker.setStartTime(nowTime);
        animTextSticker.setEndTime(nowTime + ((videoProject.getDuration() - nowTime) >= stickerTime ? stickerTime : (int) (videoProject.getDuration() - nowTime)));
        int width = (int) picPlayView.getShowWidth();
        int height = (int) picPlayView.getShowHeight();
        animTextSticker.setCanvasWidth(width);
        animTextSticker.setCanvasHeight(height);
        // Target width is 56% of the shown width, rounded; with a 1000 px picture the sticker is
        // scaled so its width becomes 560.
        float targetWidth = Math.round(0.56f * width);
        float scale = targetWidth / animTextSticker.getWidth();
        StickerLocation locat = new StickerLocation();
        locat.time = nowTime;
        locat.active = true;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The touch point at the centre places the sticker, while the stored matrix holds only the
        // scale.
        animTextSticker.addTouchPoint(width / 2f, height / 2f, playNowTime);
        locat.matrix = matrix;
        // A copy of the matrix is stored as the original, so later edits to the location's matrix
        // do not change it.
        animTextSticker.setOriMatrix(new Matrix(matrix));
        animTextSticker.addStickerLocat(locat);
        picPlayView.addVideoSticker(animTextSticker);
        return animTextSticker;
    }

    /**
     * Shows the text style panel in the overlay and starts a preview of the sticker's entry
     * animation. Moving stickers is locked and back, share and play controls are hidden while the
     * panel is open.
     */
    public void addAnimTextStyleView(final AnimTextSticker animTextSticker) {
        picPlayView.setLockLocationState(true);
        backButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        playImage.setVisibility(View.INVISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
        animTextStyleView = new AnimTextStyleView(this, animTextSticker, videoProject);
        animTextStyleView.setListener(new AnimTextStyleView.AnimTextStyleListener() {
            @Override
            public void onUpdateTextStyle() {
                picPlayView.invalidate();
            }

            @Override
            public void onStartPreviewAnim(AnimTextSticker animTextSticker) {
                runAnimTextThread(animTextSticker);
            }

            // Leaving the style panel returns to the sticker editor with re-edit shown, and stops
            // any running preview thread by clearing its flag.
            @Override
            public void onBack() {
                delAnimTextStyleView();
                isHideRedit = false;
                addEditStickerView(animTextSticker);
                if (animTextThread != null) {
                    animTextThread.isRun = false;
                }
                animTextThread = null;
            }

            // The keyboard button reopens the text dialog for this sticker; the dialog brings the
            // style panel back when it is closed.
            @Override
            public void onClickKey() {
                addTextView(animTextSticker);
                delAnimTextStyleView();
            }

            @Override
            public void onClickNum(String s) {
                Answers.getInstance().logCustom(new CustomEvent("Text click").putCustomAttribute("bottom", s));
            }

            @Override
            public void onClickAnimt(String name) {
                Answers.getInstance().logCustom(new CustomEvent("Text click").putCustomAttribute("textAnim", name));
            }

        });
        bottomLayout2.addView(animTextStyleView);
        runAnimTextThread(animTextSticker);
    }

    /**
     * At most one preview thread should drive playAnimText. The old one is flagged to stop, and
     * the new one starts 100 ms later. That is longer than one 30 ms tick, so the old loop has
     * seen the flag by then. Its final frame post still runs. A new one that a newer preview or
     * closing the panel stops before then never starts.
     */
    private void runAnimTextThread(final AnimTextSticker animTextSticker) {
        if (animTextThread != null) {
            animTextThread.isRun = false;
        }
        final AnimTextThread thread = new AnimTextThread("anim_thread", animTextSticker);
        animTextThread = thread;
        handler.postDelayed(() -> {
            if (thread.isRun) {
                thread.start();
            }
        }, 100);
    }

    /**
     * Undoes addAnimTextStyleView: unlocks sticker movement, clears any preview text, restores
     * back and share, and rebuilds the default bottom bar.
     */
    public void delAnimTextStyleView() {
        picPlayView.setLockLocationState(false);
        picPlayView.setPreviewAnimText(null);
        backButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        bottomLayout2.removeAllViews();
        addVideoBottomView();
        if (animTextStyleView != null) {
            animTextStyleView.release();
        }
        animTextStyleView = null;
    }

    /**
     * Opens the frame panel. Long-pressing an item records a frame or touch-animation part from
     * the current position while playback runs; releasing fixes its end. The delete button then
     * removes the part selected on the seek bar.
     */
    private void addFrameListView() {
        picPlayView.setStickerLockTouch(true);
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        // While this panel is open the share button only closes it.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delFrameListView();
            }
        });
        pause();
        isPlayEndPauseFlag = true;
        frameListView = new FrameListBar(this);
        final FrameItemMananger mananger = FrameItemMananger.getInstance(this);
        // State in this listener lives across one press: the long-press sets the part and start
        // time, and itemUp reads them.
        frameListView.setFrameOnItemTouchListener(new OnItemTouchListener() {
            private boolean doFrameItemLongClick = false;
            private FramePart newPart;
            private boolean isTouchAnim = false;
            private long frameStartTime;
            private long frameEndTime;

            @Override
            public void itemLongClick(int position) {
                // A long-press is ignored when less than 100 ms of the project remains, so no
                // zero-length part can start at the very end.
                if (videoProject.getDuration() - playNowTime >= 100) {
                    doFrameItemLongClick = true;
                    frameListView.setScrollEnabled(false);
                    if (!isPlay) {
                        play();
                    }
                    // Positions under 100 ms snap to 0, so a part started right after a rewind
                    // covers the start of the project.
                    if (playNowTime < 100) {
                        frameStartTime = 0;
                    } else {
                        frameStartTime = playNowTime;
                    }

                    BaseRes res = mananger.getRes(position);
                    if (res instanceof GifFrameRes) {
                        GifFrameRes frameRes = (GifFrameRes) res;
                        // The frame part is created open-ended with Long.MAX_VALUE as its end;
                        // itemUp replaces it with the release time.
                        newPart = picPlayView.createFramePart(frameRes, frameStartTime, Long.MAX_VALUE);
                        isTouchAnim = false;
                    } else if (res instanceof TouchAnimRes) {
                        newPart = null;
                        TouchAnimRes animRes = (TouchAnimRes) res;
                        AbsTouchAnimPart part = picPlayView.startFrameAnim(animRes.getaClass());
                        videoProject.addPart(part);
                        isTouchAnim = true;
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("frame", res.getName()));
                    Log.i("MyData", "frame itemLongClick");
                }
            }

            @Override
            public void itemUp() {
                if (doFrameItemLongClick) {

                    // Releasing within 100 ms of the end snaps the end to the full duration, so
                    // e.g. releasing at 5950 in a 6000 ms project ends the part at 6000.
                    if (videoProject.getDuration() - playNowTime < 100) {
                        frameEndTime = videoProject.getDuration();
                    } else {
                        frameEndTime = playNowTime;
                    }

                    frameListView.setScrollEnabled(true);
                    if (newPart != null) {
                        newPart.setEndTime(frameEndTime);
                    }
                    if (isTouchAnim) {
                        picPlayView.stopFrameAnim();
                    }
                    doFrameItemLongClick = false;
                    Log.i("MyData", "frame itemUp");
                    pause();
                }
            }
        });
        bottomLayout.addView(frameListView);
        // The shared delete button is rebound on each panel open. Here a selected touch-animation
        // part is also removed from the touch-animation list, since the frame panel adds those
        // parts to both lists.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimelinePart part = videoSeekView.getSeletDelPart();
                videoProject.removePart(part);
                if (part instanceof AbsTouchAnimPart) {
                    videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
                }
                picPlayView.invalidate();
                videoSeekView.invalidate();
                if (videoSeekView.getSeletDelPart() == null) {
                    delButton.setVisibility(View.GONE);
                }
            }
        });
        // The seek bar shows the project's parts so one can be selected; the delete button appears
        // at once if a part is already selected.
        videoSeekView.setPartList(videoProject.getParts());
        if (videoSeekView.getSeletDelPart() != null) {
            delButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the frame panel, clears the part list from the seek bar, ends stop-at-end mode and
     * restores the default share button.
     */
    private void delFrameListView() {
        picPlayView.setStickerLockTouch(false);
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
     * Opens the filter panel, which works like the frame panel: a long-press starts an open-ended
     * filter part at the current position while playing, and releasing sets its end.
     */
    private void addFilterView() {
        pause();
        isPlayEndPauseFlag = true;
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        picPlayView.setStickerLockTouch(true);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delFilterView();
            }
        });
        filterEffectView = new FilterEffectBar(this);
        final FilterItemMananger mananger = FilterItemMananger.getInstance(this);
        filterEffectView.setFilterOnItemTouchListener(new OnItemTouchListener() {
            private boolean doLongClick = false;
            private long filterEndTime;
            private long filterStartTime;

            @Override
            public void itemLongClick(int position) {
                FilterRes res = (FilterRes) mananger.getRes(position);
                FilterType filterType = res.getFilterType();
                // The same 100 ms rules as the frame panel apply: no start in the last 100 ms,
                // starts under 100 ms snap to 0.
                if (videoProject.getDuration() - playNowTime >= 100) {
                    doLongClick = true;
                    filterEffectView.setScrollEnabled(false);
                    if (!isPlay) {
                        play();
                    }
                    if (playNowTime < 100) {
                        filterStartTime = 0;
                    } else {
                        filterStartTime = playNowTime;
                    }
                    Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("filter", res.getName()));
                    picPlayView.createFilterPart(filterType, filterStartTime, Long.MAX_VALUE);
                }
            }

            @Override
            public void itemUp() {
                if (doLongClick) {

                    if (videoProject.getDuration() - playNowTime < 100) {
                        filterEndTime = videoProject.getDuration();
                    } else {
                        filterEndTime = playNowTime;
                    }

                    filterEffectView.setScrollEnabled(true);
                    // The part currently being recorded is read back from the player, given its
                    // end time and handed back with changeFilterPart before the live filter is
                    // reset to none.
                    FilterPart part = picPlayView.getNowFilterPart();
                    if (part != null) {
                        part.setEndTime(filterEndTime);
                    }
                    picPlayView.changeFilterPart(part);
                    doLongClick = false;
                    pause();
                    picPlayView.setFilterPartHandlerType(FilterType.MAGOVIDEO_NONE);
                }
            }
        });
        bottomLayout.addView(filterEffectView);
        // Only filter parts can be deleted here; after removal the preview filter is reset to none
        // so the deleted filter stops showing at once.
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimelinePart part = videoSeekView.getSeletDelPart();
                if (part instanceof FilterPart) {
                    videoProject.removeFilterPart((FilterPart) part);
                    picPlayView.invalidate();
                    videoSeekView.invalidate();
                    picPlayView.setVideoFilter(FilterType.NOFILTER);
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

    /**
     * Closes the filter panel if present, then always unlocks sticker touch, ends stop-at-end
     * mode, clears the seek bar list and restores the share button.
     */
    private void delFilterView() {
        if (filterEffectView != null) {
            filterEffectView.release();
            bottomLayout.removeView(filterEffectView);
            filterEffectView = null;
        }
        picPlayView.setStickerLockTouch(false);
        isPlayEndPauseFlag = false;
        videoSeekView.setPartList(null);
        restShareButton();
    }

    /**
     * Returns the top bar to its default state: back and save text visible, share icon hidden,
     * share button back to shareListener, and the delete button hidden.
     */
    private void restShareButton() {
        backButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.GONE);
        txt_save.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(shareListener);
        shareButton.setVisibility(View.VISIBLE);
        delButton.setVisibility(View.GONE);
    }

    /**
     * Opens the touch-animation panel in place of the bottom button row. The rose animation is
     * selected by default, and tapping an item switches the animation drawn on touch.
     */
    private void addTouchAnimListView() {
        backButton.setVisibility(View.GONE);
        picPlayView.setStickerLockTouch(true);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delTouchAnimListView();
            }
        });
        videoBottomView.setVisibility(View.GONE);
        touchAnimListView = new TouchAnimListView(this);
        touchAnimListView.setClickListener(new OnClickResListener() {
            @Override
            public void onClick(BaseRes res) {
                TouchAnimRes animRes = (TouchAnimRes) res;
                Class c = animRes.getaClass();
                picPlayView.setTouchAnim(c);
                Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("touch2", res.getName()));
                pause();
            }
        });
        bottomLayout.addView(touchAnimListView);
        picPlayView.setTouchAnim(RoseAnimPart.class);
        // The seek bar lists touch-animation parts so they can be selected for deletion.
        videoSeekView.setPartList(videoProject.getTouchAnimParts());
        pause();
        isPlayEndPauseFlag = true;
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimelinePart part = videoSeekView.getSeletDelPart();
                if (part instanceof AbsTouchAnimPart) {
                    videoProject.removeTouchAnimPart((AbsTouchAnimPart) part);
                    picPlayView.invalidate();
                    if (videoSeekView != null) {
                        videoSeekView.invalidate();
                        if (videoSeekView.getSeletDelPart() == null) {
                            delButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
        if (videoSeekView.getSeletDelPart() != null) {
            delButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Closes the touch-animation panel and clears the player's touch animation. The final
     * delFilterView call does the common reset of stop-at-end mode, the seek bar list and the
     * share button.
     */
    private void delTouchAnimListView() {
        picPlayView.setStickerLockTouch(false);
        videoBottomView.setVisibility(View.VISIBLE);
        touchAnimListView.release();
        bottomLayout.removeView(touchAnimListView);
        picPlayView.setTouchAnim(null);
        touchAnimListView = null;
        videoSeekView.setPartList(null);
        isPlayEndPauseFlag = false;
        delFilterView();
    }

    /**
     * Opens the sticker picker in the overlay, hiding the play button. Picking a sticker adds it
     * at the current position and goes straight to its editor; the add and search items leave for
     * the gallery or the GIF search screen.
     */
    private void addStickerSeletView() {
        pause();
        shareButton.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        playImage.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delStickerSeletView();
            }
        });
        stickerSelectView = new StickerSelectView(this);
        bottomLayout2.addView(stickerSelectView);
        bottomLayout2.setVisibility(View.VISIBLE);

        stickerSelectView.setStickerOnClickListener(new StickerSelectGridFragment.OnStickerIconItemClickListener() {
            @Override
            public void onTemplateIconItemClick(BaseRes res) {
                StickerRes stickerRes = (StickerRes) res;
                final VideoSticker videoSticker = addVideoSticker(stickerRes);
                // The picker is removed and disposed before the editor is added to the same
                // overlay.
                bottomLayout2.removeAllViews();
                if (stickerSelectView != null) {
                    stickerSelectView.dispose();
                }
                stickerSelectView = null;
                isHideRedit = true;
                addEditStickerView(videoSticker);
                Answers.getInstance().logCustom(new CustomEvent("main").putCustomAttribute("sticker group", stickerRes.getGroupName()));
            }

            // Removing a custom sticker shows the progress dialog for a fixed 500 ms.
            @Override
            public void onItemDelBtnClick(final int pos) {
                if (stickerSelectView != null) {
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
            public void onItemAddClick() {
                try {
                    // The gallery pick comes back in onActivityResult with
                    // STICKER_CUTOUT_PICK_IMAGE and continues into the cutout screen.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    PicActivity.this.startActivityForResult(intent, STICKER_CUTOUT_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onGiphySearchClick() {
                try {
                    // The search screen is started without a result; its pick is handed over
                    // through GifSwap and read by addGiphySticer on the next resume.
                    Intent giphyIntent = new Intent(PicActivity.this, GiphyActivity.class);
                    PicActivity.this.startActivity(giphyIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the picker: restores the top bar and play button, hides and empties the overlay, and
     * disposes the picker.
     */
    private void delStickerSeletView() {
        restShareButton();
        shareButton.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);

        if(bottomLayout2!=null){
            bottomLayout2.setVisibility(View.GONE);
            bottomLayout2.removeAllViews();
        }

        if (stickerSelectView != null) {
            stickerSelectView.dispose();
        }
        stickerSelectView = null;
    }

    /**
     * Shows the editor for one sticker in the overlay, starting at the current position. The share
     * button becomes Done, which closes the editor, seeks to the sticker's start and plays so the
     * result is seen.
     */
    private void addEditStickerView(final VideoSticker videoSticker) {
        playImage.setVisibility(View.GONE);
        videoBottomView.setVisibility(View.GONE);
        shareButton.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delEditStickerView();
                if (picPlayView != null) {
                    picPlayView.invalidate();
                    picPlayView.seekPlayTime(videoSticker.getStartTime());
                    play();
                }
            }
        });
        editStickerView = new EditorStickerView(this);
        // isHideRedit true hides the re-edit control. selectSticker sets it false only for text
        // stickers.
        if (isHideRedit) {
            editStickerView.hideRedit();
        } else {
            editStickerView.showRedit();
        }
        // The editor receives the sticker, the project and the current position; the third
        // argument is passed as null.
        editStickerView.setData(videoSticker, videoProject, null, playNowTime);
        editStickerView.setListener(new EditorStickerView.EditTouchStickerListener() {
            @Override
            public void onPlaySeek(long time) {
                if (videoProject != null) {
                    int currentFrame = (int) (time / videoProject.getFrameDuration());
                    picPlayView.setPreviewFrameNumber(currentFrame);
                    pause();
                }
            }

            @Override
            public void cancelAddSticker(final VideoSticker videoSticker) {
                picPlayView.delVideoSticker(videoSticker);
                delEditStickerView();
                picPlayView.invalidate();
            }

            @Override
            public void reTextEdit(VideoSticker sticker) {
                delEditStickerView();
                addAnimTextStyleView((AnimTextSticker) sticker);
            }
        });
        bottomLayout2.addView(editStickerView);
    }

    /**
     * Removes the editor from the overlay, hides the overlay and restores the bottom row, play
     * button and top bar.
     */
    private void delEditStickerView() {
        videoBottomView.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        restShareButton();
        bottomLayout2.removeAllViews();
        bottomLayout2.setVisibility(View.GONE);
        if (editStickerView != null) {
            editStickerView.release();
        }
        if (picPlayView != null) {
            picPlayView.invalidate();
        }
        editStickerView = null;
    }

    /**
     * Builds a sticker of the matching kind at the current position, centred in the shown picture
     * and scaled to the resource's size, and adds it to the player. Returns null for any other
     * resource type.
     */
    public VideoSticker addVideoSticker(StickerRes stickerRes) {
        long nowTime = this.playNowTime;
        long endTime = videoProject.getDuration();
        VideoSticker thisSticker = null;

        if (stickerRes instanceof ImageStickerRes) {
            BitmapSticker baseSticker = new BitmapSticker(this);
            baseSticker.setShowBorder(true);
            int defaultTime = 3000;
            // Image stickers last 3000 ms or until the end of the project if that is closer; e.g.
            // at 4000 ms in a 5500 ms project they last 1500 ms.
            long addTime = (endTime - nowTime) >= defaultTime ? defaultTime : endTime - nowTime;
            baseSticker.setStartTime(nowTime);
            baseSticker.setEndTime(nowTime + addTime);
            Bitmap bitmap = stickerRes.getLocalImageBitmap();
            baseSticker.setStickerBmp(bitmap);
            int width = (int) picPlayView.getShowWidth();
            int height = (int) picPlayView.getShowHeight();
            baseSticker.setCanvasWidth(width);
            baseSticker.setCanvasHeight(height);
            float targetWidth = stickerRes.getSize();
            int targetHeight = Math.round((float) bitmap.getHeight() / bitmap.getWidth() * targetWidth);

            // Scale maps the bitmap to the resource's target width; a 600 px bitmap with size 300
            // gets 0.5.
            float scale = targetWidth / bitmap.getWidth();
            StickerLocation locat = new StickerLocation();
            locat.active = true;
            locat.time = nowTime;
            Matrix matrix = new Matrix();
            float transX = width / 2f;
            float transY = height / 2f;
            matrix.setScale(scale, scale);
            // Unlike the animated kinds, image stickers also carry the centring translation in
            // their matrix.
            matrix.postTranslate(transX, transY);
            baseSticker.addTouchPoint(transX, transY, playNowTime);
            locat.matrix = matrix;
            baseSticker.setOriMatrix(new Matrix(matrix));
            baseSticker.addStickerLocat(locat);
            picPlayView.addVideoSticker(baseSticker);
            thisSticker = baseSticker;
        } else if (stickerRes instanceof GifStickerRes) {
            GifStickerRes gifStickerRes = (GifStickerRes) stickerRes;
            GifDrawable gifFromAssets = null;
            try {
                // Downloaded GIFs are read from their file path; bundled ones from the app's
                // assets.
                if (gifStickerRes.getIconType() == BaseRes.LocationType.CACHE) {
                    gifFromAssets = new GifDrawable(gifStickerRes.getPath());
                } else {
                    gifFromAssets = new GifDrawable(this.getResources().getAssets(), gifStickerRes.getPath());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            GifSticker gifSticker = new GifSticker(this, gifFromAssets);
            gifSticker.setShowBorder(true);
            int defaultTime = 3000;
            long animDuration = gifSticker.getAnimDuration();
            // Animations shorter than 3000 ms are stretched to exactly 3000 ms, e.g. 1200 x (3000
            // / 1200) = 3000; longer ones keep their own length.
            if (animDuration < defaultTime) {
                animDuration = (long) (animDuration * (defaultTime / (double) animDuration));
            }
            long addTime = (endTime - nowTime) >= animDuration ? animDuration : endTime - nowTime;
            gifSticker.setStartTime(nowTime);
            gifSticker.setEndTime(nowTime + addTime);
            // The sticker advances its frames in step with the project's frame duration.
            gifSticker.setFrameInterval(videoProject.getFrameDuration());
            int width = (int) picPlayView.getShowWidth();
            int height = (int) picPlayView.getShowHeight();
            gifSticker.setCanvasWidth(width);
            gifSticker.setCanvasHeight(height);
            int targetWidth = gifStickerRes.getSize();
            float scale = 1;
            float dra = 1;
            Bitmap mBitmap;
            if (gifFromAssets != null) {
                // The first frame gives the aspect ratio and the scale to the target width, and is
                // recycled right after since only its size is needed.
                mBitmap = gifFromAssets.seekToFrameAndGet(0);
            } else {
                mBitmap = null;
            }
            if (mBitmap != null && !mBitmap.isRecycled()) {
                dra = mBitmap.getWidth() / (float) mBitmap.getHeight();
                scale = targetWidth / (float) mBitmap.getWidth();
                mBitmap.recycle();
            }
            int targetHeight = Math.round(targetWidth / dra);
            StickerLocation locat = new StickerLocation();
            locat.time = nowTime;
            locat.active = true;
            Matrix matrix = new Matrix();
            float transX = width / 2f;
            float transY = height / 2f;
            gifSticker.addTouchPoint(transX, transY, playNowTime);
            matrix.setScale(scale, scale);
            locat.matrix = matrix;
            gifSticker.setOriMatrix(new Matrix(matrix));
            gifSticker.addStickerLocat(locat);
            picPlayView.addVideoSticker(gifSticker);
            thisSticker = gifSticker;
        } else if (stickerRes instanceof FrameSequenceStickerRes) {
            FrameSequenceStickerRes frameSequenceStickerRes = (FrameSequenceStickerRes) stickerRes;
            // Frame-sequence stickers use the same timing rules as GIFs; their scale comes from
            // the holder's width and stays 1 when no holder is available.
            FrameSequenceSticker frameSequenceSticker = new FrameSequenceSticker(this, frameSequenceStickerRes.getPath());
            thisSticker = frameSequenceSticker;
            frameSequenceSticker.setShowBorder(true);
            int defaultTime = 3000;
            long animDuration = frameSequenceSticker.getAnimDuration();
            if (animDuration < defaultTime) {
                animDuration = (long) (animDuration * (defaultTime / (double) animDuration));
            }
            long addTime = (endTime - nowTime) >= animDuration ? animDuration : endTime - nowTime;
            frameSequenceSticker.setStartTime(nowTime);
            frameSequenceSticker.setEndTime(nowTime + addTime);
            frameSequenceSticker.setFrameInterval(videoProject.getFrameDuration());
            int width = (int) picPlayView.getShowWidth();
            int height = (int) picPlayView.getShowHeight();
            frameSequenceSticker.setCanvasWidth(width);
            frameSequenceSticker.setCanvasHeight(height);
            int targetWidth = frameSequenceStickerRes.getSize();
            FrameSequenceHolder holder = frameSequenceSticker.getFrameSequenceHolder();
            float scale = 1;
            if (holder != null) {
                scale = targetWidth / (float) holder.getWidth();
            }
            StickerLocation locat = new StickerLocation();
            locat.time = nowTime;
            locat.active = true;
            Matrix matrix = new Matrix();
            float transX = width / 2f;
            float transY = height / 2f;
            frameSequenceSticker.addTouchPoint(transX, transY, playNowTime);
            matrix.setScale(scale, scale);
            locat.matrix = matrix;
            frameSequenceSticker.setOriMatrix(new Matrix(matrix));
            frameSequenceSticker.addStickerLocat(locat);
            picPlayView.addVideoSticker(thisSticker);
        }

        return thisSticker;
    }

    /**
     * On the first resume the project is loaded on a thread, or, if a previous instance left it
     * set, the player is rebound directly. Every resume checks for a picked GIF and acquires the
     * wake lock.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the first-resume block, so a GIF picked in the search screen is added as
        // soon as the user returns.
        addGiphySticer();
        if (isCreate) {
            isCreate = false;
            picPlayView.setVisibility(View.VISIBLE);
            if(videoProject==null){
                showProcessDialog();
                runLoad();
            }else {
                showProcessDialog();
                initPlayer();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                    }
                }, 70);
            }

        }
        wakeLock.acquire();
    }

    /**
     * Handles three returns: a gallery image goes on to the cutout screen, the cutout result adds
     * the new custom sticker, and a music pick from the library is applied.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == STICKER_CUTOUT_PICK_IMAGE) {
                if (data != null) {
                    Uri imgUri = data.getData();
                    if (imgUri != null) {
                        Intent intent = new Intent(this, CutoutActivity.class);
                        intent.putExtra("uri", imgUri.toString());
                        // 4097 is both the request code sent to the cutout screen and the result
                        // code checked below when it returns.
                        startActivityForResult(intent, 4097);
                    } else {
                        Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else if (resultCode == 4097) {
            // The cutout result is recognised by its result code alone; it is applied only while
            // the sticker picker is open, and the first entry of StickerSwap.resList becomes the
            // new sticker.
            if (stickerSelectView != null) {
                stickerSelectView.addDataDiySticker();

                if (StickerSwap.resList != null && StickerSwap.resList.size() > 0) {
                    final VideoSticker videoSticker = addVideoSticker(StickerSwap.resList.get(0));
                    delStickerSeletView();
                    if (videoSticker != null) {
                        isHideRedit = true;
                        addEditStickerView(videoSticker);
                    }
                }
            }
        }

        // Checked apart from the branches above, so any return with request code AUDIO and data
        // applies the track in the AUDIO_RES extra.
        if (requestCode == AUDIO && data != null) {
            MusicRes res = data.getParcelableExtra("AUDIO_RES");
            addMusic(res);
        }
    }

    /**
     * Adds the first GIF handed over in GifSwap.resList while the picker is open, then closes the
     * picker and opens the editor.
     */
    private void addGiphySticer() {
        if (stickerSelectView != null) {
            stickerSelectView.addDataGiphySticker();
            if (GifSwap.resList != null && GifSwap.resList.size() > 0) {
                VideoSticker videoSticker = addVideoSticker(GifSwap.resList.get(0));
                // The hand-over list is cleared so the same GIF is not added again on a later
                // resume.
                GifSwap.resList = null;
                delStickerSeletView();
                if (videoSticker != null) {
                    isHideRedit = true;
                    addEditStickerView(videoSticker);
                }
            }
        }
    }

    /**
     * Opens the music panel in place of the bottom button row. "None" removes all music, "My
     * Music" opens the library with the project duration, and any other entry is applied at once.
     */
    private void addMusicBar() {
        backButton.setVisibility(View.GONE);
        shareImg.setVisibility(View.VISIBLE);
        txt_save.setVisibility(View.GONE);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delMusicBar();
            }
        });
        videoBottomView.setVisibility(View.GONE);

        musicView = new MusicView(this);
        bottomLayout.addView(musicView);
        // Volume control is hidden at first; choosing "None" shows it.
        musicView.hideSeekBar();

        musicView.setVideoProject(videoProject);

        musicView.setOnMusicListener(new MusicListAdapter.OnMusicListener() {
            @Override
            public void onMusic(MusicRes res) {
                if ("None".equals(res.getName())) {
                    // Each music track's first segment owns a ClipTiming that is released before
                    // the track list is cleared.
                    if (videoProject.getAudioCount() > 0) {
                        for (TimelineTrack track : videoProject.getMusicTracks()) {
                            track.getSegments().get(0).getClipTiming().release();
                        }
                        videoProject.getMusicTracks().clear();
                    }
                    // With no music, music volume is set to 1.0 and video volume to 0.
                    videoProject.setMusicVolume(1.0f);
                    videoProject.setVideoVolume(0);
                    musicView.setShowVolumeProgress();
                } else if ("My Music".equals(res.getName())) {
                    Intent intent = new Intent(PicActivity.this, LibraryActivity.class);
                    intent.putExtra(VIDEO_TIME, videoProject.getDuration());
                    PicActivity.this.startActivityForResult(intent, AUDIO);
                } else {
                    PicActivity.this.addMusic(res);
                }

                Answers.getInstance().logCustom(new CustomEvent("photo click").putCustomAttribute("music", res.getName()));
            }
        });
        pause();
    }

    private void delMusicBar() {
        if (musicView != null) {
            bottomLayout.removeView(musicView);
            musicView = null;
        }
        restShareButton();
        videoBottomView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any existing music with one track for the chosen resource and restarts playback
     * from the beginning. The work runs 200 ms after pausing, on the UI thread.
     */
    private void addMusic(final MusicRes musicRes) {
        pause();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (videoProject == null) {
                    return;
                }
                if (videoProject.getAudioCount() > 0) {
                    for (TimelineTrack track : videoProject.getMusicTracks()) {
                        track.getSegments().get(0).getClipTiming().release();
                    }
                    videoProject.getMusicTracks().clear();
                }
                ClipTiming ct = new ClipTiming();
                ct.setPath(musicRes.getPath());
                // The segment takes the resource's start offset and duration; the track spans the
                // whole project from 0 to its duration.
                TimelineSegment ts = new TimelineSegment(ct, musicRes.getStart(), musicRes.getDuration());
                TimelineTrack track = new TimelineTrack(ts, 0, videoProject.getDuration());
                track.setMusicRes(musicRes);
                videoProject.addMusicTrack(track);
                // Rewinding before play makes the new music start together with the first photo.
                picPlayView.playBack();
                play();

            }
        }, 200);


    }

    /**
     * Starts playback and turns the play button into a stop button whose next click pauses, so one
     * button toggles the state.
     */
    public void play() {
        isPlay = true;
        if (picPlayView != null) {
            picPlayView.play();
        }
        if (playImage != null) {
            playImage.setImageResource(R.mipmap.img_stop);
            playImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    pause();
                }
            });
        }
    }

    /**
     * Stops playback and turns the button back into a play button whose next click resumes.
     */
    public void pause() {
        isPlay = false;
        if (picPlayView != null) {
            picPlayView.pause();
        }
        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        pause();
        // Paired with the acquire in onResume, so the lock is held only while this screen is
        // resumed.
        wakeLock.release();
    }

    /**
     * Always stops the player and removes this screen's photos from the bitmap caches. Everything
     * the project owns is released only when isReleaseRes was set by an exit path.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        picPlayView.stop();
        picPlayView = null;
        PicBitmapPool.getSingleton().clear();
        if (bmpNameList != null) {
            for (String bmpName : bmpNameList) {
                if (bmpName != null) BitmapCache.removeBitmap(bmpName);
            }
        }
        if (!isReleaseRes) return;
        // Resets the music list's selected row to its first entry for the next editing session.
        MusicListAdapter.selectPos = 0;
        if (videoProject == null) return;
        for (ImageClip clip : videoProject.getClips()) {
            if (clip != null) {
                clip.recycle();
            }
        }
        videoProject.getClips().clear();
        // Several track items may share one playback state; the states are collected without
        // duplicates so each is released once.
        List<PlaybackState> playbackStates = new ArrayList<>();
        for (TrackItem item : videoProject.getTrackItems()) {
            if (playbackStates.indexOf(item.getPlaybackState()) < 0) {
                playbackStates.add(item.getPlaybackState());
            }
        }
        for (PlaybackState playbackState : playbackStates) {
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

        // Stickers, touch-animation parts and frame parts release their own resources before each
        // list is cleared.
        if (videoProject.getStickers() != null) {
            if (videoProject.getStickers().size() > 0) {
                for (VideoSticker sticker : videoProject.getStickers()) {
                    sticker.release();
                }
            }
            videoProject.getStickers().clear();
        }
        if (videoProject.getTouchAnimParts() != null) {
            if (videoProject.getTouchAnimParts().size() > 0) {
                for (AbsTouchAnimPart part : videoProject.getTouchAnimParts()) {
                    part.release();
                }
            }
            videoProject.getTouchAnimParts().clear();
        }
        if(videoProject.getParts()!=null){
            if(videoProject.getParts().size()>0){
                for (TimelinePart part : videoProject.getParts()){
                    if(part instanceof FramePart){
                        ((FramePart) part).release();
                    }
                }
            }
            videoProject.getParts().clear();
        }
        // Clearing the static reference makes the next instance load the project again from the
        // intent.
        videoProject = null;
    }

    /**
     * Back closes the open panel, checked in this order: filter, frame, touch animation, music,
     * sticker picker, text style, sticker editor. With no panel open it asks whether to leave.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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
                // Leaving the text style panel by back returns to the editor of the same sticker,
                // as its own back button does.
                AnimTextSticker animTextSticker = animTextStyleView.getAnimTextSticker();
                delAnimTextStyleView();
                if (animTextSticker != null) {
                    addEditStickerView(animTextSticker);
                }
            } else if (editStickerView != null) {
                delEditStickerView();
            } else {
                this.isReleaseRes = true;
                dialogCancel();
            }
            // The back key is never passed to super.onKeyDown, so leaving the screen happens only
            // through the exit dialog.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public PicPlayView getPlayView() {
        return picPlayView;
    }

    /**
     * Native ad shown in the ad container; loadAd fills the layout once loading succeeds.
     */
    private NativeAd nativeAd;
    private void loadFacebookNativeAd(){
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        // A load error falls back to the banner, so the container still gets an ad.
        nativeAd.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("MyData", "on error loadAdmobNormalAd");
                loadAd((NativeAd) ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("MyData", "on error loadAdmobNormalAd");
                loadAdmobNormalAd();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                super.onLoggingImpression(ad);
                Log.i("MyData", "on error onLoggingImpression");
            }
        });
        nativeAd.loadAd();
    }
    /**
     * Inflates the native ad layout into the ad container, fills title, body, call-to-action and
     * icon, and adds the AdChoices view. Any earlier view registration is removed first.
     */
    private synchronized void loadAd(NativeAd nativeAd){
        if (nativeAd==null){
            return;
        }
        nativeAd.unregisterView();
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View adView = inflater.inflate(R.layout.layout_facebook_banner, null, true);
        mAdView.addView(adView);

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        TextView nativeAdCallToAction = (TextView) adView.findViewById(R.id.nativeAdCallToAction);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
        LinearLayout adChoicesContainer = (LinearLayout) adView.findViewById(R.id.ad_choices_container);
        AdChoicesView adChoicesView = new AdChoicesView(this, nativeAd, true);
        adChoicesContainer.addView(adChoicesView);
        List<View> clickViews = new ArrayList<>();
        clickViews.add(nativeAdCallToAction);
        // The whole container is registered, but only the call-to-action button is passed as a
        // clickable view.
        nativeAd.registerViewForInteraction(mAdView, clickViews);
    }
    /**
     * Loads the banner into the ad container unless the network is down or ads were removed; a
     * load failure hides the container. Exceptions during setup are swallowed, leaving the
     * container as it was.
     */
    protected void loadAdmobNormalAd() {
        if (AdUtil.isNetworkAvailable(this)) {
            if (AdUtil.isAdRemoved(this)) {
                return;
            }
            try {
                FrameLayout adView = (FrameLayout) findViewById(R.id.ad_view);
                adView.setVisibility(View.VISIBLE);
                AdmobBannerAd ad = AdManager.getBannerAd();
                ad.loadAd(this, adView, "YOUR_ADMOB_AD_UNIT_ID");
                ad.getAdView().setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        mAdView.setVisibility(View.GONE);
                    }
                });

            } catch (Exception e) {
            }
        }
    }

    /**
     * Asks whether to leave editing. Confirming finishes this screen and opens CropPicActivity
     * with isPicActivity set; cancelling only closes the dialog.
     */
    protected void dialogCancel() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setMessage(R.string.dialog_message, RightVideoApplication.TextFont);

        exitDialog.setPositiveButton(R.string.dialog_ok, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(PicActivity.this, CropPicActivity.class);
                intent.putExtra("isPicActivity", true);
                startActivity(intent);
                exitDialog.dismiss();
            }
        });

        exitDialog.setNegativeButton(R.string.dialog_cancel, RightVideoApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    /**
     * Opens a chooser for a send-multiple email intent with a fixed recipient and subject; any
     * failure, including no app to handle it, is caught and printed.
     */
    private void toMailFeedback(Activity context) {
        try {

            Intent it = new Intent(Intent.ACTION_SEND_MULTIPLE);
            String[] tos = {"feedback@mail.example"};
            String[] ccs = {};
            it.putExtra(Intent.EXTRA_EMAIL, tos);
            it.putExtra(Intent.EXTRA_CC, ccs);
            it.putExtra(Intent.EXTRA_SUBJECT, "Feedback  from magovideo ");
            it.setType("message/rfc822");
            context.startActivity(Intent.createChooser(it, "Choose Email Client"));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Drives a preview of a text sticker's entry animation from a background thread: every 30 ms
     * it posts a frame time to the player on the UI thread, then shows the final frame and clears
     * the preview.
     */
    public class AnimTextThread extends Thread {

        /**
         * Written from the UI thread to stop the loop, read by this thread between ticks; the
         * start check in runAnimTextThread also reads it.
         */
        public boolean isRun;
        private AnimTextSticker animTextSticker;

        public AnimTextThread(String name, AnimTextSticker sticker) {
            super(name);
            this.animTextSticker = sticker;
            this.isRun = true;
        }

        @Override
        public void run() {
            // Preview times are relative to the sticker's start; the loop plays the entry
            // animation only.
            long startTime = animTextSticker.getStartTime();
            long endTime = animTextSticker.getAnimText().getStartAnimDuration();
            long runDuration = 30;
            // A sticker shorter than its entry animation caps the preview 10 ms before the sticker
            // ends; e.g. a 1000 ms sticker with a 1500 ms entry animation previews up to 990 ms.
            if ((animTextSticker.getEndTime() - startTime) < endTime) {
                endTime = animTextSticker.getEndTime() - startTime - 10;
            }
            handler.post(() -> {
                if (picPlayView != null) {
                    picPlayView.setPreviewAnimText(animTextSticker);
                }
            });
            // Tick times are 0, 30, 60 and so on up to endTime; for 990 ms that is 34 posts. Each
            // post copies t into nowT because the lambda needs an effectively final value.
            for (long t = 0; t <= endTime && isRun; t += runDuration) {
                if (handler != null) {
                    long nowT = t;
                    handler.post(() -> {
                        if (picPlayView != null) {
                            long playT = startTime + nowT;
                            picPlayView.playAnimText(playT);
                        }
                    });
                }
                try {
                    sleep(runDuration);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The sticker is set back to its default character animation and the last tick time is
            // posted, so the preview ends on its final frame even when stopped early.
            animTextSticker.showDefaultCharAnim();
            long nowT = endTime;
            handler.post(() -> {
                if (picPlayView != null) {
                    picPlayView.invalidate();
                    long playT = startTime + nowT;
                    picPlayView.playAnimText(playT);
                }
            });
            // A stopped preview leaves the preview text set here; whoever stopped it decides what
            // happens next. A finished one clears the preview 150 ms after its last frame.
            if (!isRun) return;
            if (handler != null) {
                handler.postDelayed(() -> {
                    if (picPlayView != null) {
                        picPlayView.setPreviewAnimText(null);
                    }
                }, 150);
            }
        }
    }
}
