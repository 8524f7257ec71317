package it.mahd.taxidriver.util.widget.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One tag of a TagContainerLayout: its text on a rounded background with a thin border.
 */
public class TagView extends TextView {

    /**
     * What a TagContainerLayout reports of its tags: a tap, a long press (with the tag's position
     * and text), and a tap on a tag's cross, which these tags don't show.
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, String text, int backgroundColor, int textColor, int borderColor) {
        super(context);
        // Sizes here are in dp times the density. At density 2.0 the border is 2 px, the corners
        // 24 px, and the padding 20 px by 8 px.
        float dp = getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(backgroundColor);
        shape.setStroke(Math.round(dp), borderColor);
        shape.setCornerRadius(12 * dp);
        setBackground(shape);
        setText(text);
        setTextColor(textColor);
        // Given in sp, so the tag text follows the user's font scale as well as the density.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER);
        // Keeps every tag one line high, however long its text.
        setSingleLine(true);
        setPadding(Math.round(10 * dp), Math.round(4 * dp), Math.round(10 * dp), Math.round(4 * dp));
    }
}
