// Stand-in for the expansion panel library's com.github.florent37.expansionpanel.ExpansionLayout (not served): a frame
// layout that takes room only while expanded and tells its listeners of each change.
package com.github.florent37.expansionpanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ExpansionLayout extends FrameLayout {
    private final List<Listener> listeners = new ArrayList<>();
    private boolean expanded;

    /** Collapsed at first, unless the layout sets the attribute expansion_expanded to true. */
    public ExpansionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("expansion_expanded".equals(attrs.getAttributeName(i))) {
                expanded = attrs.getAttributeBooleanValue(i, false);
            }
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /** Called by the panel's header on a tap; a plain panel does not animate. */
    void toggle() {
        expanded = !expanded;
        requestLayout();
        for (Listener listener : listeners) {
            listener.onExpansionChanged(this, expanded);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public interface Listener {
        void onExpansionChanged(ExpansionLayout expansionLayout, boolean expanded);
    }
}
