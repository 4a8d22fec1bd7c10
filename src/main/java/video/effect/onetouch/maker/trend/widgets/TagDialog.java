/*
 * Builds an in-place dialog that shows editable tag text and a copy button, and opens and closes
 * it with a circular clip animation. The content box is sized from the screen width, and its clip
 * center is set to the middle of that box. Opening starts 100 ms after construction, when the clip
 * radius grows from 0. endAnimation shrinks the radius back and hides the box when it reaches
 * zero. Callers pass one click listener for all clickable parts and read the edited text back
 * through getTag.
 */
package video.effect.onetouch.maker.trend.widgets;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.layout.ZoomCircleLayout;

import video.effect.onetouch.maker.trend.R;
import video.effect.onetouch.maker.trend.application.RightVideoApplication;

public class TagDialog extends FrameLayout {
    private ZoomCircleLayout dialogContent;
    private EditText content;
    private FrameLayout btnCopy;

    /**
     * Each constructor passes through to the three-argument one, so initLayout runs exactly once
     * whichever one is used.
     */
    public TagDialog(@NonNull Context context) {
        this(context, null);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagDialog(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_tag_dialog, this, true);
        TextView title = (TextView) findViewById(R.id.txt_dialog_title);
        content = (EditText) findViewById(R.id.txt_dialog_content);
        // Starts from the shared static text and puts the cursor after its last character, so
        // typing appends to the end.
        content.setText(defaultTag);
        content.setSelection(defaultTag.length());
        TextView copy = (TextView) findViewById(R.id.txt_dialog_copy);
        dialogContent = (ZoomCircleLayout) findViewById(R.id.content);
        btnCopy = (FrameLayout) findViewById(R.id.btn_dialog_copy);

        title.setTypeface(RightVideoApplication.TextFont);
        content.setTypeface(RightVideoApplication.TextFont);
        copy.setTypeface(RightVideoApplication.TextFont);

        FrameLayout.LayoutParams layoutParams = (LayoutParams) dialogContent.getLayoutParams();
        // The box is 0.806 times the screen width, and its height is 1.1034 times its width.
        // For example, 1000 gives 806 x 889.
        layoutParams.width = (int) (ScreenInfoUtil.getScreenWidth(getContext()) * 0.806f);
        layoutParams.height = (int) (layoutParams.width * 1.1034f);
        dialogContent.setLayoutParams(layoutParams);
        // Clipping starts enabled. The box stays hidden in practice until the radius grows, and
        // clicks on the box itself are not handled here.
        dialogContent.setClipOutLines(true);
        dialogContent.setOnClickListener(null);
        // Centers the clip on the middle of the box by working out the same sizes again. For a
        // width of 1000 this gives (806 / 2, 889 / 2) = (403, 444) after integer division.
        dialogContent.setClipCenter((int) (ScreenInfoUtil.getScreenWidth(getContext()) * 0.806f) / 2, (int) (ScreenInfoUtil.getScreenWidth(getContext()) * 0.806f * 1.1034f) / 2);
        // The Handler is tied to the looper of the thread that builds the view. The 100 ms delay
        // lets the new layout size take effect before the reveal starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        }, 100);
    }

    /**
     * The one listener goes to this view, to the root and to the copy button. The callback must
     * tell them apart by the view it is given.
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        super.setOnClickListener(l);
        findViewById(R.id.root_dialog).setOnClickListener(l);
        btnCopy.setOnClickListener(l);
    }

    /**
     * Overrides View.getTag to return the text currently in the editor rather than any stored tag
     * object.
     */
    @Override
    public String getTag() {
        return content.getText().toString();
    }

    private void startAnimation() {
        dialogContent.setVisibility(VISIBLE);
        // The clip radius grows from 0 to 1.2 times the screen width over getDelay() ms, which is
        // 500.
        ValueAnimator animator = ValueAnimator.ofInt(0, (int) (ScreenInfoUtil.getScreenWidth(getContext()) * 1.2f));
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                dialogContent.setClipRadius(value);
            }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    /**
     * The reverse of startAnimation: the radius falls from 1.2 times the screen width to 0. The
     * box is made invisible only when the animation ends, so it stays on screen until the radius
     * reaches zero.
     */
    public void endAnimation() {
        ValueAnimator animator = ValueAnimator.ofInt((int) (ScreenInfoUtil.getScreenWidth(getContext()) * 1.2f), 0);
        animator.setDuration(getDelay());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                dialogContent.setClipRadius(value);
            }
        });
        animator.addListener(new ValueAnimator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dialogContent.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setTarget(dialogContent);
        animator.start();
    }

    /**
     * Sets the length of both the opening and the closing animation.
     */
    public int getDelay() {
        return 500;
    }

    /**
     * This public static text is read when each dialog is laid out, so a change to it affects only
     * dialogs created afterwards.
     */
    public static String defaultTag = "@magovideo\n" +
            "@mymovie_app #magovideo #funimate \n" +
            "#musically #videooftheday\n" +
            "#video #love #bestoftheday\n" +
            "#happiness #cool #family\n" +
            "#like4like #followme";
}
