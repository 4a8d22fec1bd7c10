/*
 * Robolectric tests for stickers and a music resource. Each sticker gets a span, a W by H canvas,
 * one scaled keyframe and a first touch point at the canvas centre, and is then drawn at chosen
 * times. The tests check that a GIF sticker animates and follows a later touch point, that
 * animated text changes while it enters, and that a music resource survives a Parcel round trip.
 */
package mobi.alriro.ffplayerlib;

import static mobi.alriro.ffplayerlib.EffectPartTest.H;
import static mobi.alriro.ffplayerlib.EffectPartTest.W;
import static mobi.alriro.ffplayerlib.EffectPartTest.ink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.ffplayerlib.resource.GifSticker;
import mobi.alriro.ffplayerlib.resource.MusicRes;
import mobi.alriro.ffplayerlib.resource.StickerLocation;
import mobi.alriro.ffplayerlib.resource.StickerRes;
import mobi.alriro.ffplayerlib.resource.VideoSticker;
import pl.droidsonroids.gif.GifDrawable;
import video.effect.onetouch.maker.trend.resources.MusicManager;
import video.effect.onetouch.maker.trend.resources.VideoStickerManager;
import video.effect.onetouch.maker.trend.type.StickerTypeEnum;

/** Stickers placed as the editor places them (a keyframe matrix and a first touch point at the centre). */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The scale is uniform, so callers pass the wanted width divided by the sticker's own width.
     * The keyframe is stamped with the start time, and the original matrix gets its own copy of
     * the keyframe matrix.
     */
    private static void place(VideoSticker s, long start, long end, float scale) {
        s.setStartTime(start);
        s.setEndTime(end);
        s.setCanvasWidth(W);
        s.setCanvasHeight(H);
        StickerLocation location = new StickerLocation();
        location.time = start;
        location.active = true;
        location.matrix = new Matrix();
        location.matrix.setScale(scale, scale);
        s.addTouchPoint(W / 2f, H / 2f, start);
        s.setOriMatrix(new Matrix(location.matrix));
        s.addStickerLocat(location);
    }

    private static Bitmap render(VideoSticker s, long t) {
        Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        s.draw(new Canvas(bmp), t);
        return bmp;
    }

    @Test
    public void gifStickerShowsItsFrameOfTheTimeWhereTheTouchPutIt() throws Exception {
        StickerRes res = (StickerRes) new VideoStickerManager(context, StickerTypeEnum.GIFEMOJI).getRes(0);
        GifSticker s = new GifSticker(context, new GifDrawable(context.getAssets(), res.getPath()));
        s.setFrameInterval(40);
        // This scale makes the sticker 60 pixels wide on the canvas.
        place(s, 0, 3000, 60f / s.getWidth());
        // A second touch point at (50, 40) from 1000 ms moves the sticker there.
        s.addTouchPoint(50, 40, 1000);

        // Frames 300 ms apart must differ, so the GIF advances with play time.
        assertFalse(render(s, 400).sameAs(render(s, 700)));
        // The sticker's own centre is stored twice so that each copy can be mapped by a different
        // time's matrix: at 999 it must land on the canvas centre (120, 90), at 1500 on the touch
        // point.
        float[] centre = {s.getWidth() / 2f, s.getHeight() / 2f, s.getWidth() / 2f, s.getHeight() / 2f};
        s.getShowMatrix(999).mapPoints(centre, 0, centre, 0, 1);
        s.getShowMatrix(1500).mapPoints(centre, 2, centre, 2, 1);
        assertEquals(W / 2f, centre[0], 0.01f);
        assertEquals(H / 2f, centre[1], 0.01f);
        assertEquals(50, centre[2], 0.01f);
        assertEquals(40, centre[3], 0.01f);
        Bitmap moved = render(s, 1500);
        // With the 60-pixel width centred on (50, 40), all ink must lie in the 60 by 60 box from
        // (20, 10) to (80, 70).
        assertEquals(ink(moved, 0, 0, W, H), ink(moved, 20, 10, 80, 70));
    }

    @Test
    public void animatedTextComesInOverTime() {
        AnimTextSticker s = new AnimTextSticker(context);
        s.setTextContext("Hello", DefaultAnimText.class);
        // The span is the text's suggested time, and the width is 56% of the canvas.
        place(s, 0, s.getAnimText().getSuggestedTime(), 0.56f * W / s.getWidth());
        Bitmap early = render(s, 350);
        Bitmap late = render(s, 1500);
        assertTrue(ink(late, 0, 0, W, H) > 0);
        assertFalse(early.sameAs(late));
    }

    @Test
    public void musicSurvivesAParcel() {
        MusicRes res = MusicManager.getInstance(context).getResList().get(2);
        Parcel parcel = Parcel.obtain();
        res.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it must be rewound before reading
        // back.
        parcel.setDataPosition(0);
        MusicRes back = MusicRes.CREATOR.createFromParcel(parcel);
        assertEquals(res.getName(), back.getName());
        assertEquals(res.getPath(), back.getPath());
        assertEquals(res.getStart(), back.getStart());
        assertEquals(res.getDuration(), back.getDuration());
        assertEquals(res.getIconFileName(), back.getIconFileName());
        assertEquals(res.getIconType(), back.getIconType());
    }
}
