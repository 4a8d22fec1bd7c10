/*
 * Exercises the editor on the clip VideoFlow.openEditor() loads: playback and seeking, filters,
 * frames and touch animations held onto the timeline, image, GIF and text stickers, and music with
 * its volume slider. Results are judged from VideoFlow.project() and from the player's pixels.
 * centre() samples the middle colour, and marks() counts red pixels for comparison with plain, the
 * count taken before any effect. deletePartAt turns a time into a tap on the seek view, so a part
 * is selected and removed the way a user would do it.
 */
package video.effect.onetouch.maker.trend.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static video.effect.onetouch.maker.trend.TestUtil.advance;
import static video.effect.onetouch.maker.trend.TestUtil.near;
import static video.effect.onetouch.maker.trend.activity.VideoFlow.marked;
import static video.effect.onetouch.maker.trend.activity.VideoFlow.pixel;
import static video.effect.onetouch.maker.trend.activity.VideoFlow.project;
import static video.effect.onetouch.maker.trend.activity.VideoFlow.touch;

import android.app.Dialog;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.ZoomAnimText;
import mobi.alriro.animtext.widgets.AnimTextStyleView;
import mobi.alriro.ffplayerlib.core.TimelinePart;
import mobi.alriro.ffplayerlib.frame.FramePart;
import mobi.alriro.ffplayerlib.resource.BitmapSticker;
import mobi.alriro.ffplayerlib.resource.GifSticker;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import mobi.alriro.ffplayerlib.touchsticker.RoseAnimPart;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

import video.effect.onetouch.maker.trend.R;

