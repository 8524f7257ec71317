package it.mahd.taxidriver.util.widget.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out its children (tags from addTag, or any rows added to it) side by side, starting a new
 * line where the next one doesn't fit; each line is placed left, centred or right by setGravity.
 */
public class TagContainerLayout extends ViewGroup {

    private int tagBackgroundColor = Color.LTGRAY;
    private int tagTextColor = Color.DKGRAY;
    private int tagBorderColor = Color.GRAY;
    private int gravity = Gravity.LEFT;
    private boolean isTagViewClickable;
    private TagView.OnTagClickListener onTagClickListener;
    /**
     * 4 dp between tags on a line and between lines.
     */
    private final int spacing;
    /**
     * Set by arrange and read by onMeasure.
     */
    private int widestLine;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    /**
     * The screens ask only for -1, no preset colour theme: tags take the colours set here.
     */
    public void setTheme(int theme) {
    }

    // The colours and clickability below apply to the tags added after them.
    public void setTagBackgroundColor(int color) {
        tagBackgroundColor = color;
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagBorderColor(int color) {
        tagBorderColor = color;
    }

    public void setIsTagViewClickable(boolean clickable) {
        isTagViewClickable = clickable;
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        onTagClickListener = listener;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        // The lines are placed again with the new alignment.
        requestLayout();
    }

    /**
     * Adds a tag showing text; if tags are clickable, a tap reports its position and text to the
     * OnTagClickListener, and so does a long press.
     */
    public void addTag(final String text) {
        TagView tag = new TagView(getContext(), text, tagBackgroundColor, tagTextColor, tagBorderColor);
        if (isTagViewClickable) {
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onTagClickListener != null) {
                        // The index is looked up at tap time, so it follows the current child
                        // order and counts every child, not only tags.
                        onTagClickListener.onTagClick(indexOfChild(v), text);
                    }
                }
            });
            tag.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onTagClickListener != null) {
                        onTagClickListener.onTagLongClick(indexOfChild(v), text);
                    }
                    // True consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
        addView(tag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first because arrange reads their measured sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // With no width limit every child goes on one line.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = arrange(maxWidth, false);
        // The widest line plus padding, then fitted to the parent's spec by resolveSize.
        setMeasuredDimension(resolveSize(widestLine + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Placement uses the final width, which may differ from the width used when measuring.
        arrange(r - l - getPaddingLeft() - getPaddingRight(), true);
    }

    /**
     * Breaks the children into lines of at most maxWidth, placing them if place is set; returns
     * the height they take and keeps the widest line's width.
     */
    private int arrange(int maxWidth, boolean place) {
        int top = getPaddingTop();
        // START and END resolve to left or right by layout direction. Any gravity other than
        // centre or right places lines left.
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        widestLine = 0;
        // Children first..end-1 form one line; the next line begins at end.
        for (int first = 0, end; first < getChildCount(); first = end) {
            int width = 0;
            int height = 0;
            for (end = first; end < getChildCount(); end++) {
                View child = getChildAt(end);
                if (child.getVisibility() == GONE) {
                    continue;
                }
                // The width > 0 test lets a child wider than maxWidth take a line alone. Otherwise
                // end would never move past first and the loop would not end.
                if (width > 0 && width + spacing + child.getMeasuredWidth() > maxWidth) {
                    break;
                }
                width += (width > 0 ? spacing : 0) + child.getMeasuredWidth();
                height = Math.max(height, child.getMeasuredHeight());
            }
            widestLine = Math.max(widestLine, width);
            if (place) {
                int left = getPaddingLeft();
                if (horizontal == Gravity.CENTER_HORIZONTAL) {
                    // A 188 line in 300 starts 56 in from the left padding.
                    left += (maxWidth - width) / 2;
                } else if (horizontal == Gravity.RIGHT) {
                    left += maxWidth - width;
                }
                for (int i = first; i < end; i++) {
                    View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {
                        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                        left += child.getMeasuredWidth() + spacing;
                    }
                }
            }
            // Spacing is added between lines, not after the last.
            top += height + (end < getChildCount() ? spacing : 0);
        }
        // The height includes the top and bottom padding.
        return top + getPaddingBottom();
    }
}
