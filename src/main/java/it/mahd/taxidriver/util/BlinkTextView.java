package it.mahd.taxidriver.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text that blinks while it is on screen: it fades out over the fading duration, waits the
 * delay after fade-out, fades back in, waits the delay after fade-in, and so on.
 */
public class BlinkTextView extends TextView {

    private int fadingDuration = 500;
    private int delayAfterFadein = 500;
    private int delayAfterFadeout = 500;

    /**
     * The state the next step fades from: true fades out and false fades back in.
     */
    private boolean shown = true;

    // Each step is posted after the fade and its delay, so the text keeps its pace even where
    // animations are switched off and end at once.
    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            animate().alpha(shown ? 0f : 1f).setDuration(fadingDuration);
            // With the defaults, a fade-out step waits 500 + 500 = 1000 ms before the fade-in
            // starts.
            postDelayed(this, fadingDuration + (shown ? delayAfterFadeout : delayAfterFadein));
            shown = !shown;
        }
    };

    public BlinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Durations and delays are read at each step, so a change takes effect from the next step.
     */
    public void setFadingDuration(int fadingDuration) {
        this.fadingDuration = fadingDuration;
    }

    public void setDelayAfterFadein(int delayAfterFadein) {
        this.delayAfterFadein = delayAfterFadein;
    }

    public void setDelayAfterFadeout(int delayAfterFadeout) {
        this.delayAfterFadeout = delayAfterFadeout;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The first step runs at once and fades out from full alpha.
        blink.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending step keeps it from running on a detached view. Resetting alpha and
        // shown makes a reattach start a fresh cycle from full alpha.
        removeCallbacks(blink);
        animate().cancel();
        setAlpha(1f);
        shown = true;
        super.onDetachedFromWindow();
    }
}
