package com.zalvolio.joker.view.ImageViewScrolling;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.animation.DecelerateInterpolator;

import app.core.common.widget.listener.SpinEndListener;

/**
 * One slot-machine reel of the digits 0 to 9. startSpin(start, end) rolls the strip from position
 * start to position end, one digit per position, and stops on the digit end % 10, so a caller that
 * wants digit d passes d + 10 (at least one full turn). The reel then tells its SpinEndListener.
 */
public class ImageViewScrolling extends FrameLayout {

    // Time for one digit to roll past at full speed; the roll slows down towards its end.
    public static final long STEP_DURATION = 80;

    public TextView currentDigit;
    public TextView nextDigit;
    public int lastResult = 0;
    public SpinEndListener eventEnd;

    public ImageViewScrolling(Context context) {
        super(context);
        init(context);
    }

    public ImageViewScrolling(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageViewScrolling(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        currentDigit = createDigitView(context);
        nextDigit = createDigitView(context);
        currentDigit.setText(String.valueOf(lastResult));
        addView(currentDigit);
        addView(nextDigit);
    }

    public TextView createDigitView(Context context) {
        TextView digit = new TextView(context);
        digit.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        digit.setGravity(Gravity.CENTER);
        digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        digit.setTypeface(Typeface.DEFAULT_BOLD);
        return digit;
    }

    public void setEventEnd(SpinEndListener eventEnd) {
        this.eventEnd = eventEnd;
    }

    public int getLastResult() {
        return lastResult;
    }

    public void startSpin(int start, final int end) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        // Duration grows with the distance, e.g. start 3 and end 17 give 14 steps × 80 ms = 1120
        // ms. The decelerating interpolator spends more of that time near the end.
        animator.setDuration(Math.abs(end - start) * STEP_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                showPosition((float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Settles exactly on the whole position end, so the fraction is 0 and nextDigit
                // sits a full height below, out of sight.
                showPosition(end);
                // The stopping digit is the ones place of end, e.g. 17 gives 7.
                lastResult = end % 10;
                // setEventEnd must have been called before the spin finishes, or this call throws
                // a NullPointerException.
                eventEnd.onSpinEnd(end, lastResult);
            }
        });
        animator.start();
    }

    // Shows the strip at a position: the digit of the whole part slides up and out while the next
    // digit slides in from below by the fractional part.
    public void showPosition(float position) {
        // floor keeps fraction in [0, 1). For example, 12.25 gives whole 12 and fraction 0.25, so
        // 2 is a quarter of the way out and 3 is three quarters below.
        int whole = (int) Math.floor(position);
        float fraction = position - whole;
        currentDigit.setText(String.valueOf(whole % 10));
        nextDigit.setText(String.valueOf((whole + 1) % 10));
        currentDigit.setTranslationY(-fraction * getHeight());
        nextDigit.setTranslationY((1 - fraction) * getHeight());
    }
}
