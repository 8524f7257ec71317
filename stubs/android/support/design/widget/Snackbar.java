// Stand-in for the Android support library's android.support.design.widget.Snackbar (not served): a dark message
// bar at the bottom of the screen's content frame, with an optional action button, removed after a while.
package android.support.design.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {
    public static final int LENGTH_LONG = 0;
    private static final int LONG_MILLIS = 2750;

    private final FrameLayout parent;
    private final LinearLayout bar;
    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            parent.removeView(bar);
        }
    };

    private Snackbar(FrameLayout parent, CharSequence text) {
        this.parent = parent;
        bar = new LinearLayout(parent.getContext());
        bar.setBackgroundColor(0xFF323232);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding / 2, padding, padding / 2);
        TextView message = new TextView(parent.getContext());
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /** Only LENGTH_LONG is used, so every bar stays for the long time. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        // The screen's content frame, or else the outermost frame layout holding the view.
        FrameLayout parent = null;
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            if (v instanceof FrameLayout) {
                parent = (FrameLayout) v;
                if (parent.getId() == android.R.id.content) {
                    break;
                }
            }
        }
        // The library prefers a CoordinatorLayout and throws IllegalArgumentException when it
        // finds no parent; here parent then stays null.
        return new Snackbar(parent, text);
    }

    /** The action shows only with a text and a listener; a tap runs the listener and removes the bar. */
    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        if (!TextUtils.isEmpty(text) && listener != null) {
            Button action = new Button(bar.getContext());
            action.setText(text);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dismiss.run();
                }
            });
            bar.addView(action);
        }
        return this;
    }

    /**
     * Bars stack here; the library shows one at a time.
     */
    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(dismiss, LONG_MILLIS);
    }
}
