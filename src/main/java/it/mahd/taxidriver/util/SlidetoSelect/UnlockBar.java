package it.mahd.taxidriver.util.SlidetoSelect;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.mahd.taxidriver.R;

/**
 * Slide to confirm: the driver drags the thumb along the track, over the label (android:text in
 * the layout, or setTextLabel). Letting go at the end of the track fires onUnlock; the thumb then
 * goes back to the start. Letting go anywhere short of the end only sends it back.
 */
public class UnlockBar extends RelativeLayout {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private final TextView label;
    private final View thumb;
    private OnUnlockListener onUnlockListener;
    private boolean sliding;
    private float downX;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.unlock_bar, this, true);
        label = (TextView) findViewById(R.id.unlock_bar_label);
        thumb = findViewById(R.id.unlock_bar_thumb);
        // Reads android:text from the layout. The TypedArray must be recycled once read.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        label.setText(a.getText(0));
        a.recycle();
    }

    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    public String getTextLabel() {
        return label.getText().toString();
    }

    public void setTextLabel(String text) {
        label.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // How far the thumb can travel: the width less padding and the thumb's own width. A width
        // of 300 with padding 10 on each side and a 60 thumb gives 220.
        float end = getWidth() - getPaddingLeft() - getPaddingRight() - thumb.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the thumb starts a slide.
                sliding = event.getX() >= thumb.getLeft() && event.getX() <= thumb.getRight();
                downX = event.getX();
                if (sliding) {
                    // Keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Returning false on a miss means the rest of that gesture is not delivered here.
                return sliding;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!sliding) {
                    return false;
                }
                // The thumb follows the finger's offset from where it went down, clamped to
                // 0..end.
                thumb.setTranslationX(Math.max(0, Math.min(end, event.getX() - downX)));
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    sliding = false;
                    // Read before animate() starts moving the thumb back. The clamp puts it
                    // exactly at end when dragged fully.
                    boolean unlocked = thumb.getTranslationX() >= end;
                    thumb.animate().translationX(0);
                    if (unlocked && onUnlockListener != null) {
                        onUnlockListener.onUnlock();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture only sends the thumb back and never unlocks.
                sliding = false;
                thumb.animate().translationX(0);
                return true;
        }
        return super.onTouchEvent(event);
    }
}
