/*
 * Runs a picture-slideshow editor screen: it decodes the chosen pictures, builds a looping
 * VideoProject with one ImageClip per picture, and previews it in CropPicPlayView with a seek bar
 * and play/pause button. A horizontal RecyclerView lists the pictures. Its order is kept in step
 * with the project's clips, imageUris and picItemList, so index i in all three always means the
 * same picture. Bottom panels change one clip's duration or all clips' durations, the canvas
 * aspect ratio, the background, and per-clip mirror, flip, rotate and copy. "Next" renders every
 * clip to a cached bitmap and hands the names and durations to PicActivity. Static fields carry
 * the project and settings across that hop and back.
 */
package video.effect.onetouch.maker.trend.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import mobi.alriro.ffplayerlib.core.VideoProject;
import mobi.alriro.ffplayerlib.core.ImageClip;
import mobi.alriro.ffplayerlib.player.VideoPlayListener;
import mobi.alriro.ffplayerlib.resource.BackgroundRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.bitmap.multi.AsyncMultiBitmapCrop;
import mobi.alriro.lib.cache.BitmapCache;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.BaseRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;
import video.effect.onetouch.maker.trend.resources.BgImageManager;
import video.effect.onetouch.maker.trend.utils.IconBitmapPool;
import video.effect.onetouch.maker.trend.utils.SampleAsyncMultiBitmapCrop;
import video.effect.onetouch.maker.trend.view.CropPicPlayView;
import video.effect.onetouch.maker.trend.widgets.CropPicBgBottomView;
import video.effect.onetouch.maker.trend.widgets.CropPicScaleBottomView;
import video.effect.onetouch.maker.trend.widgets.CropTimeAdjustView;
import video.effect.onetouch.maker.trend.widgets.PicItem;
import video.effect.onetouch.maker.trend.widgets.PicSeekView;
import video.effect.onetouch.maker.trend.widgets.PlaySeekListener;
import video.effect.onetouch.maker.trend.widgets.SinglePhotoEditView;
import video.effect.onetouch.maker.trend.widgets.adapters.CropPicSelectedListAdapter;

public class CropPicActivity extends FragmentActivityTemplate {

    private CropPicPlayView picPlayView;// 图片播放视图

    private LinearLayout bottomBtnll;

    private LinearLayout timeBtnll;

    private FrameLayout bgOKBtnfl;

    private LinearLayout selectedListll;

    private RelativeLayout secondaryMenu;

    /**
     * Static so that PicActivity and a later CropPicActivity opened with isPicActivity can reuse
     * the same project. onDestroy clears it only when PicActivity does not follow.
     */
    public static VideoProject videoProject;

    private SinglePhotoEditView singlePhotoEditView;//单张照片界面

    private boolean isCreate = true;

    private ItemTouchHelper touchHelper;// 滑动移动添加

    private RelativeLayout pic_view_rl;

    private RelativeLayout secondary_rl;

    private RelativeLayout bottom_bar;

    private RelativeLayout selected_bottom_bar_rl;

    private PicSeekView seekView;// 图片播放时间轴

    private TextView nowTimeTxt;
    private TextView totalTimeTxt;

    private ImageView playImage;

    /**
     * Chosen background. It is static so it survives the PicActivity round trip, and it is reset
     * to the first BgImageManager entry when the editor is opened fresh or left without going on.
     */
    private static BackgroundRes curRes;

    private RecyclerView recyclerView;

    /**
     * Decoded source pictures from loadBitmap. loadPicPart turns each non-null entry into a clip
     * on a worker thread.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Request code for the gallery pick. onActivityResult also requires result code 2 before it
     * appends the returned picture.
     */
    public static int ADD_PICK_IMAGE = 1;
    /**
     * Created while the activity is constructed on the main thread, so every post, postDelayed and
     * message on it runs on the UI thread. Worker threads use it to get back there.
     */
    private MyHandler handler = new MyHandler();

    private boolean isPlay = true;
    private SimpleDateFormat formatter;

    /**
     * Last playback position in milliseconds reported by the player's playTime callback.
     */
    private long playNowTime;

    /**
     * Duration being edited in the time panel, in milliseconds. The seek bar changes it through
     * onProgressChanged, and clickDurOkBtn applies it.
     */
    private long durTime = 2000L;
    /**
     * Value of durTime when the time panel opened. The OK button compares against it to skip work
     * when nothing changed.
     */
    private long tempDurTime = 2000L;

    private boolean isAllDuration = true;//全部片段时长调节:true,单一片段时长调节:false
    /**
     * Index of the picture whose single-photo edit panel is open, or -1 when none is selected.
     */
    private int pos = -1;

    /**
     * Aspect ratio (width / height) applied to the project and the preview view. It is static so
     * the choice survives the trip to PicActivity.
     */
    private static float curScale = 1.0f;// 模板的宽高比例
    /**
     * Duration last applied to all clips. Pictures added later from the gallery get this duration,
     * and onDestroy puts it back to 2000 when PicActivity does not follow.
     */
    private static long allDurTime = 2000;

    /**
     * Set to false only by the exit dialog's confirm path, which clears IconBitmapPool itself, so
     * onDestroy then skips clearing it.
     */
    private boolean isRelease = true;

    /**
     * Set just before finishing toward PicActivity. onDestroy then keeps the static project,
     * settings and source bitmaps instead of releasing them.
     */
    private boolean isIntentToPicActivity = false;//是否跳转动图Activity

    /**
     * True when the screen is reopened from PicActivity. The static imageUris, timeList, curRes
     * and videoProject are then reused rather than rebuilt.
     */
    private boolean isPicActivity = false;//是否来自动图Activity

    private CropPicSelectedListAdapter selectedListAdapter;

    private ArrayList<PicItem> picItemList;

    private ArrayList<String> sendBmpNameList;//存放所有图片的名称

    private CropPicScaleBottomView scaleBottomView;
    private CropPicBgBottomView bgBottomView;
    private CropTimeAdjustView timeAdjustView;

