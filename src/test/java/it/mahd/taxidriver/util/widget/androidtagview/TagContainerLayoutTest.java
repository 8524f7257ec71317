/*
 * Checks TagContainerLayout in a Robolectric activity. A tap on a tag, once tags are clickable,
 * reaches the listener with the tag's position and text. Tags that do not fit the width start a
 * new row.
 */
package it.mahd.taxidriver.util.widget.androidtagview;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TagContainerLayoutTest {

    @Test
    public void reportsTheTappedTagAndWrapsLines() {
        TagContainerLayout tags = new TagContainerLayout(Robolectric.buildActivity(Activity.class).setup().get(), null);
        final List<String> taps = new ArrayList<>();
        tags.setIsTagViewClickable(true);
        tags.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                taps.add(position + " " + text);
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }
        });
        tags.addTag("Khuyến mãi");
        tags.addTag("Tuyến");
        tags.addTag("120,000đ");

        // Positions count from zero, so the second child, "Tuyến", reports position 1.
        tags.getChildAt(1).performClick();
        assertEquals("[1 Tuyến]", taps.toString());

        // Where only two tags fit on a line the third starts a second one
        tags.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The first, unconstrained measure gives each tag its own width. The exact width then
        // leaves only 10 px beyond the first two tags, so the third cannot share their row.
        int width = tags.getChildAt(0).getMeasuredWidth() + tags.getChildAt(1).getMeasuredWidth() + 10;
        tags.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout must run for getTop to hold row positions. Child 1 at top 0 is on the first row,
        // and child 2 below it is on a second row.
        tags.layout(0, 0, width, tags.getMeasuredHeight());
        assertEquals(0, tags.getChildAt(1).getTop());
        assertTrue(tags.getChildAt(2).getTop() > 0);
    }
}
