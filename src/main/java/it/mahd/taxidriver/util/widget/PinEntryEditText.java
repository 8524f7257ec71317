package it.mahd.taxidriver.util.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The field for a payment PIN: digits, hidden as they are typed, unless the layout gives its own
 * android:inputType.
 */
public class PinEntryEditText extends EditText {

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An inputType from the layout wins. Attrs are null when the view is built in code. The
        // number-password variation keeps the numeric keypad and masks each digit.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
    }
}
