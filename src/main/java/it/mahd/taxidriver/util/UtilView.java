package it.mahd.taxidriver.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Formats, time strings and dialogs shared by the screens.
 */
public class UtilView {

    // Time format of the server (trip creation, start and end times)
    private static final String FORMAT_SERVER = "yyyy-MM-dd'T'HH:mm:ss";
    // Date part of a card limit
    private static final String FORMAT_DATE_SERVER = "yyyy-MM-dd";
    private static final String FORMAT_DISPLAY = "HH:mm dd/MM/yyyy";

    // Money: whole numbers grouped with ",", for example 72000 gives "72,000"
    public static DecimalFormat getFormatNumble() {
        return new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US));
    }

    // One decimal with ".", for example 12.5 km gives "12.5"
    public static DecimalFormat getFormatNumble1() {
        return new DecimalFormat("#,##0.#", DecimalFormatSymbols.getInstance(Locale.US));
    }

    // Two decimals with "."
    public static DecimalFormat getFormatNumble2() {
        return new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US));
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date parse(String pattern, String text) {
        if (text == null) return null;
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // Now as dd/MM/yyyy HH:mm:ss
    public static String getCurentTimeÌnfo() {
        return format("dd/MM/yyyy HH:mm:ss", Calendar.getInstance().getTime());
    }

    // Now as shown on the screens
    public static String getCurentTimeÌnfo2() {
        return format(FORMAT_DISPLAY, Calendar.getInstance().getTime());
    }

    // Now in the server format
    public static String getCurentTimeÌnfoServer() {
        return DateToStringServer(Calendar.getInstance().getTime());
    }

    public static String getCurentTime_Hour() {
        return format("HH:mm", Calendar.getInstance().getTime());
    }

    public static String DateToStringServer(Date date) {
        return format(FORMAT_SERVER, date);
    }

    // A server time, or null when it can't be read
    public static Date StringToDate8(String text) {
        return parse(FORMAT_SERVER, text);
    }

    // A card limit date: the end of that day, or null when it can't be read
    public static Date StringToDate9(String text) {
        Date date = parse(FORMAT_DATE_SERVER, text);
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    // A server time as shown on the screens, "" when it can't be read
    public static String StringDateToTring(String text) {
        Date date = StringToDate8(text);
        return date == null ? "" : format(FORMAT_DISPLAY, date);
    }

    // A card limit date as dd/MM/yyyy, "" when it can't be read
    public static String StringDateToTring2(String text) {
        Date date = parse(FORMAT_DATE_SERVER, text);
        return date == null ? "" : format("dd/MM/yyyy", date);
    }

    private static String formatSeconds(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    // Time between two server times as "[N ngày ]HH:mm:ss", "" when one can't be read
    public static String timeTrip(String timeStart, String timeEnd) {
        Date start = StringToDate8(timeStart);
        Date end = StringToDate8(timeEnd);
        if (start == null || end == null) return "";
        long seconds = (end.getTime() - start.getTime()) / 1000;
        long days = seconds / (24 * 3600);
        return (days == 0 ? "" : days + " ngày ") + formatSeconds(seconds % (24 * 3600));
    }

    // Whole minutes between two server times, 0 when one can't be read
    public static int timeTripMin(String timeStart, String timeEnd) {
        Date start = StringToDate8(timeStart);
        Date end = StringToDate8(timeEnd);
        if (start == null || end == null) return 0;
        return (int) ((end.getTime() - start.getTime()) / 60000);
    }

    // Minutes as HH:mm, for example 90 gives "01:30"
    public static String formatTimeFromMinute(long minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    // Seconds given as text as HH:mm:ss; text that is not a number is returned as it is
    public static String formatTimeFromSecond(String seconds) {
        try {
            return formatSeconds(Long.parseLong(seconds));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    // "longitude ; latitude" lines to points
    public static List<LatLng> getPosition(String text) {
        List<LatLng> list = new ArrayList<>();
        for (String line : text.split("\n")) {
            String[] parts = line.split(";");
            list.add(new LatLng(Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[0].trim())));
        }
        return list;
    }

    // The drawable with the text written in its middle
    public static Bitmap drawTextToBitmap(Activity activity, int drawableId, String text) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableId).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(bitmap.getHeight() / 3f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    public static void showDialogWithContent(Context context, String title, String content) {
        showDialogWithContent(context, title, content, null);
    }

    public static void showDialogWithContent(Context context, String title, String content, DialogInterface.OnDismissListener onDismissListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("Đóng", null)
                .create();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    // The listener is called for the positive button only
    public static void showDialogComfirm(Context context, String title, String content, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("Đồng ý", onConfirm)
                .setNegativeButton("Hủy", null)
                .show();
    }

    // One button, and the dialog can't be cancelled
    public static void showDialogComfirmNotCancel(Activity activity, String title, String content, DialogInterface.OnClickListener onConfirm) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("Đồng ý", onConfirm)
                .setCancelable(false)
                .show();
    }

    private static AlertDialog showState(Context context, boolean success, String content) {
        return new AlertDialog.Builder(context)
                .setIcon(success ? android.R.drawable.ic_dialog_info : android.R.drawable.ic_dialog_alert)
                .setTitle(success ? "Thành công" : "Không thành công")
                .setMessage(content)
                .setPositiveButton("Đóng", null)
                .show();
    }

    public static void showDialogState(Context context, boolean success, String content) {
        showState(context, success, content);
    }

    // A success message that closes itself after the given seconds
    public static void showDialogState(Context context, String content, int seconds) {
        final AlertDialog dialog = showState(context, true, content);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) dialog.dismiss();
            }
        }, seconds * 1000L);
    }

    // A message shown at the top of the screen
    public static void showDialogOnTop(Activity activity, String title, String content) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("Đóng", null)
                .create();
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();
    }

    private static Dialog getDialog(Context context, View content) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        return dialog;
    }

    // A spinner, not shown yet. A plain ProgressBar, not the dots view of
    // com.zl.reik.dilatingdotsprogressbar: its endless animators never let a
    // Robolectric main looper go idle.
    public static Dialog getDialogLoadingDot(Context context) {
        return getDialog(context, new ProgressBar(context));
    }

    // A spinner with the text; not shown yet and not cancellable
    public Dialog getDialogLoading(String content, Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(content);
        text.setPadding(padding, 0, 0, 0);
        layout.addView(text);
        Dialog dialog = getDialog(context, layout);
        dialog.setCancelable(false);
        return dialog;
    }

    public Dialog DialogLoadingWithContent(String content, Activity activity) {
        return getDialogLoading(content, activity);
    }
}
