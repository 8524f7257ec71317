package it.mahd.taxidriver.util.dilatingdotsprogressbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The "dots" indicator of the login screen: the library's view (showNow, hideNow) under the app's own name.
 */
public class DilatingDotsProgressBar extends com.zl.reik.dilatingdotsprogressbar.DilatingDotsProgressBar {

    /**
     * The two-argument constructor is the one layout inflation calls.
     */
    public DilatingDotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
