/*
 * Lays out an UnlockBar 400 px wide inside a FrameLayout and sends it synthetic down, move and up
 * gestures at a fixed y of 20. It checks that the unlock listener fires only for a drag that
 * starts on the thumb and ends past the bar's width, and that the label text is unchanged
 * afterwards.
 */
package it.mahd.taxidriver.util.SlidetoSelect;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UnlockBarTest {

    private static void touch(View view, int action, float x) {
        // obtain takes down time, event time, action, x, y and meta state; the event comes from a
        // pool and is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 20, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void slide(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        // One move at the midpoint sits between down and up, so the bar sees a drag rather than a
        // tap.
        touch(view, MotionEvent.ACTION_MOVE, (from + to) / 2);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void firesOnlyWhenTheThumbReachesTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnlockBar bar = new UnlockBar(activity, null);
        new FrameLayout(activity).addView(bar);
        bar.setTextLabel("Trượt để đón khách");
        // The width is fixed at exactly 400 and the height is left to the bar; layout then uses
        // the measured height.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        // The one-element array lets the anonymous listener count calls, because captured locals
        // must be effectively final.
        final int[] unlocks = {0};
        bar.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                unlocks[0]++;
            }
        });

        // Starts on the thumb but stops at 250 of 400, short of the end.
        slide(bar, 20, 250);
        assertEquals(0, unlocks[0]);
        slide(bar, 200, 400); // a touch beside the thumb moves nothing
        assertEquals(0, unlocks[0]);
        // Ends at 420, beyond the 400 px width.
        slide(bar, 20, 420);
        assertEquals(1, unlocks[0]);
        assertEquals("Trượt để đón khách", bar.getTextLabel());
    }
}
