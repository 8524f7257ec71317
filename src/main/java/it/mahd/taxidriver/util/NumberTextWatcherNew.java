package it.mahd.taxidriver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Keeps a number field grouped with "," as it changes ("1234567.5" shows as "1,234,567.5"; the
 * "." and the decimals stay as typed), keeps the cursor the same distance from the end, and
 * reports the number with whether the driver typed it (false when the code set the text).
 */
public class NumberTextWatcherNew implements TextWatcher {

    public interface EditTextListener {
        void onTextChanged(double value, boolean userChange);
    }

    private final EditText editText;
    private final EditTextListener listener;
    private CharSequence textBefore;
    private boolean formatting;

    public NumberTextWatcherNew(EditText editText, EditTextListener listener) {
        this.editText = editText;
        this.listener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        textBefore = s;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below calls back into afterTextChanged; this flag makes that nested call
        // return, so each edit is rewritten and reported once.
        if (formatting) {
            return;
        }
        // setText hands the field a new Editable, while typing changes the one it has.
        boolean userChange = s == textBefore;
        String text = s.toString();
        int dot = text.indexOf('.');
        // Everything but 0-9 is dropped, which also removes the commas from the last pass:
        // "1,2345" gives "12345".
        String digits = (dot < 0 ? text : text.substring(0, dot)).replaceAll("[^0-9]", "");
        String decimals = dot < 0 ? "" : "." + text.substring(dot + 1).replaceAll("[^0-9]", "");
        // BigInteger groups a digit run of any length. With no digits nothing is grouped, so ".5"
        // stays ".5".
        String grouped = (digits.isEmpty() ? "" : new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US))
                .format(new BigInteger(digits))) + decimals;
        if (!grouped.equals(text)) {
            // Measured before the rewrite. With the cursor at the end, fromEnd is 0 and it stays
            // at the end after commas are added.
            int fromEnd = text.length() - editText.getSelectionEnd();
            formatting = true;
            s.replace(0, s.length(), grouped);
            formatting = false;
            editText.setSelection(Math.max(0, Math.min(grouped.length(), grouped.length() - fromEnd)));
        }
        String number = digits + decimals;
        // "" and "." would make parseDouble throw, so they report 0.
        listener.onTextChanged(number.isEmpty() || number.equals(".") ? 0 : Double.parseDouble(number), userChange);
    }
}
