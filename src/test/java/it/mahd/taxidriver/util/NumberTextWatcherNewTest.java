/*
 * Drives NumberTextWatcherNew on a Robolectric EditText through a programmatic setText, a typed
 * insert, a delete in the middle of the number and an appended decimal. After each edit it checks
 * the grouped text, where the cursor lands, and the last value and userChange pair the listener
 * reported. Each report is stored as the string "value userChange", so the comparison uses the
 * double's own toString form.
 */
package it.mahd.taxidriver.util;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NumberTextWatcherNewTest {

    @Test
    public void groupsTheNumberAndTellsTypingFromTheCodesOwnText() {
        EditText field = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        final List<String> reports = new ArrayList<>();
        field.addTextChangedListener(new NumberTextWatcherNew(field, new NumberTextWatcherNew.EditTextListener() {
            @Override
            public void onTextChanged(double value, boolean userChange) {
                // Concatenating the double gives "1234567.0", but from 10^7 upward it gives
                // scientific form such as "1.2345678E7".
                reports.add(value + " " + userChange);
            }
        }));

        field.setText("1234567");
        assertEquals("1,234,567", field.getText().toString());
        assertEquals("1234567.0 false", reports.get(reports.size() - 1));

        field.setSelection(field.length());
        field.getText().insert(field.getSelectionEnd(), "8");
        assertEquals("12,345,678", field.getText().toString());
        // The cursor stays at the end even though a comma was inserted ahead of it.
        assertEquals(field.length(), field.getSelectionEnd());
        assertEquals("1.2345678E7 true", reports.get(reports.size() - 1));

        // Backspace on the "3" leaves the cursor before "4"; decimals stay as typed
        field.setSelection(4);
        field.getText().delete(3, 4);
        assertEquals("1,245,678", field.getText().toString());
        // In "12,345,678" index 3 holds the "3". The rest regroups as "1,245,678", and index 3
        // there falls between "1,2" and "4".
        assertEquals(3, field.getSelectionEnd());
        field.setSelection(field.length());
        field.getText().append(".5");
        assertEquals("1,245,678.5", field.getText().toString());
        assertEquals("1245678.5 true", reports.get(reports.size() - 1));

        field.setText("");
        // Clearing the field reports 0.0 as a change made by code, not by typing.
        assertEquals("0.0 false", reports.get(reports.size() - 1));
    }
}
