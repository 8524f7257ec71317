// Stand-in for the Android support library's android.support.v7.widget.CardView (not served): a framework frame
// layout, inflated from layouts, white like a card unless the layout gives it a background.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * No rounded corners or shadow.
 */
public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
    }
}
