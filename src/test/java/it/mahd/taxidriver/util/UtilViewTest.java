/*
 * Runs the UtilView helpers under Robolectric and checks what the screens depend on. It checks
 * that number formats group with commas whatever the default locale and read back to the same
 * value. It checks that server timestamps parse and print, that a card date means the end of that
 * day, and that durations and coordinate lists come out as expected. It also checks that the
 * confirm dialog calls its listener only for the positive button.
 */
package it.mahd.taxidriver.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilViewTest {

    // The screens read their own text back this way (Book.6:336-339, Book.11:295-307)
    private static double parseBack(String text) throws Exception {
        // Commas are removed before parsing, so grouping never matters: "1,234.5" becomes
        // "1234.5", which parses to 1234.5.
        DecimalFormat df = (DecimalFormat) DecimalFormat.getNumberInstance(Locale.US);
        df.applyPattern("#,###.##");
        return df.parse(text.replace(",", "")).doubleValue();
    }

    @Test
    public void numbersGroupWithCommaAndUseDotDecimalsAndParseBack() throws Exception {
        Locale locale = Locale.getDefault();
        // In Germany the default grouping is '.', so the expected "1,234,567" shows the format
        // ignores the default locale. The finally block restores the locale so later assertions
        // and tests see the original one. The .4 fraction does not appear in the result.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("1,234,567", UtilView.getFormatNumble().format(1234567.4));
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("72,000", UtilView.getFormatNumble().format(72000L));
        assertEquals("0", UtilView.getFormatNumble().format(0L));
        // getFormatNumble1 shows a fraction of .5 but prints 12 with no ".0". getFormatNumble2
        // keeps both decimals of 2.25.
        assertEquals("1,234.5", UtilView.getFormatNumble1().format(1234.5));
        assertEquals("12", UtilView.getFormatNumble1().format(12));
        assertEquals("2.25", UtilView.getFormatNumble2().format(2.25));
        assertEquals(72000, parseBack(UtilView.getFormatNumble().format(72000.0)), 0);
        assertEquals(1234.5, parseBack(UtilView.getFormatNumble1().format(1234.5)), 0);
    }

    /**
     * Months are 1-based here, hence mo - 1 for Calendar. Calendar.getInstance carries the current
     * milliseconds and set(y, mo, d, h, mi, s) leaves them, so they are set explicitly; otherwise
     * equality with parsed dates would fail.
     */
    private static Date date(int y, int mo, int d, int h, int mi, int s, int ms) {
        Calendar c = Calendar.getInstance();
        c.set(y, mo - 1, d, h, mi, s);
        c.set(Calendar.MILLISECOND, ms);
        return c.getTime();
    }

    @Test
    public void serverTimesAreReadAndWritten() {
        // Both sides are built in the default time zone. StringToDate8 gives null both for a
        // day/month/year string and for null.
        assertEquals(date(2019, 5, 20, 10, 15, 30, 0), UtilView.StringToDate8("2019-05-20T10:15:30"));
        assertNull(UtilView.StringToDate8("20/05/2019"));
        assertNull(UtilView.StringToDate8(null));
        assertEquals("2019-05-20T10:15:30", UtilView.DateToStringServer(date(2019, 5, 20, 10, 15, 30, 0)));
        long now = System.currentTimeMillis();
        // The 2 second tolerance covers the milliseconds the server string drops and the time
        // between the two clock reads.
        assertTrue(Math.abs(UtilView.StringToDate8(UtilView.getCurentTimeÌnfoServer()).getTime() - now) < 2000);
        // The server form is reordered to "HH:mm dd/MM/yyyy". Text that does not parse gives an
        // empty string rather than null.
        assertEquals("10:15 20/05/2019", UtilView.StringDateToTring("2019-05-20T10:15:30"));
        assertEquals("", UtilView.StringDateToTring("x"));
    }

    @Test
    public void cardLimitDateIsTheEndOfThatDay() {
        // Any time part is ignored: both the bare date and the midnight timestamp become
        // 23:59:59.999 of that day.
        assertEquals(date(2020, 12, 31, 23, 59, 59, 999), UtilView.StringToDate9("2020-12-31"));
        assertEquals(date(2020, 12, 31, 23, 59, 59, 999), UtilView.StringToDate9("2020-12-31T00:00:00"));
        assertNull(UtilView.StringToDate9("hết hạn"));
        // A card that expires today still passes the check of Util.scanQRCard
        String today = UtilView.getCurentTimeÌnfoServer().substring(0, 10);
        // The first 10 characters of the server time are "yyyy-MM-dd" for today. Its end-of-day
        // value is not earlier than any moment of today, hence >= 0.
        assertTrue(UtilView.StringToDate9(today).compareTo(Calendar.getInstance().getTime()) >= 0);
        assertEquals("31/12/2020", UtilView.StringDateToTring2("2020-12-31T00:00:00"));
    }

    @Test
    public void durations() {
        // 10:00:00 to 11:01:01 the next day is 90061 s, which is 1 day, 1 h, 1 min and 1 s. Under
        // a day there is no day part, and a null start gives "".
        assertEquals("1 ngày 01:01:01", UtilView.timeTrip("2019-05-20T10:00:00", "2019-05-21T11:01:01"));
        assertEquals("00:59:59", UtilView.timeTrip("2019-05-20T10:00:00", "2019-05-20T10:59:59"));
        assertEquals("", UtilView.timeTrip(null, "2019-05-20T10:00:00"));
        // 1 h 30 min 59 s gives 90: the leftover seconds are dropped, not rounded.
        assertEquals(90, UtilView.timeTripMin("2019-05-20T10:00:00", "2019-05-20T11:30:59"));
        // 3725 s is 3600 + 120 + 5, so "01:02:05".
        assertEquals("01:02:05", UtilView.formatTimeFromSecond("3725"));
        assertEquals("01:30", UtilView.formatTimeFromMinute(90));
        List<Object> expected = new ArrayList<>();
        expected.add(new com.google.android.gms.maps.model.LatLng(21.503311, 105.484344));
        expected.add(new com.google.android.gms.maps.model.LatLng(21.485123, 105.504906));
        // Each line is "longitude ; latitude", while LatLng takes latitude first, so the pairs
        // come out swapped. Copying into an ArrayList makes the comparison by element order,
        // whatever collection getPosition returns.
        assertEquals(expected, new ArrayList<Object>(UtilView.getPosition("105.484344 ; 21.503311\n105.504906 ; 21.485123")));
    }

    @Test
    public void confirmCallsItsListenerForThePositiveButtonOnly() {
        // setup() takes the activity through to resumed, so a dialog can be shown on it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(which);
            }
        };
        UtilView.showDialogComfirm(activity, "Thông báo", "Bạn xác nhận?", listener);
        // getLatestAlertDialog gives the last dialog shown, which is why the second dialog is
        // fetched again.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bạn xác nhận?", Shadows.shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are delivered through a message on the main looper, so it is idled
        // before the listener's calls are counted.
        ShadowLooper.idleMainLooper();
        assertTrue(clicks.isEmpty());
        UtilView.showDialogComfirm(activity, "Thông báo", "Bạn xác nhận?", listener);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.size());
        // The listener receives the button id itself, BUTTON_POSITIVE.
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
    }
}