    /**
     * Per-clip durations in milliseconds sent to PicActivity. When coming back with isPicActivity,
     * onCreate gives the first timeList.size() pictures these durations.
     */
    private static ArrayList<Integer> timeList;
    /**
     * Static picture list, parallel to picItemList and the project's clips. Null means no picture
     * set is active, and onCreate and onRestart then finish the screen.
     */
    private static ArrayList<Uri> imageUris = null;//存放uri字符串的集合

    /**
     * Reorders the picture list by horizontal drag. isLongPressDragEnabled is false, so a drag
     * only starts from the adapter's long-click callback calling startDrag. Swipe flags are zero,
     * so onSwiped never receives work.
     */
    private ItemTouchHelper.Callback touchHelperCallback = new ItemTouchHelper.Callback() {

        private int fromPosition = 0;
        private int toPosition = 0;

        @Override
        public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {

            // Dropping is allowed only between picture holders. Any other holder type in the
            // adapter is never swapped with a picture.
            boolean canDrag = current instanceof CropPicSelectedListAdapter.SelectedListHolder &&
                    target instanceof CropPicSelectedListAdapter.SelectedListHolder;

            return canDrag;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;//是否可拖拽
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder vh) {
            int flag;
            if (vh instanceof CropPicSelectedListAdapter.SelectedListHolder){
                // Only picture holders get movement flags: left/right drag with no swipe. Any
                // other holder gets 0 and cannot be moved.
                final int dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                flag = makeMovementFlags(dragFlag, 0);//是否可以拖动item
            }else {
                flag = 0;
            }
            return flag;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

            // Called for every step of a drag. Each call swaps one adjacent pair, so a drag from 0
            // to 3 arrives as swaps 0-1, 1-2, 2-3 and leaves the three parallel lists in the same
            // new order.
            fromPosition = source.getAdapterPosition();
            toPosition = target.getAdapterPosition();

            //交换数据
            Collections.swap(videoProject.getClips(),fromPosition,toPosition);
            Collections.swap(imageUris,fromPosition,toPosition);
            Collections.swap(picItemList,fromPosition,toPosition);

            // Only animates the move here. The full rebind and the playback restart wait for
            // clearView, so the preview is not rebuilt on every intermediate step.
            selectedListAdapter.notifyItemMoved(fromPosition, toPosition);

            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {   //当我们拖拽item时会回调此方法
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {   //ACTION_STATE_IDLE-当前未与View进行交互

                CropPicSelectedListAdapter.SelectedListHolder holder= (CropPicSelectedListAdapter.SelectedListHolder) viewHolder;
                holder.imageGary.setBackgroundColor(Color.parseColor("#99CCCCCC"));
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            CropPicSelectedListAdapter.SelectedListHolder holder= (CropPicSelectedListAdapter.SelectedListHolder) viewHolder;
            holder.imageGary.setBackgroundColor(Color.TRANSPARENT);
            // fromPosition and toPosition hold the last onMove pair. Equal values mean the item
            // was picked up and dropped without moving, so playback is left alone.
            if (fromPosition != toPosition){
                selectedListAdapter.notifyDataSetChanged();

                pause();
                picPlayView.updateBitmap();
                if (picPlayView != null) {
                    picPlayView.playBack();
                    play();
                }
                // The positions are reset so a later pick-up without movement compares 0 with 0
                // and skips the refresh.
                fromPosition = 0;
                toPosition = 0;
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_pic);
        // Formats a millisecond count as minutes, seconds and milliseconds. For example, 2000
        // gives "00:02.0" and 2500 gives "00:02.500", because a single S still prints every
        // millisecond digit.
        formatter = new SimpleDateFormat("mm:ss.S");
        // GMT keeps a duration from being shifted by the device's time-zone offset when it is
        // treated as a date.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));

        picItemList = new ArrayList<>();

        Intent intent = getIntent();

        isPicActivity = intent.getBooleanExtra("isPicActivity", false);

        // A fresh open starts a new picture list and the first background. A return from
        // PicActivity keeps the static list and background.
        if (!isPicActivity){
            imageUris = new ArrayList<Uri>();

            curRes = (BackgroundRes) BgImageManager.getInstance(this).getRes(0);
        }

        // URIs passed in are appended to imageUris. With isPicActivity they are added after the
        // pictures already kept in the static list.
        ArrayList<String> uris = intent.getStringArrayListExtra("uris");

        if (uris != null){
            for (String uri : uris){
                imageUris.add(Uri.parse(uri));
            }
        }

        if(imageUris == null){
            Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
            finish();
        }

        if(imageUris != null){
            for (int i = 0; i < imageUris.size(); i++) {
                PicItem picItem;

                // When returning from PicActivity, each picture takes its saved duration by index.
                // Pictures beyond timeList's length, and every picture on a fresh open, default to
                // 2000 ms.
                if (isPicActivity && i < timeList.size()){
                    picItem = new PicItem(imageUris.get(i), timeList.get(i));
                }else {
                    picItem = new PicItem(imageUris.get(i), 2000L);
                }
                picItemList.add(picItem);

            }
        }else {
            Toast.makeText(this, R.string.warning_no_image, Toast.LENGTH_LONG).show();
            finish();
        }

        // Views are wired here, but the project is built or attached on the first onResume.
        iniActivity();

    }

    private void iniActivity() {
        pic_view_rl = findViewById(R.id.pic_view_rl);
        secondary_rl = findViewById(R.id.secondary_rl);
        bottom_bar = findViewById(R.id.bottom_bar);
        selected_bottom_bar_rl = findViewById(R.id.selected_bottom_bar_rl);

        recyclerView = findViewById(R.id.recycler_view);

        // Horizontal list of the chosen pictures. The adapter reads picItemList directly, so every
        // change to that list must be followed by an adapter notify call.
        LinearLayoutManager manager = new LinearLayoutManager(RightVideoApplication.context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        selectedListAdapter = new CropPicSelectedListAdapter(RightVideoApplication.context, picItemList);

        // Connects list gestures to the editor: selection opens the per-picture panel, a long
        // press starts a drag, and the delete, add and deselect callbacks change the parallel
        // lists.
        selectedListAdapter.setItemClickListener(new CropPicSelectedListAdapter.OnItemClickListener() {

            @Override
            public void onItemClickSelected(int positions) {
                // Seeks the paused preview to the tapped clip before the edit panel is opened for
                // it.
                onClickItem(positions);

                pos = positions;
                if (singlePhotoEditView == null){
                    addSinglePhotoEditView();
                }
            }

            @Override
            public void onItemClickNoSelected() {
                // Deselecting closes the per-picture panel and shows the main bottom buttons
                // again.
                pos = -1;
                if (singlePhotoEditView != null){
                    selected_bottom_bar_rl.removeView(singlePhotoEditView);
                    singlePhotoEditView = null;
                }

                bottomBtnll.setVisibility(View.VISIBLE);

            }

            @Override
            public void onItemLongClick(CropPicSelectedListAdapter.SelectedListHolder holder, int pos) {
                // The only way a drag starts, because long-press dragging is disabled in the
                // callback.
                touchHelper.startDrag(holder);
            }

            @Override
            public void onDelButtonClick(int pos) {
                // At least one picture must remain. Deleting the last one only shows a toast.
                if (imageUris.size() == 1){
                    String string = getResources().getString(R.string.del_pic_part_prompt);
                    Toast.makeText(RightVideoApplication.context,string, Toast.LENGTH_SHORT).show();
                    return;
                }

                // The same index is removed from imageUris, picItemList, the adapter and the
                // project, which keeps the four in step. The total time and seek range are then
                // recomputed from the project.
                if (imageUris.size() > pos){
                    pause();

                    imageUris.remove(pos);
                    picItemList.remove(pos);
                    selectedListAdapter.removeData(pos);
                    recyclerView.scrollToPosition(pos);

                    videoProject.removeClip(pos);
                    totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                    seekView.setTotalTime(Math.round(videoProject.getDuration()));
                    // When the first picture is deleted, the preview bitmap is refreshed because a
                    // different clip now leads.
                    if (pos == 0){
                        picPlayView.updateBitmap();
                    }
                    // The edit panel of a deleted picture closes with it.
                    if (pos == CropPicActivity.this.pos){
                        delSinglePhotoEditView();
                    }

                    if (picPlayView != null) {
                        picPlayView.playBack();
                        play();
                    }
                }
            }

            @Override
            public void onAddPicClick() {
                try {
                    // Opens the gallery in the mode marked by start_activity_key 3. The picked
                    // picture comes back in onActivityResult under ADD_PICK_IMAGE.
                    Intent intent = new Intent(CropPicActivity.this, GalleryPicActivity.class);
                    intent.putExtra("start_activity_key", 3);
                    startActivityForResult(intent, CropPicActivity.ADD_PICK_IMAGE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(selectedListAdapter);

        // Attaching the helper lets touchHelperCallback receive the drags started in
        // onItemLongClick.
        touchHelper = new ItemTouchHelper(touchHelperCallback);    //创建ItemTouchHelper并传入ItemTouchHelper.Callback
        touchHelper.attachToRecyclerView(recyclerView);    //将ItemTouchHelper与RecyclerView绑定

        nowTimeTxt = (TextView) findViewById(R.id.now_time_txt);
        totalTimeTxt = (TextView) findViewById(R.id.total_time_txt);
        nowTimeTxt.setTypeface(RightVideoApplication.TextFont);
        totalTimeTxt.setTypeface(RightVideoApplication.TextFont);

        setTextface(R.id.txt_time_bottom);
        setTextface(R.id.txt_scale_bottom);
        setTextface(R.id.txt_background_bottom);

        seekView = findViewById(R.id.pic_seek_view);
        picPlayView = findViewById(R.id.pic_play_view);

        // The preview view is sized to the full screen height, and its container is 21 dp taller.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) picPlayView.getLayoutParams();
        layoutParams.height = ScreenInfoUtil.getScreenHeight(CropPicActivity.this);
        picPlayView.setLayoutParams(layoutParams);

        pic_view_rl.getLayoutParams().height = ScreenInfoUtil.getScreenHeight(this) + ScreenInfoUtil.dip2px(this, 21f);

        playImage = (ImageView) findViewById(R.id.btn_play);
        // Starts with a pause handler. play() and pause() swap this listener each time so the same
        // button toggles.
        playImage.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                pause();
            }
        });

        TextView txt_next = (TextView) findViewById(R.id.txt_next);
        txt_next.setTypeface(RightVideoApplication.TextFont);
        // SysConfig.isChina selects bold 20 sp styling for the Next label.
        if (SysConfig.isChina){
            txt_next.getPaint().setFakeBoldText(true);
            txt_next.setTextSize(20f);
        }

        // Next: playback stops, then saveRunLoad renders the clips on a worker thread and moves on
        // to PicActivity.
        findViewById(R.id.btn_cut_done).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                pause();
                saveRunLoad();
            }
        });

        findViewById(R.id.btn_cut_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

//        底部线性布局
        bottomBtnll = (LinearLayout) findViewById(R.id.crop_pic_bottom_btn_ll);
//        时间底部布局
        timeBtnll = (LinearLayout) findViewById(R.id.crop_bottom_time_btn_ll);
        bgOKBtnfl = (FrameLayout) findViewById(R.id.btn_crop_bg_ok);
//        图片列表布局
        selectedListll = (LinearLayout) findViewById(R.id.selected_list_ll);
        secondaryMenu = (RelativeLayout) findViewById(R.id.secondary_menu);

        // Opens the time panel in all-clips mode, preset to the duration last applied to all
        // clips.
        findViewById(R.id.crop_time_bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllDuration = true;

                addTimeBottomView();

                // tempDurTime keeps the starting value so the OK button can tell whether the
                // slider was moved.
                durTime = allDurTime;
                tempDurTime = durTime;
                // The slider counts tenths of a second, so 2000 ms gives a progress of about 20.
                final float progress = durTime / 1000f / 0.1f;
                if (timeAdjustView != null){
                    timeAdjustView.setDurTimeTxt(formatterTime(durTime));
                    timeAdjustView.setTitle(R.string.all_duration);

                    // Posted so the progress is set on a later main-loop pass, after the new panel
                    // has been added to the layout.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            timeAdjustView.setDurSeekbarProgress((int) progress);
                        }
                    });
                }
            }
        });

