package it.mahd.taxidriver.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A container that, once startRippleAnimation is called, draws rings growing out of its centre
 * and fading behind its children, over and over while it is on screen.
 */
public class RippleBackground extends RelativeLayout {

    private static final int RIPPLES = 3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF0099CC);
        // A ViewGroup skips onDraw by default; without this the rings are never drawn.
        setWillNotDraw(false);
    }

    public void startRippleAnimation() {
        // A second call while an animator exists does nothing.
        if (animator == null) {
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(3000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each animation frame redraws the rings.
                    invalidate();
                }
            });
            animator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator != null) {
            float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
            for (int i = 0; i < RIPPLES; i++) {
                // The rings are evenly spaced in time: each grows from the centre and fades out.
                float f = ((Float) animator.getAnimatedValue() + (float) i / RIPPLES) % 1f;
                // Alpha runs from 120 at the centre down to 0 at the edge.
                paint.setAlpha(Math.round(120 * (1 - f)));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, f * maxRadius, paint);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            // Cleared so onDraw stops drawing rings, and a later startRippleAnimation builds a new
            // animator.
            animator = null;
        }
        super.onDetachedFromWindow();
    }
}
