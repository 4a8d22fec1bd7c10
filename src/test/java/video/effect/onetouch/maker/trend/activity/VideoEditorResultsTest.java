/*
 * Checks how the video editor handles what comes back from other screens: a device track chosen in
 * the library, a cut-out traced on a picked photo, and GIF or DIY stickers handed over through the
 * static resList fields of GifSwap and StickerSwap. Each test starts from a reset VideoFlow and an
 * open editor. Results are fed back with receiveResult or by pausing and resuming the editor, and
 * the outcome is read through VideoFlow.project(). clear() nulls both swap lists and empties the
 * DIY sticker folder, so files and lists from one test do not reach the next.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static video.effect.onetouch.maker.trend.TestUtil.*;
import static video.effect.onetouch.maker.trend.activity.VideoFlow.project;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;

import javax.imageio.ImageIO;

import mobi.alriro.ffplayerlib.resource.GifSticker;
import mobi.alriro.ffplayerlib.resource.GifStickerRes;
import mobi.alriro.lib.resource.BaseRes;
import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.resources.DiyStickerAssetsManager;
import video.effect.onetouch.maker.trend.utils.GifSwap;
import video.effect.onetouch.maker.trend.utils.StickerSwap;
import video.effect.onetouch.maker.trend.widgets.EditorStickerView;
import video.effect.onetouch.maker.trend.widgets.StickerSelectView;

/** What the editor does with the answers of the music library, the cut-out screen and the Giphy search (jobs 7, 9, 15-17). */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorResultsTest {

    /**
     * Editor opened before each test by VideoFlow.openEditor().
     */
    private VideoActivity editor;

    @Before
    public void open() throws Exception {
        VideoFlow.reset();
        editor = VideoFlow.openEditor();
    }

    @After
    public void clear() {
        StickerSwap.resList = null;
        GifSwap.resList = null;
        // listFiles returns null when the folder does not exist, and that case is treated as an
        // empty folder.
        File[] diy = new File(DiyStickerAssetsManager.DIR).listFiles();
        for (File file : diy == null ? new File[0] : diy)
            file.delete();
    }

    /** The sticker editor is shown for the one sticker the editor placed. */
    private void assertPlaced() throws Exception {
        assertEquals(1, project().getStickers().size());
        assertTrue(((ViewGroup) editor.findViewById(R.id.bottom_fl_2)).getChildAt(0) instanceof EditorStickerView);
    }

    @Test
    public void aTrackFromTheDeviceBecomesTheMusic() throws Exception {
        File song = new File(editor.getCacheDir(), "song.mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=d=6", song.getPath());
        // Registers the 6000 ms track with the host media provider so the library can list it.
        HostMediaProvider.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song, 6000);
        VideoFlow.pickMusic(editor, 1);
        LibraryActivity library = VideoFlow.open(editor, LibraryActivity.class);
        // The library is given the clip length, 3900 ms, and the track is later cut to that
        // length.
        assertEquals(3900, library.getIntent().getLongExtra("video_time", 0));
        ((RecyclerView) library.findViewById(R.id.gallery_recycler_view)).getChildAt(0).performClick();
        // Hands the library's result code and data back to the editor, as if the library had
        // finished.
        shadowOf(editor).receiveResult(library.getIntent(), shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
        // Advancing lets the editor's posted handling of the result run.
        advance(400);

        assertEquals(1, project().getAudioCount());
        assertEquals(song.getPath(), project().getMusicTracks().get(0).getSegments().get(0).getClipTiming()
                .getAudioSource().getFormatContext().url().getString());
        // The 6 s track is trimmed to the 3900 ms clip.
        assertEquals(3900, project().getMusicTracks().get(0).getSegments().get(0).getDuration());
        // Adding a track mutes the clip's own sound and sets the music to full volume.
        assertEquals(0, project().getVideoVolume(), 0);
        assertEquals(1, project().getMusicVolume(), 0);
    }

    @Test
    public void aCutOutIsPlacedAndListedOnTheDiyPage() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The red photo goes into the media provider so the pick result can point at its URI.
        Uri uri = HostMediaProvider.insertPhoto(photo, "photo.png");
        VideoFlow.pickSticker(editor, 0);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returns the photo URI as the pick result, and the editor then starts the cut-out screen
        // with it as the uri extra.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        CutoutActivity cutout = VideoFlow.open(editor, CutoutActivity.class);
        assertEquals(uri.toString(), cutout.getIntent().getStringExtra("uri"));

        View outline = cutout.findViewById(R.id.cutout_view);
        // x and y are the view centre and d is half the shorter half-side, so the down, move and
        // up points form a triangle around the centre.
        float x = outline.getWidth() / 2f, y = outline.getHeight() / 2f, d = Math.min(x, y) / 2;
        // Waits for the photo to be drawn red at the centre before tracing, so the outline is
        // drawn over loaded content.
        waitFor(() -> near(Color.RED, VideoFlow.pixel(outline, (int) x, (int) y)), 20);
        VideoFlow.touch(outline, MotionEvent.ACTION_DOWN, x - d, y + d);
        VideoFlow.touch(outline, MotionEvent.ACTION_MOVE, x + d, y + d);
        VideoFlow.touch(outline, MotionEvent.ACTION_UP, x, y - d);
        cutout.findViewById(R.id.gallery_next_btn).performClick();
        // No data intent is returned, yet assertPlaced must still find the sticker placed.
        shadowOf(editor).receiveResult(cutout.getIntent(), shadowOf(cutout).getResultCode(), null);
        assertPlaced();

        editor.findViewById(R.id.btn_share).performClick();
        editor.findViewById(R.id.btn_sticker).performClick();
        advance(100);
        ViewPager pager = editor.findViewById(R.id.pager);
        // The first page's grid must have two children once the cut-out has been saved.
        assertEquals(2, ((RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void aGiphyResultIsPlacedWhenTheEditorComesBack() throws Exception {
        editor.findViewById(R.id.btn_sticker).performClick();
        // The last sticker page opens the GIF search screen.
        VideoFlow.pickSticker(editor, ((ViewPager) editor.findViewById(R.id.pager)).getAdapter().getCount() - 1);
        Intent search = shadowOf(editor).getNextStartedActivity();
        assertEquals(GiphyActivity.class.getName(), search.getComponent().getClassName());

        // A 16x16 GIF is written into the saved-GIF folder, and a resource describing it is put in
        // GifSwap.resList, which the editor reads when it resumes.
        File gif = new File(Environment.getExternalStorageDirectory(), "youpai/gif/7_0.gif");
        gif.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "gif", gif);
        GifStickerRes res = new GifStickerRes();
        res.setContext(editor.getApplicationContext());
        res.setName("0.gif");
        res.setGifName("giphy_0.gif");
        res.setGifPath(gif.getAbsolutePath());
        res.setIconType(BaseRes.LocationType.CACHE);
        res.setIconFileName(gif.getAbsolutePath());
        res.setItemSize(100);
        GifSwap.resList = Collections.singletonList(res);
        Instrumentation host = ShadowInstrumentation.getInstrumentation();
        // Pausing and then resuming the editor simulates the return from the search screen.
        host.callActivityOnPause(editor);
        host.callActivityOnResume(editor);

        assertPlaced();
        assertTrue(project().getStickers().get(0) instanceof GifSticker);

        // Coming back from a later Giphy search with nothing chosen adds nothing.
        editor.findViewById(R.id.btn_share).performClick();
        editor.findViewById(R.id.btn_sticker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        host.callActivityOnPause(editor);
        host.callActivityOnResume(editor);
        // Still one sticker, so the resList entry from the first return is not placed a second
        // time.
        assertEquals(1, project().getStickers().size());
    }

    @Test
    public void aGifSavedWithoutAnExtensionIsListedOnTheGiphyPage() throws Exception {
        // The file has no .gif ending, yet the page must list it, which the test confirms through
        // giphy_txt being gone.
        File gif = new File(Environment.getExternalStorageDirectory(), "youpai/gif/sticker");
        gif.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "gif", gif);
        editor.findViewById(R.id.btn_sticker).performClick();
        advance(100);
        ViewPager pager = editor.findViewById(R.id.pager);
        // Jumps to the last page without animation, so advance only needs to cover loading.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        advance(100);
        assertEquals(View.GONE, pager.findViewById(R.id.giphy_txt).getVisibility());

        // Its delete button removes it.
        RecyclerView grid = ((View) pager.findViewById(R.id.giphy_txt).getParent()).findViewById(R.id.recycler_view);
        // The saved GIF's card is expected at child 1.
        grid.getChildAt(1).findViewById(R.id.sticker_del_btn).performClick();
        // Deletion is given 600 ms of looper time before the file is checked.
        advance(600);
        assertFalse(gif.exists());
    }

    @Test
    public void aCutOutAddedAfterThePagesWereRebuiltIsTheOneRemoved() throws Exception {
        // old.png exists before the pages are built, while cut.png is written only after they are
        // rebuilt.
        File old = new File(DiyStickerAssetsManager.DIR, "old.png"), cut = new File(DiyStickerAssetsManager.DIR, "cut.png");
        old.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", old);
        editor.findViewById(R.id.btn_sticker).performClick();
        advance(100);
        // Coming back from another screen builds the pages again.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(editor);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(editor);
        advance(100);

        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", cut);
        // The new cut-out is handed over through StickerSwap.resList before addDataDiySticker
        // reads it.
        StickerSwap.resList = Collections.singletonList(DiyStickerAssetsManager.createRes(editor, cut.getPath()));
        StickerSelectView picker = (StickerSelectView) ((ViewGroup) editor.findViewById(R.id.bottom_fl_2)).getChildAt(0);
        picker.addDataDiySticker();
        // Removing index 1 must delete the file just added, cut.png, and leave old.png, even
        // though the pages were rebuilt in between.
        picker.removeDataDiySticker(1);
        assertFalse(cut.exists());
        assertTrue(old.exists());
    }
}
