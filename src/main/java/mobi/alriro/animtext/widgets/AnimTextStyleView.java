/*
 * The bottom panel for styling one text sticker: a single row of items that the two tabs refill,
 * either colour swatches or animation names. A colour click sets the sticker's paint colour; an
 * animation click rebuilds the sticker's AnimText with its current text. Every change is reported
 * through AnimTextStyleListener, and each report is skipped while no listener is set. Because the
 * listener can only be set after construction, the onClickNum("color") fired by the constructor is
 * never heard. release() drops the listener and the items.
 */
package mobi.alriro.animtext.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.alriro.animtext.AnimTextSticker;
import mobi.alriro.animtext.DefaultAnimText;
import mobi.alriro.animtext.ZoomAnimText;
import mobi.alriro.ffplayerlib.core.VideoProject;

import video.effect.onetouch.maker.trend.R;

/**
 * The bottom panel that styles a text sticker: a tab of text colours and a tab of animations.
 */
public class AnimTextStyleView extends LinearLayout {
    /**
     * Opaque ARGB swatch colours, shown in this order.
     */
    private static final int[] COLORS = {0xffffffff, 0xff000000, 0xffff4f4f, 0xffffc93c, 0xff5ee07a,
            0xff4fb3ff, 0xffb06bff, 0xffff7eb3};
    /**
     * Parallel arrays: the name at index i labels the item that installs the class at index i, so
     * both arrays must keep the same length and order.
     */
    private static final String[] ANIM_NAMES = {"default", "zoom"};
    private static final Class[] ANIM_CLASSES = {DefaultAnimText.class, ZoomAnimText.class};

    private final AnimTextSticker animTextSticker;
    private final LinearLayout items;
    private AnimTextStyleListener listener;

    public AnimTextStyleView(Context context, AnimTextSticker animTextSticker, VideoProject videoProject) {
        super(context);
        this.animTextSticker = animTextSticker;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.animtext_style_view, this, true);
        items = findViewById(R.id.animtext_items);
        findViewById(R.id.animtext_back).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        findViewById(R.id.animtext_key).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClickKey();
            }
        });
        // Each tab click clears and rebuilds the row, so repeated clicks don't stack duplicate
        // items.
        findViewById(R.id.animtext_tab_color).setOnClickListener(v -> showColors());
        findViewById(R.id.animtext_tab_anim).setOnClickListener(v -> showAnims());
        // The colour tab is the one shown first.
        showColors();
    }

    private void showColors() {
        clickTab("color");
        for (final int color : COLORS) {
            View item = addItem();
            item.setBackgroundColor(color);
            // Each lambda holds its own item's colour; the sticker's paint changes at once, and
            // the listener is only asked to redraw.
            item.setOnClickListener(v -> {
                animTextSticker.setTextColor(color);
                if (listener != null) {
                    listener.onUpdateTextStyle();
                }
            });
        }
    }

    private void showAnims() {
        clickTab("anim");
        for (int i = 0; i < ANIM_CLASSES.length; i++) {
            final String name = ANIM_NAMES[i];
            final Class animClass = ANIM_CLASSES[i];
            TextView item = addItem();
            item.setText(name);
            item.setOnClickListener(v -> {
                // Passing the current text back keeps the text while a fresh AnimText instance
                // replaces the old one.
                animTextSticker.setTextContext(animTextSticker.getCharSequence(), animClass);
                if (listener != null) {
                    // Order: the chosen name, then the style update, then a preview of the new
                    // entry animation.
                    listener.onClickAnimt(name);
                    listener.onUpdateTextStyle();
                    listener.onStartPreviewAnim(animTextSticker);
                }
            });
        }
    }

    private void clickTab(String name) {
        // Emptying the row here is what lets showColors and showAnims simply append their items.
        items.removeAllViews();
        if (listener != null) {
            listener.onClickNum(name);
        }
    }

    private TextView addItem() {
        TextView item = new TextView(getContext());
        // 48 dp in pixels: at density 2.0 an item is 96 px square, with 12 px side margins and 6
        // px top and bottom margins.
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(size / 8, size / 16, size / 8, size / 16);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.WHITE);
        items.addView(item, params);
        return item;
    }

    public AnimTextSticker getAnimTextSticker() {
        return animTextSticker;
    }

    public void setListener(AnimTextStyleListener listener) {
        this.listener = listener;
    }

    /**
     * The tab buttons stay wired after this, but no listener calls are made.
     */
    public void release() {
        listener = null;
        items.removeAllViews();
    }

    public interface AnimTextStyleListener {
        void onUpdateTextStyle();

        void onStartPreviewAnim(AnimTextSticker animTextSticker);

        void onBack();

        void onClickKey();

        void onClickNum(String name);

        void onClickAnimt(String name);
    }
}
