package it.mahd.taxidriver.model;

import android.content.Context;
import android.util.AttributeSet;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The driver's picture cut to a circle (CircleImageView draws it; its scale type is always
 * centerCrop).
 */
public class CircularImageView extends CircleImageView {

    /**
     * Layout inflation calls this (Context, AttributeSet) constructor; without it, using the view
     * in XML fails.
     */
    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
