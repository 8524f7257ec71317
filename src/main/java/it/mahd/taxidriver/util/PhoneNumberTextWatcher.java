package it.mahd.taxidriver.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a phone number field in the form 0903.123.456: its digits in groups of four, three and
 * the rest, split by "."; the cursor keeps its distance from the end.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    private final EditText editText;
    private boolean formatting;

    public PhoneNumberTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // s.replace below calls back into afterTextChanged; without this flag the nested call
        // would rewrite the text again.
        if (formatting) {
            return;
        }
        String text = s.toString();
        StringBuilder formatted = new StringBuilder(text.replaceAll("[^0-9]", ""));
        // The dot at 7 goes in first so index 4 still counts digits: "0903123456" gives
        // "0903123.456", then "0903.123.456".
        if (formatted.length() > 7) {
            formatted.insert(7, '.');
        }
        if (formatted.length() > 4) {
            formatted.insert(4, '.');
        }
        if (!formatted.toString().equals(text)) {
            // Taken before the rewrite, so inserting or removing a "." keeps the cursor beside the
            // same digit from the end.
            int fromEnd = text.length() - editText.getSelectionEnd();
            formatting = true;
            s.replace(0, s.length(), formatted);
            formatting = false;
            editText.setSelection(Math.max(0, Math.min(formatted.length(), formatted.length() - fromEnd)));
        }
    }
}