/** The editor on the whole 3900 ms clip, red to 2000 ms then blue (jobs 4 to 9). */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {

    private VideoActivity editor;
    /**
     * An added frame, animation or sticker is detected by marks() rising above this count, and its
     * removal by marks() returning to it exactly.
     */
    private int plain;

    @Before
    public void open() throws Exception {
        VideoFlow.reset();
        editor = VideoFlow.openEditor();
        // The 4:3 picture leaves bars above and below it in the square player.
        plain = marked(editor.getPlayView(), Color.RED);
    }

    private View view(int id) {
        return editor.findViewById(id);
    }

    private int centre() {
        View play = editor.getPlayView();
        return pixel(play, play.getWidth() / 2, play.getHeight() / 2);
    }

    private int marks() {
        return marked(editor.getPlayView(), Color.RED);
    }

    /** Taps the part under ms on the seek bar, then the delete button. */
    private void deletePartAt(long ms) throws Exception {
        View seek = view(R.id.video_seek_view);
        int padding = ScreenInfoUtil.dip2px(editor, 15);
        // Maps ms onto the seek track inside 15 dp of padding on each side. For example, 1950 of
        // 3900 ms lands on the middle of the track.
        float x = padding + (seek.getWidth() - 2 * padding) * ms / (float) project().getDuration();
        touch(seek, MotionEvent.ACTION_DOWN, x, 5);
        touch(seek, MotionEvent.ACTION_UP, x, 5);
        // The delete button shows only once the tap has selected a part.
        assertEquals(View.VISIBLE, view(R.id.btn_del).getVisibility());
        view(R.id.btn_del).performClick();
    }

    /** The part spans the ms it was held, give or take a frame of 100 ms. */
    private static void assertSpan(TimelinePart part, long ms) {
        assertEquals(ms, part.getEndTime() - part.getStartTime(), 100);
    }

    @Test
    public void playsPausesAndSeeks() throws Exception {
        // Playback runs from the start: the centre is red at first and blue after 2500 ms, since
        // the colour changes at 2000 ms.
        assertEquals(3900, project().getDuration());
        assertTrue(near(Color.RED, centre()));
        advance(2500);
        assertTrue(near(Color.BLUE, centre()));
        // This click pauses playback, so 1500 ms later the centre is still blue.
        view(R.id.btn_play).performClick();
        advance(1500);
        assertTrue(near(Color.BLUE, centre()));
        View seek = view(R.id.video_seek_view);
        touch(seek, MotionEvent.ACTION_DOWN, seek.getWidth() / 2f, 5);
        // Dragging to x=20, near the left end, seeks back into the red first half.
        touch(seek, MotionEvent.ACTION_MOVE, 20, 5);
        touch(seek, MotionEvent.ACTION_UP, 20, 5);
        assertTrue(near(Color.RED, centre()));
    }

    @Test
    public void longPressOnAFilterAddsItOverTheHeldSpan() throws Exception {
        view(R.id.btn_play).performClick();
        view(R.id.btn_effect).performClick();
        // Holds item 8 of the filter list for 1000 ms, and the added part must span about that
        // long.
        VideoFlow.hold(editor, R.id.filter_list, 8, 1000);
        assertEquals(1, project().getFilterParts().size());
        TimelinePart part = project().getFilterParts().get(0);
        assertSpan(part, 1000);
        // While the filter is applied, the centre is no longer plain red.
        assertFalse(near(Color.RED, centre()));
        // Tapping the part's midpoint selects it for deletion.
        deletePartAt((part.getStartTime() + part.getEndTime()) / 2);
        assertTrue(project().getFilterParts().isEmpty());
        assertTrue(near(Color.RED, centre()));
    }

    @Test
    public void framesAndTouchAnimationsAreDrawnDuringTheirSpanAndDeleted() throws Exception {
        view(R.id.btn_play).performClick();
        view(R.id.btn_frame).performClick();
        VideoFlow.hold(editor, R.id.frame_list, 3, 1000);
        // The frame is the only part, so it sits at index 0.
        FramePart frame = (FramePart) project().getParts().get(0);
        assertSpan(frame, 1000);
        assertTrue(marks() > plain);
        deletePartAt((frame.getStartTime() + frame.getEndTime()) / 2);
        assertTrue(project().getParts().isEmpty());
        assertEquals(plain, marks());
        // Back leaves the frame tools before the touch tools are opened.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, null);

        view(R.id.btn_touch).performClick();
        View play = editor.getPlayView();
        // The gestures run down, 300 ms, move, 500 ms, up, so the rose part spans the 800 ms from
        // down to up.
        touch(play, MotionEvent.ACTION_DOWN, 100, 100);
        advance(300);
        touch(play, MotionEvent.ACTION_MOVE, 150, 150);
        advance(500);
        touch(play, MotionEvent.ACTION_UP, 150, 150);
        assertEquals(1, project().getTouchAnimParts().size());
        RoseAnimPart rose = (RoseAnimPart) project().getTouchAnimParts().get(0);
        assertSpan(rose, 800);
        assertTrue(marks() > plain);
        deletePartAt((rose.getStartTime() + rose.getEndTime()) / 2);
        assertTrue(project().getTouchAnimParts().isEmpty());
        assertEquals(plain, marks());
    }

    @Test
    public void imageAndGifStickersArePlacedMovedAndDeleted() throws Exception {
        view(R.id.btn_play).performClick();
        // Page 3 gives an image sticker and page 1 a GIF sticker, and each goes through the same
        // steps.
        for (int page : new int[]{3, 1}) {
            VideoFlow.pickSticker(editor, page);
            assertEquals(1, project().getStickers().size());
            VideoSticker sticker = project().getStickers().get(0);
            assertTrue(page == 3 ? sticker instanceof BitmapSticker : sticker instanceof GifSticker);
            // A placed sticker lasts 3000 ms.
            assertEquals(3000, sticker.getEndTime() - sticker.getStartTime());
            assertTrue(marks() > plain);

            View stickers = editor.getPlayView().findViewById(R.id.draw_sticker_view);
            // The sticker's own centre, mapped through its matrix at its start time, must land on
            // the middle of the sticker view.
            float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
            sticker.getShowMatrix(sticker.getStartTime()).mapPoints(centre);
            assertEquals(stickers.getWidth() / 2f, centre[0], 1);
            assertEquals(stickers.getHeight() / 2f, centre[1], 1);
            touch(stickers, MotionEvent.ACTION_DOWN, centre[0], centre[1]);
            // Dragging from that centre by (40, 30) must move the mapped centre by the same
            // amount, within 1 px.
            touch(stickers, MotionEvent.ACTION_MOVE, centre[0] + 40, centre[1] + 30);
            touch(stickers, MotionEvent.ACTION_UP, centre[0] + 40, centre[1] + 30);
            float[] moved = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
            sticker.getShowMatrix(sticker.getStartTime()).mapPoints(moved);
            assertEquals(centre[0] + 40, moved[0], 1);
            assertEquals(centre[1] + 30, moved[1], 1);

            ((ViewGroup) view(R.id.bottom_fl_2)).findViewById(R.id.btn_back).performClick();
            assertTrue(project().getStickers().isEmpty());
            assertEquals(plain, marks());
        }
    }

    @Test
    public void typedTextBecomesAnAnimatedTextStickerWhoseAnimationChanges() throws Exception {
        view(R.id.btn_play).performClick();
        view(R.id.btn_text).performClick();
        // The text button opens a dialog in which the text is typed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.animtext_edit)).setText("Hello");
        dialog.findViewById(R.id.btn_done).performClick();
        assertFalse(dialog.isShowing());
        AnimTextSticker sticker = (AnimTextSticker) project().getStickers().get(0);
        assertEquals("Hello", sticker.getCharSequence().toString());
        assertTrue(sticker.getEndTime() > sticker.getStartTime());
        // After done, the animated text style panel fills the bottom area.
        assertTrue(((ViewGroup) view(R.id.bottom_fl_2)).getChildAt(0) instanceof AnimTextStyleView);
        advance(1500);
        // By 1500 ms the text is drawn, raising the marked count above plain.
        assertTrue(marks() > plain);
        view(R.id.animtext_tab_anim).performClick();
        ((ViewGroup) view(R.id.animtext_items)).getChildAt(1).performClick();
        assertTrue(sticker.getAnimText() instanceof ZoomAnimText);
        assertEquals("Hello", sticker.getCharSequence().toString());
    }

    @Test
    public void aBundledTrackIsAddedAndTheSliderSetsTheVolumes() throws Exception {
        view(R.id.btn_play).performClick();
        // Item 2 of the music list is a bundled track, so no library screen is involved.
        VideoFlow.pickMusic(editor, 2);
        assertEquals(1, project().getAudioCount());
        assertEquals(0, project().getVideoVolume(), 0);
        assertEquals(1, project().getMusicVolume(), 0);
        // A positive sample rate shows the track was decoded.
        assertTrue(project().getMusicTracks().get(0).getSegments().get(0).getClipTiming().getSampleRate() > 0);
        SeekBar bar = (SeekBar) view(R.id.sounds_seek_bar);
        // The slider starts at 0, matching the muted video volume.
        assertEquals(0, bar.getProgress());
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 4f, 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 4f, 5);
        // Dragging from the middle to a quarter of the width must leave the progress between 0 and
        // 50.
        assertTrue(bar.getProgress() > 0 && bar.getProgress() < 50);
        // Video volume is progress / 50, so progress 25 gives 0.5, while music stays at 1.
        assertEquals(bar.getProgress() / 50f, project().getVideoVolume(), 0.001);
        assertEquals(1, project().getMusicVolume(), 0);
    }
}