        findViewById(R.id.crop_scale_bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addScaleBottomView();
            }
        });

        findViewById(R.id.crop_scale_bg_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addBgBottomView();
            }
        });

        // Cancel closes the panel. durTime is not applied, so the project keeps its clip
        // durations.
        findViewById(R.id.btn_crop_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delTimeBottomView();
            }
        });

        // OK applies durTime only if it differs from the value at opening.
        findViewById(R.id.btn_crop_time_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (durTime != tempDurTime){
                    // All-clips mode asks for confirmation first, because it overwrites every
                    // clip's duration, including ones set one by one. Choosing cancel closes only
                    // the dialog and leaves the time panel open.
                    if (isAllDuration){
                        AlertDialog.Builder builder = new AlertDialog.Builder(CropPicActivity.this);
                        builder.setMessage(R.string.dialog_duration_message);

                        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
//取消对时长的修改
                            }

                        });

                        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                clickDurOkBtn();

                                delTimeBottomView();
                            }

                        }).create().show();
                    }else {

                        // Single-clip changes are applied at once, with no dialog.
                        clickDurOkBtn();

                        delTimeBottomView();
                    }
                }else {
                    delTimeBottomView();
                }
            }
        });

    }

    /**
     * Seeks the paused preview to the start of the clip at positions. It adds the durations of
     * every clip before it, stopping at the clip by identity, then adds 50 ms. With clips of 2000
     * and 2000 ms, index 2 gives 4050 ms; with a 50 ms frame duration that is frame 81. The extra
     * 50 ms moves the position inside the chosen clip rather than onto the boundary.
     */
    private void onClickItem(int positions) {
        pause();
        ImageClip clip = videoProject.getClip(positions);
        long time = 0;
        for (ImageClip imageClip : videoProject.getClips()){
            if (imageClip == clip){
                break;
            }
            time += imageClip.getTime();
        }

        time += 50;

        picPlayView.setPreviewFrameNumber((int) (time/ videoProject.getFrameDuration()));
        seekView.setProgress(time);
    }

    /**
     * Clears the adapter's highlight and the selected index together, so the list and pos agree
     * that nothing is selected.
     */
    private void setNoSelected() {
        selectedListAdapter.setSeletPos(-1);
        selectedListAdapter.notifyDataSetChanged();
        pos = -1;
    }

    private void setTextface(int  txtId) {
        TextView txt = (TextView) findViewById(txtId);
        txt.setTypeface(RightVideoApplication.TextFont);
    }

    /**
     * Replaces the main bottom buttons with the per-picture panel. Every action in it works on the
     * clip at pos and, except OK, re-seeks the preview to that clip with onClickItem.
     */
    private void addSinglePhotoEditView() {

        bottomBtnll.setVisibility(View.GONE);

        singlePhotoEditView = new SinglePhotoEditView(CropPicActivity.this);
        selected_bottom_bar_rl.addView(singlePhotoEditView);

        singlePhotoEditView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Single-clip duration: the time panel opens in single mode, preset to this clip's
                // duration.
                if (v.getId() == R.id.crop_selected_time_btn){
//                    片段时长设置
                    pause();
                    isAllDuration = false;
                    addTimeBottomView();

                    durTime = videoProject.getClip(pos).getTime();
                    tempDurTime = durTime;

                    final float progress = durTime / 1000f / 0.1f;
                    if (timeAdjustView != null){
                        timeAdjustView.setDurTimeTxt(formatterTime(durTime));
                        timeAdjustView.setTitle(R.string.dur_selected);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                timeAdjustView.setDurSeekbarProgress((int) progress);
                            }
                        });
                    }

                    onClickItem(pos);

                }else if (v.getId() == R.id.crop_selected_mirror_btn){
//                    片段镜像
                    pause();

                    ImageClip clip = videoProject.getClip(pos);
                    // Mirror and flip toggle a flag on the clip, so pressing twice restores it.
                    // updateCurBitmap redraws only the current picture.
                    clip.setFlippedHorizontal(!clip.isFlippedHorizontal());
                    picPlayView.updateCurBitmap();//更新视图

                    onClickItem(pos);

                }else if (v.getId() == R.id.crop_selected_filp_btn){
//                    片段倒置
                    pause();

                    ImageClip clip = videoProject.getClip(pos);
                    clip.setFlippedVertical(!clip.isFlippedVertical());
                    picPlayView.updateCurBitmap();//更新视图

                    onClickItem(pos);

                }else if (v.getId() == R.id.crop_selected_rotate_btn){
//                    片段旋转
                    pause();

                    ImageClip clip = videoProject.getClip(pos);
                    // Each press adds 90 to the clip's current rotation.
                    clip.setRotation(clip.getRotation() + 90);
                    picPlayView.updateCurBitmap();//更新视图

                    onClickItem(pos);

                }else if (v.getId() == R.id.crop_selected_copy_btn){
//                    片段复制
                    if (selectedListAdapter == null){
                        return;
                    }

                    pause();

                    // The copy goes right after the original. The same URI is reused, and the copy
                    // keeps the original's duration, in all three parallel lists and the adapter.
                    ImageClip imageClip = videoProject.getClip(pos);
                    ImageClip clip = imageClip.copy();

                    imageUris.add(pos+1, imageUris.get(pos));
                    PicItem picItem = new PicItem(imageUris.get(pos), clip.getTime());
                    picItemList.add(pos+1, picItem);
                    selectedListAdapter.addData(pos+1);

                    selectedListAdapter.notifyDataSetChanged();

                    // Scrolls past the new copy so it is in view.
                    recyclerView.scrollToPosition(pos+2);

                    videoProject.insertClip(pos+1, clip);

                    totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                    seekView.setTotalTime(Math.round(videoProject.getDuration()));

                    // The selection stays on the original picture at pos.
                    onClickItem(pos);

                }else if (v.getId() == R.id.crop_selected_ok_btn){
//                    确认
                    pause();
                    // OK closes the panel, shows the main buttons and clears the selection.
                    delSinglePhotoEditView();
                }
            }
        });

    }

    /**
     * Closes the per-picture panel if it is open, restores the main buttons and clears the list
     * selection. Any panel state is dropped.
     */
    private void delSinglePhotoEditView() {
        pause();
        if (singlePhotoEditView != null){
            selected_bottom_bar_rl.removeView(singlePhotoEditView);
            singlePhotoEditView = null;
        }

        bottomBtnll.setVisibility(View.VISIBLE);

        // The highlight and pos are cleared even when no panel was open, such as after the
        // selected picture was deleted.
        setNoSelected();
    }

    /**
     * Opens the duration slider in the secondary menu. isAllDuration must be set before the call,
     * because it decides which bottom rows stay visible.
     */
    private void addTimeBottomView() {
        pause();

        changeColorGray();

        // Single-clip mode hides the per-picture bar and the list and shows only the time buttons.
        // All-clips mode hides every other bottom row through showView.
        if (!isAllDuration){
            selected_bottom_bar_rl.setVisibility(View.GONE);
            timeBtnll.setVisibility(View.VISIBLE);
            bgOKBtnfl.setVisibility(View.GONE);
            selectedListll.setVisibility(View.GONE);
        }else {
            showView(timeBtnll);
        }

        // Only one secondary panel exists at a time, so the menu is emptied before the new slider
        // view is added.
        secondaryMenu.removeAllViews();
        timeAdjustView = new CropTimeAdjustView(RightVideoApplication.context);
        secondaryMenu.addView(timeAdjustView);

        timeAdjustView.setOnSeekBarListener(new CropTimeAdjustView.OnSeekBarListener() {

            @Override
            public void onProgressChanged(int position) {

                float time;
                // Progress counts tenths of a second, with 0 clamped to 0.1 s. For example, 15
                // gives about 1.5 s, or 1500 ms, and 0 gives 100 ms.
                if (position != 0){
                    time = position * 0.1f;
                }else {
                    time = 0.1f;
                }

                durTime = (long) (time * 1000);

                timeAdjustView.setDurTimeTxt(formatterTime(durTime));
            }
        });
    }

    /**
     * Closes the time panel without touching the project. Applying the value happens in
     * clickDurOkBtn before this call.
     */
    private void delTimeBottomView() {

        changeColorWhite();

        secondaryMenu.removeAllViews();
        if (timeAdjustView != null){
            timeAdjustView = null;
        }

        // Single-clip mode goes back to the per-picture bar with the picture still selected.
        // All-clips mode goes back to the main buttons with nothing selected.
        if (!isAllDuration){
            selected_bottom_bar_rl.setVisibility(View.VISIBLE);
            timeBtnll.setVisibility(View.GONE);
            bgOKBtnfl.setVisibility(View.GONE);
            selectedListll.setVisibility(View.VISIBLE);
        }else {
            resetBottomView();
            setNoSelected();
        }
    }

    /**
     * Opens the aspect-ratio panel. The shared OK frame is rebound here to close this panel.
     */
    private void addScaleBottomView() {
        pause();

        changeColorGray();

        showView(bgOKBtnfl);

        bgOKBtnfl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delScaleBottomView();
            }
        });

        secondaryMenu.removeAllViews();
        scaleBottomView = new CropPicScaleBottomView(RightVideoApplication.context);
        secondaryMenu.addView(scaleBottomView);

        // Each choice sets the static curScale and applies it to both the project and the preview.
        // The "original" choice uses the first clip's ratio, for example 1080 × 1920 gives 0.5625.
        // 4:5 gives 0.8 and 16:9 gives about 1.78.
        scaleBottomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.btn_canvas_ori:
                        pause();
                        curScale = videoProject.getClip(0).getAspectRatio();
                        videoProject.setAspectRatio(curScale);
                        picPlayView.setViewScale(curScale);
                        break;
                    case R.id.btn_canvas_11:
                        pause();
                        curScale = 1;
                        videoProject.setAspectRatio(curScale);
                        picPlayView.setViewScale(curScale);
                        break;
                    case R.id.btn_canvas_45:
                        pause();
                        curScale = 4f/5f;
                        videoProject.setAspectRatio(curScale);
                        picPlayView.setViewScale(curScale);
                        break;
                    case R.id.btn_canvas_169:
                        pause();
                        curScale = 16f/9f;
                        videoProject.setAspectRatio(curScale);
                        picPlayView.setViewScale(curScale);
                        break;
                }
            }
        });
    }

    private void delScaleBottomView() {

        changeColorWhite();

        secondaryMenu.removeAllViews();
        if (scaleBottomView != null){
            scaleBottomView = null;
        }
        resetBottomView();
    }

    /**
     * Opens the background panel. The shared OK frame is rebound here to close this panel.
     */
    private void addBgBottomView() {
        pause();

        changeColorGray();

        showView(bgOKBtnfl);

        bgOKBtnfl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delBgBottomView();
            }
        });

        secondaryMenu.removeAllViews();
        bgBottomView = new CropPicBgBottomView(RightVideoApplication.context);
        secondaryMenu.addView(bgBottomView);

        // The chosen resource is stored in the static curRes so it survives the trip to
        // PicActivity, and the preview is redrawn with it.
        bgBottomView.setOnItemClickListener(new CropPicBgBottomView.OnItemClickListener() {

            @Override
            public void itemClick(BaseRes res) {
                pause();
                curRes = (BackgroundRes) res;
                picPlayView.changeBackground(curRes);
            }
        });
    }

    /**
     * Closes the background panel and lets the view release its resources before the reference is
     * dropped.
     */
    private void delBgBottomView() {

        changeColorWhite();

        secondaryMenu.removeAllViews();
        if (bgBottomView != null){
            bgBottomView.release();
            bgBottomView = null;
        }
        resetBottomView();
    }

    /**
     * Grey backgrounds and a 60 dp bottom bar while a secondary panel is open. changeColorWhite
     * restores white and 75 dp.
     */
    private void changeColorGray() {
        pic_view_rl.setBackgroundColor(Color.parseColor("#F4F4F4"));
        secondary_rl.setBackgroundColor(Color.parseColor("#F4F4F4"));
        bottom_bar.getLayoutParams().height = ScreenInfoUtil.dip2px(this, 60f);
    }
    /**
     * Hides all four bottom rows and then shows the given one, so exactly one of them stays
     * visible.
     */
    private void showView(View view) {
        bottomBtnll.setVisibility(View.GONE);
        timeBtnll.setVisibility(View.GONE);
        bgOKBtnfl.setVisibility(View.GONE);
        selectedListll.setVisibility(View.GONE);

        view.setVisibility(View.VISIBLE);
    }

    private void changeColorWhite() {
        pic_view_rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        secondary_rl.setBackgroundColor(Color.parseColor("#FFFFFF"));
        bottom_bar.getLayoutParams().height = ScreenInfoUtil.dip2px(this, 75f);
    }

    /**
     * Default bottom layout: the main buttons and the picture list.
     */
    private void resetBottomView() {

        bottomBtnll.setVisibility(View.VISIBLE);
        timeBtnll.setVisibility(View.GONE);
        bgOKBtnfl.setVisibility(View.GONE);
        selectedListll.setVisibility(View.VISIBLE);
    }

    /**
     * Applies durTime from the time panel. In all-clips mode every clip and list item gets it, and
     * it is stored as allDurTime. In single mode only the clip at pos changes, and only if pos is
     * a valid index.
     */
    private void clickDurOkBtn() {
        pause();

        showProcessDialog();

        if (isAllDuration){

            // Stored so that pictures added later from the gallery use the same duration.
            allDurTime = durTime;

            List<ImageClip> clips = videoProject.getClips();

            if (clips.size() > 0){
                for (ImageClip clip : clips) {
                    clip.setTime(durTime);
                }

                for (PicItem picItem : picItemList) {
                    picItem.setTime(durTime);
                }

                selectedListAdapter.notifyDataSetChanged();
            }
        }else {
            if (pos < imageUris.size() && pos >= 0){
                videoProject.getClip(pos).setTime(durTime);
                picItemList.get(pos).setTime(durTime);

                selectedListAdapter.notifyDataSetChanged();

            }
        }

        // Duration changes alter the total length, so the label and the seek range are refreshed.
        // Playback then restarts from the beginning.
        totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
        seekView.setTotalTime(Math.round(videoProject.getDuration()));

        if (picPlayView != null) {
            picPlayView.playBack();
            play();
        }

        dismissProcessDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Builds the player only on the first resume. Later resumes only let onRestart refresh the
        // list.
        if (isCreate) {
            isCreate = false;
            picPlayView.setVisibility(View.VISIBLE);
            showProcessDialog();

            // From PicActivity the static project already exists, so the player is attached now.
            // The saved scale, background and total time are applied 300 ms later, with the
            // progress dialog dismissed then.
            if (isPicActivity){
                initPlayer();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        picPlayView.setViewScale(curScale);

                        if (curRes != null) picPlayView.changeBackground(curRes);
                        totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                        dismissProcessDialog();
                    }
                }, 300);
            }else {
                // A fresh open decodes the pictures first: loadBitmap → message 1 → runLoad builds
                // the project → initPlayer.
                loadBitmap();
            }
        }
    }

    /**
     * Returning to this screen refreshes the list. A null imageUris means the picture set was
     * discarded, so the screen closes.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (imageUris != null){
            if (imageUris.size() > 0){
                selectedListAdapter.notifyDataSetChanged();
            }
        }else {
            finish();
        }
    }

    /**
     * Builds a new project from the decoded bitmaps on a worker thread, then returns to the UI
     * thread through the handler to attach the player. The progress dialog stays up if no clip was
     * created.
     */
    private void runLoad() {

        new Thread(){
            public void run() {
                videoProject = new VideoProject();

                if (imageUris == null){
                    return;
                }

                // Adds one 2000 ms clip for each non-null decoded bitmap.
                loadPicPart();

                if (videoProject == null){
                    return;
                }

                if(videoProject.getPartCount() == 0){
                    return;
                }

                // prepare runs on the worker thread, off the UI thread.
                videoProject.prepare();

                // initPlayer touches views, so it is posted to the main-thread handler. The total
                // time label is set 70 ms later.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        initPlayer();

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                                dismissProcessDialog();
                            }
                        }, 70);
                    }
                });
            }

        }.start();
    }

    /**
     * Renders each clip through the preview's getResult on a worker thread while holding the
     * view's lock. Each result is cached under its hashCode string, and message 2 then moves on to
     * PicActivity on the UI thread.
     */
    private void saveRunLoad() {
        showProcessDialog();

        new Thread(new Runnable() {
            @Override
            public void run() {

                List<ImageClip> clips = videoProject.getClips();
                if (picPlayView != null && clips.size() > 0) {
                    CropPicPlayView view = picPlayView;
                    synchronized (view) {
                        Bitmap bitmap;

                        sendBmpNameList = new ArrayList<>();

                        for (ImageClip clip : clips){

                            // Bitmaps that render as null are skipped, so only rendered results
                            // get a name in sendBmpNameList.
                            bitmap = view.getResult(clip.getBitmap());
                            if (bitmap != null){
                                String str = String.valueOf(bitmap.hashCode());
                                BitmapCache.putBitmap(str,bitmap);
                                sendBmpNameList.add(str);
                            }
                        }
                    }
                }

                // Sent even when nothing was rendered. Message 2 builds the duration list and
                // starts PicActivity either way.
                handler.sendEmptyMessage(2);
            }
        }).start();

    }

    /**
     * Binds the project to the preview view and the seek bar. It ends paused, and finishes the
     * screen if there is no view or no clip.
     */
    private void initPlayer() {

        if (videoProject == null){
            return;
        }

        // Playback loops, with a 50 ms frame interval.
        videoProject.setLooping(true);
        videoProject.setFrameInterval(50);

        synchronized (videoProject){
            if (videoProject == null) {
                finish();
                return;
            }

            if (picPlayView == null) {
                finish();
                return;
            }

            if(videoProject.getClips().size()<=0){
                finish();
                return;
            }

            videoProject.setAspectRatio(curScale);
            picPlayView.setVideoProject(videoProject);


            // Each playback tick updates the time label. The seek bar follows only during normal
            // playback, so a preview position chosen by seeking is not overwritten.
            picPlayView.setVideoPlayListener(new VideoPlayListener() {

                @Override
                public void playTime(final long position, String timeStr) {

                    playNowTime = position;
                    nowTimeTxt.setText(formatterTime(playNowTime));

                    if (picPlayView != null) {
                        if (!picPlayView.isPreview()) {
                            if (seekView != null) {
                                seekView.setProgress(position);
                            }
                        }
                    }
                }

                // When playback reaches its end, it is sent back to the start.
                @Override
                public void stop() {
                    if (picPlayView != null){
                        picPlayView.playBack();
                    }
                }
            });

            // Dragging the seek bar turns the time into a frame number with the project's frame
            // duration and previews that frame paused. For example, 1000 ms with a 50 ms frame
            // duration is frame 20.
            seekView.setSeekListener(new PlaySeekListener() {
                @Override
                public void onPlaySeek(long time) {
                    int previewFrameNumber = (int) (time/ videoProject.getFrameDuration());
                    picPlayView.setPreviewFrameNumber(previewFrameNumber);
                    pause();
                }

                @Override
                public void onDelButtonState(int state) {
                }
            });

            seekView.setTotalTime(Math.round(videoProject.getDuration()));
            pause();
        }
    }

    /**
     * Decodes every URI at SysConfig's image quality in one batch. On success the bitmaps are
     * collected and message 1 starts runLoad; an empty URI list closes the screen.
     */
    private void loadBitmap() {
        if (imageUris.size() <= 0) {
            finish();
            return;
        }

        bitmaps = new ArrayList<>();

        int imageQuality = SysConfig.getImageQuality();

        SampleAsyncMultiBitmapCrop.AsyncMutiBitmapCropExecute(
                CropPicActivity.this, imageUris, imageQuality, new AsyncMultiBitmapCrop.OnMultiBitmapCropListener() {
                    @Override
                    public void onMultiBitmapCropSuccess(List<Bitmap> list) {
                        if (bitmaps != null) {
                            for (Bitmap bitmap : list)
                                bitmaps.add(bitmap);
                        }
                        // The message hands control back to the main thread, where runLoad starts
                        // the worker that builds the project.
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onMultiBitmapCropFail() {

                    }

                    @Override
                    public void onMultiBitmapCropStart() {

                    }
                });
    }
    /**
     * Each bitmap is cached under its hashCode string, and the clip refers to it by that key.
     */
    private void loadPicPart() {

        if (bitmaps.size() > 0){
            for (Bitmap bitmap : bitmaps) {

                ImageClip clip;

                if (bitmap != null) {
                    String str = String.valueOf(bitmap.hashCode());
                    BitmapCache.putBitmap(str, bitmap);

                    clip = new ImageClip(null, 2000);
                    // The source ratio is width / height, so a 1920 × 1080 picture gives about
                    // 1.78. The float cast keeps the division from being integer division.
                    clip.setSource(str, (float)bitmap.getWidth() / bitmap.getHeight());

                    if (videoProject != null) {
                        videoProject.addClip(clip);
                    }
                }

            }
        }
    }

    /**
     * Message 1 means the source bitmaps are decoded. Message 2 means the clips are rendered for
     * saving.
     */
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    runLoad();
                    break;
                case 2://发送数据
                    // Durations are cast from long to int milliseconds for the integer-list extra.
                    timeList = new ArrayList<>();
                    if (videoProject == null || videoProject.getClips() == null){
                        return;
                    }
                    for (ImageClip clip : videoProject.getClips()){
                        timeList.add((int) clip.getTime());
                    }

                    Intent intent = new Intent(CropPicActivity.this, PicActivity.class);
                    intent.putIntegerArrayListExtra("partTimeList", timeList);
                    intent.putStringArrayListExtra("sendBmpNameList", sendBmpNameList);
                    startActivity(intent);

                    // Marks the handover so onDestroy keeps the static project, settings and
                    // source bitmaps for PicActivity.
                    isIntentToPicActivity = true;

                    finish();
                    break;
            }
        }
    }

    /**
     * Starts playback and rebinds the play button to pause, so the button always does the opposite
     * of the current state.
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
                public void onClick(View v) {
                    pause();
                }
            });
        }
    }

    /**
     * Stops playback and rebinds the play button to play. Most editing actions call this first so
     * the preview is still while clips change.
     */
    public void pause() {
        isPlay = false;
        if (picPlayView != null) {
            picPlayView.pause();
        }

        playImage.setImageResource(R.mipmap.img_play);
        playImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                play();
            }
        });
    }

    /**
     * A picture picked in the gallery is decoded and appended to the end of all three parallel
     * lists and the project. Its duration is allDurTime, and playback then restarts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 2 && data != null && requestCode == ADD_PICK_IMAGE) {
            final Uri uri = Uri.parse(data.getStringExtra("uri"));

            if (uri != null){
                showProcessDialog();
                AsyncBitmapCrop.execute(
                        this, uri, SysConfig.getImageQuality(), new OnBitmapCropListener() {

                            @Override
                            public void onBitmapCropFinish(final Bitmap bitmap) {

                                if (selectedListAdapter != null && bitmap != null){
                                    pause();

                                    if (imageUris == null){
                                        return;
                                    }
                                    // The new picture goes to the end of imageUris, picItemList,
                                    // the adapter and the project together, which keeps index i
                                    // the same picture everywhere.
                                    imageUris.add(uri);
                                    PicItem picItem = new PicItem(uri, allDurTime);
                                    picItemList.add(picItem);

                                    selectedListAdapter.addData(imageUris.size() - 1);
                                    recyclerView.scrollToPosition(imageUris.size());

                                    // Cached under its hashCode string, like the pictures loaded
                                    // at start, and the clip refers to it by that key.
                                    String str = String.valueOf(bitmap.hashCode());
                                    BitmapCache.putBitmap(str, bitmap);

                                    ImageClip clip = new ImageClip(null, allDurTime);
                                    clip.setSource(str, (float)bitmap.getWidth() / bitmap.getHeight());
                                    videoProject.addClip(clip);

                                    totalTimeTxt.setText(formatterTime(videoProject.getDuration()));
                                    seekView.setTotalTime(Math.round(videoProject.getDuration()));

                                    if (picPlayView != null) {
                                        picPlayView.playBack();
                                        play();
                                    }
                                }

                                // Dismissed on every finish of the crop callback, including when
                                // the bitmap is null.
                                dismissProcessDialog();
                            }
                        }
                );

            }else {
                Toast.makeText(RightVideoApplication.context, "The image does not exist!", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        pause();

    }

    /**
     * Back closes the innermost open panel first: background, then scale, then time, then
     * per-picture. Only with none open does it ask whether to leave. Returning false means the
     * activity is never closed directly by this key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (bgBottomView != null){
                delBgBottomView();
            }else if (scaleBottomView != null){
                delScaleBottomView();
            }else if (timeAdjustView != null){
                delTimeBottomView();
            }else if (singlePhotoEditView != null){
                delSinglePhotoEditView();
            }else {
                dialogCancel();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirm sends the current picture URIs back to the gallery as strings and closes this
     * screen. isIntentToPicActivity is false, so onDestroy releases the project and resets the
     * static settings.
     */
    protected void dialogCancel() {
        final ExitDialog dialog = new ExitDialog(this);
        dialog.show();
        dialog.setMessage(R.string.dialog_message, RightVideoApplication.TextFont);
        dialog.setPositiveButton(R.string.dialog_ok,
                RightVideoApplication.TextFont, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ArrayList<String> list = new ArrayList<>();
                        for (Uri uri : imageUris){
                            list.add(uri.toString());
                        }

                        // The icon pool is cleared here, and isRelease is set to false so
                        // onDestroy does not clear it a second time.
                        IconBitmapPool.getSingleton().clear();
                        Intent intent = new Intent(CropPicActivity.this, GalleryPicActivity.class);
                        intent.putStringArrayListExtra("uris",list);
                        startActivity(intent);
                        isRelease = false;

                        isIntentToPicActivity = false;
                        finish();
                        dialog.dismiss();
                    }
                });
        dialog.setNegativeButton(R.string.dialog_cancel,
                RightVideoApplication.TextFont, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Tears down the preview and the panels. The static project, settings and bitmaps are reset
     * and recycled only when the screen is not handing over to PicActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isRelease){
            IconBitmapPool.getSingleton().clear();
        }

        // Leaving without going on to PicActivity restores every static setting to its default:
        // scale 1, the first background, the scale panel's selection index 2, no picture list or
        // durations, and 2000 ms for all clips.
        if (!isIntentToPicActivity){
            curScale=1;
            curRes = (BackgroundRes) BgImageManager.getInstance(this).getRes(0);

            CropPicScaleBottomView.selectedPos = 2;
            CropPicBgBottomView.resetPos();

            imageUris = null;
            timeList = null;

            allDurTime=2000;
        }


        // The view is stopped and released before the clip bitmaps below are recycled.
        picPlayView.stop();
        picPlayView.release();
        picPlayView = null;

        secondaryMenu.removeAllViews();

        if (singlePhotoEditView != null){
            selected_bottom_bar_rl.removeView(singlePhotoEditView);
            singlePhotoEditView = null;
        }

        if (scaleBottomView != null){
            scaleBottomView = null;
        }

        if (timeAdjustView != null){
            timeAdjustView = null;
        }

        if (bgBottomView != null){
            bgBottomView.release();
            bgBottomView = null;
        }

        // The decoded source bitmaps are the clips' stored pictures, so they are kept while PicActivity follows.
        if (bitmaps != null && !isIntentToPicActivity) {
            for (Bitmap b : bitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            bitmaps.clear();
            bitmaps = null;
        }

        if (videoProject == null) {
            return;
        }

        // Clip bitmaps and their BitmapCache entries are released only when PicActivity does not
        // follow, because otherwise the project lives on in the static field.
        if (!isIntentToPicActivity){
            List<ImageClip> cs = videoProject.getClips();
            for (ImageClip c : cs) {
                if (c != null) {
                    c.recycle();
                    String path = c.getPath();
                    if (path != null) {
                        BitmapCache.removeBitmap(path);
                    }
                }
            }

            videoProject.getClips().clear();
            videoProject = null;
        }
    }

    /**
     * DateFormat turns the number into a date of that many milliseconds. For example, 65000.0
     * gives "01:05.0".
     */
    public String formatterTime(double time) {
        return formatter.format(time);
    }
}
