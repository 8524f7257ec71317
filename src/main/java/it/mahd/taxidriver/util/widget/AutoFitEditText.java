package it.mahd.taxidriver.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import me.grantland.widget.AutofitHelper;

/**
 * A one-line field whose text shrinks to fit its width (AutofitHelper sizes it), so a long
 * amount stays whole.
 */
public class AutoFitEditText extends EditText {

    public AutoFitEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One line, so a long amount shrinks rather than wraps. Set before the helper is attached.
        setSingleLine(true);
        AutofitHelper.create(this, attrs);
    }
}
