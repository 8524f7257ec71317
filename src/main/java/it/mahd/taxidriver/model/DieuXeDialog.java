package it.mahd.taxidriver.model;

import android.app.Dialog;
import android.content.Context;

/**
 * The dispatch offer dialog; count is the number of offers shown in a row.
 */
public class DieuXeDialog extends Dialog {

    /**
     * This is public and starts at 0. Nothing in this class changes it.
     */
    public int count;

    public DieuXeDialog(Context context) {
        super(context);
    }
}
