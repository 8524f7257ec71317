/*
 * Static helpers for a taxi driver app, grouped by task: time-string parsing and trip-duration
 * formatting, fare, discount and meter arithmetic over price tables, geodesic math and two
 * polyline decoders, MD5 hashing, small text files on external storage, device and network checks,
 * and two asynchronous flows. getModelXe feeds filterConditionModel and filterBanggiaTuyen, and
 * filterConditionModel in turn feeds getDiscount. fileToMD5 and getMD5 both return upper-level
 * strings wrapped in double quotes, so their results compare directly with equals.
 * getDistanceAndDuration relies on getPointFromStringGoogle, decodePoly and geometryToCoordinates
 * to build route points. scanQRCard installs a static callback on FullScannerActivity and then
 * checks the scanned card with the server before calling back.
 */
package it.mahd.taxidriver.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.util.Log;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.PlaceAutocomplete.ItemStruct;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.activity.FullScannerActivity;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.history.CuocHistoryModel;
import it.mahd.taxidriver.model.AppConfig;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.CuocModel;
import it.mahd.taxidriver.model.InfoItemModel;
import it.mahd.taxidriver.model.MessageImageModel;
import it.mahd.taxidriver.model.Prices;
import it.mahd.taxidriver.model.ProgressCurrentCuoc;
import it.mahd.taxidriver.model.QRCodeCardModel;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.ResultViaRoute;
import it.mahd.taxidriver.model.SettingMode;
import it.mahd.taxidriver.model.SubFeeModel;
import it.mahd.taxidriver.model.SubFeeServerModel;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.TichLuyDongHo;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.model.VietBanDo.PointVBD;
import it.mahd.taxidriver.model.VietBanDo.RouteVBD;
import it.mahd.taxidriver.model.VietBanDo.SingleViaRouteResult;
import it.mahd.taxidriver.model.VietBanDo.ViaRouteRequest;
import it.mahd.taxidriver.network.ConditionModel;
import it.mahd.taxidriver.network.RequestServer;
import it.mahd.taxidriver.network.Url;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.lang.Math.asin;
import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

/**
 * Has only static members and no instance fields. The one piece of shared state it touches is
 * FullScannerActivity.callBack, which scanQRCard replaces on every call.
 */
public class Util {


    private static final String TAG = Util.class.getSimpleName();

    /**
     * isAppInGooglePlay compares this value with BuildConfig.APPLICATION_ID, so the build's
     * application id decides that check and, through it, what getSettingFromLocal returns.
     */
    public static final String COM_ID = "taxi.app.adsun.vn";
    public static final String NUMBER_PHONE = "0900000000";

    /**
     * Sends one SMS through the default SmsManager to the fixed NUMBER_PHONE. No sent or delivery
     * PendingIntents are passed, so the caller gets no report of success or failure. The platform
     * requires the SEND_SMS permission for this call.
     */
    public static void sendSMS(String sotai, String imei, String congty, String server) {
        SmsManager sms = SmsManager.getDefault();
        String phoneNumber = NUMBER_PHONE;
        // Fields are joined with semicolons and the server is tagged, giving for example
        // "C-ID=A;B;C;Ser=D" for the arguments A, B, C and D.
        String message = "C-ID=" + sotai + ";" + imei + ";" + congty + ";" + "Ser=" + server;
        sms.sendTextMessage(phoneNumber, null, message, null, null);


    }

    /**
     * Streams the file in 1 KB chunks into an MD5 digest and returns it through
     * convertHashToString as a quoted, upper-case hex string. It returns null if the file can't be
     * opened or read, and the finally block always closes the stream while ignoring any close
     * error.
     */
    public static String fileToMD5(String filePath) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[1024];
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // read returns -1 at end of stream, which ends the loop. A read of zero bytes is
            // skipped so that digest.update only ever sees real data.
            while (numRead != -1) {
                numRead = inputStream.read(buffer);
                if (numRead > 0)
                    digest.update(buffer, 0, numRead);
            }
            byte[] md5Bytes = digest.digest();
            return convertHashToString(md5Bytes);
        } catch (Exception e) {
            // Any failure, such as a missing file, makes the result null rather than a partial
            // hash, so callers must check for null.
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Turns each byte into exactly two hex digits, upper-cases the whole string, logs it and wraps
     * it in double quotes.
     */
    private static String convertHashToString(byte[] md5Bytes) {
        String returnVal = "";
        for (int i = 0; i < md5Bytes.length; i++) {
            // Adding 0x100 forces three hex digits and substring(1) drops the leading "1". For
            // byte 0x0A this gives 0x10A, then "10a", then "0a", so small bytes keep their leading
            // zero and a 16-byte digest becomes 32 characters.
            returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
        }
        Log.d("checksum file", "checksum file:" + returnVal.toUpperCase());
        // The surrounding quotes match the form that getMD5 returns, so the two results can be
        // compared with equals.
        return "\"" + returnVal.toUpperCase() + "\"";
    }

    /**
     * Rebuilds a 12-character string laid out as ssmmhhddMMyy into "MM/dd/20yy hh:mm:ss", the
     * month-first form that CompareTime parses. Null or any other length gives the fixed fallback
     * string.
     */
    public static String parseTime(String time) {
        String timeBT = "01/01/1970 00:00:00";
        if (time != null && time.length() == 12) {
            String MM = time.substring(8, 10);
            String dd = time.substring(6, 8);
            String yy = time.substring(10);
            String hh = time.substring(4, 6);
            String mm = time.substring(2, 4);
            String ss = time.substring(0, 2);
            // Each field is a fixed two-character slice: 0–2 seconds, 2–4 minutes, 4–6 hours, 6–8
            // day, 8–10 month and 10–12 year. The year is always placed in the 2000s.
            timeBT = MM + "/" + dd + "/20" + yy + " " + hh + ":" + mm + ":" + ss;
        }
        return timeBT;
    }

    /**
     * Same slicing as parseTime, but the output is day-first ("dd/MM/20yy hh:mm:ss"), the layout
     * timeTrip and timeTripinSecond parse.
     */
    public static String parseTime1(String time) {
        String timeBT = "01/01/1970 00:00:00";
        if (time != null && time.length() == 12) {
            String MM = time.substring(8, 10);
            String dd = time.substring(6, 8);
            String yy = time.substring(10);
            String hh = time.substring(4, 6);
            String mm = time.substring(2, 4);
            String ss = time.substring(0, 2);
            timeBT = dd + "/" + MM + "/20" + yy + " " + hh + ":" + mm + ":" + ss;
        }
        return timeBT;
    }

    /**
     * Returns true when the server time is the same as or later than timeBT. Both must be in the
     * month-first layout that parseTime produces. A null timeBT always gives true, and a null or
     * empty server time gives false.
     */
    public static boolean CompareTime(String timeServer, String timeBT) {
        boolean flag = true;

        if (timeBT == null) {
            flag = true;
        } else if (timeServer == null || timeServer.isEmpty()) {
            flag = false;
        } else {
            // If parsing throws, flag stays true.
            SimpleDateFormat dfTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
            // The literal text "null" skips the comparison entirely, so flag keeps its initial
            // true.
            if (timeServer != null && !timeServer.isEmpty() && !timeServer.equals("null") && timeBT != null) {
                try {
                    Log.d("Timedebugtest", timeBT.toString() + "::" + timeServer.toString());
                    // compareTo >= 0 means that equal times count as "server newer" and return
                    // true.
                    if (dfTime.parse(timeServer).compareTo(dfTime.parse(timeBT)) >= 0) {
                        flag = true;
                        Log.d("Timedebugtest", "tg server moi hon");
                    } else {
                        flag = false;
                        Log.d("Timedebugtest", "tg server cu hon");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }

        }
        return flag;
    }

    /**
     * Only the day field is moved to 1, so the returned Date keeps the current hour, minute and
     * second rather than midnight.
     */
    public static Date getFirstDayOfMonth() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();

    }

    /**
     * The first day of the week comes from the default locale's Calendar (Sunday in some locales,
     * Monday in others). The time of day is left unchanged.
     */
    public static Date getFirstDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTime();
    }

    /**
     * Parses "yyyy-MM-dd" in the default time zone. A ParseException is logged and null is
     * returned, so callers must check for null.
     */
    public static Date StringtoDate(String text) {
        SimpleDateFormat sdfStart = new SimpleDateFormat("yyyy-MM-dd");
        Date mDate = null;
        try {
            mDate = sdfStart.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate;

    }

    /**
     * Same as StringtoDate but for the "HH:mm dd/MM/yyyy" layout, and it also returns null on a
     * parse failure.
     */
    public static Date StringtoDate1(String text) {
        SimpleDateFormat sdfStart = new SimpleDateFormat("HH:mm dd/MM/yyyy");
        Date mDate = null;
        try {
            mDate = sdfStart.parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return mDate;

    }


    /**
     * Whole days between the two dates, truncated toward zero by long division. For example 36
     * hours gives 1, and an end before the begin gives a negative or zero count.
     */
    public static long differenceTwoDate(Date dateBegin, Date dateEnd) {
        long temp = dateEnd.getTime() - dateBegin.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;
        return temp / daysInMilli;
    }

    /**
     * Raw millisecond difference, negative when dateEnd is earlier. getTimeoutCuoc,
     * getSecondTimeExist and checkHandlerBaoban build on this.
     */
    public static long differenceTwoDateMilli(Date dateBegin, Date dateEnd) {
        return dateEnd.getTime() - dateBegin.getTime();
    }

    /**
     * Day-first variant of parseTime that returns "" instead of a fallback date when the length
     * isn't 12.
     */
    private static String parseTimeCuoc(String time) {
        String timeBT = "";
        if (time.length() == 12) {
            String MM = time.substring(8, 10);
            String dd = time.substring(6, 8);
            String yy = time.substring(10);
            String hh = time.substring(4, 6);
            String mm = time.substring(2, 4);
            String ss = time.substring(0, 2);
            timeBT = dd + "/" + MM + "/20" + yy + " " + hh + ":" + mm + ":" + ss;
        }
        return timeBT;
    }

    /**
     * Current local time in the same "dd/MM/yyyy HH:mm:ss" layout that timeTrip and
     * timeTripinSecond parse, so its output can be passed to them directly.
     */
    public static String getCurentTimeÌnfo() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        return (sdf.format(cal.getTime()));
    }

    /**
     * Formats the gap between two "dd/MM/yyyy HH:mm:ss" strings as [D ngày ]HH:mm:ss, and returns
     * "" if either string fails to parse.
     */
    public static String timeTrip(String timeStart, String timeEnd) {
        // Custom date format
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(timeStart);
            d2 = format.parse(timeEnd);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // Get msec from each, and subtract.
        long diff = d2.getTime() - d1.getTime();
        // Each unit is computed from the full millisecond difference and only reduced with %
        // afterwards. For a diff of 90061 s: secs 90061 % 60 = 1, mins 1501 % 60 = 1, hrs 25 % 24
        // = 1, days 1, which gives "1 ngày 01:01:01".
        long secs = diff / 1000;

        long mins = diff / (60 * 1000);

        long hrs = diff / (60 * 60 * 1000);

        // Whole days. These are never reduced, so a 3-day trip shows "3 ngày".
        long date = diff / (60 * 60 * 1000 * 24);
        secs = secs % 60;  // second
        String seconds = String.valueOf(secs);
        // Zero and single digits are padded to two characters. A negative value (end before start)
        // fits neither branch and is shown unpadded, for example "-5".
        if (secs == 0) {
            seconds = "00";
        }
        if (secs < 10 && secs > 0) {
            seconds = "0" + seconds;
        }
        mins = mins % 60;
        String minutes = String.valueOf(mins);  // minute
        if (mins == 0) {
            minutes = "00";
        }
        if (mins < 10 && mins > 0) {
            minutes = "0" + minutes;
        }

        hrs = hrs % 24;
        String hours = String.valueOf(hrs);   //hour
        if (hrs == 0) {
            hours = "00";
        }
        if (hrs < 10 && hrs > 0) {
            hours = "0" + hours;
        }

        // The day prefix only appears when at least one whole day has passed, so trips shorter
        // than 24 hours show only HH:mm:ss.
        String dte = String.valueOf(date) + " ngày ";   //day
        if (date == 0) {
            dte = "";
        }
        return dte + hours + ":" + minutes + ":" + seconds;
    }

    /**
     * Whole seconds between the two day-first timestamps, truncated by long division. It returns 0
     * on a parse failure, which callers can't tell apart from a zero-length trip.
     */
    public static long timeTripinSecond(String timeStart, String timeEnd) {
        // Custom date format
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(timeStart);
            d2 = format.parse(timeEnd);
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }

        // Get msec from each, and subtract.
        long diff = d2.getTime() - d1.getTime();
        long secs = diff / 1000;

        return secs;
    }

    /**
     * Seconds, with a millisecond fraction, since the epoch string parsed in the device's default
     * time zone. In a zone ahead of UTC that start parses to a negative instant, so the result
     * exceeds Unix time by the zone offset. For example UTC+7 adds 25200 s.
     */
    public static Double getTimestamp() {
        String firstTime = "01/01/1970 00:00:00";

        // Custom date format
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        double timestamp = 0;
        try {
            Date date1 = format.parse(firstTime);
            Date date2 = Calendar.getInstance().getTime();
            // If the parse fails, timestamp stays 0 and the method returns 0.0.
            timestamp = date2.getTime() - date1.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp / 1000;
    }

    /**
     * Assembles a meter "FEE" command string from five fee fields and three identifiers. The
     * caller supplies every value, and none is checked or escaped, so a ';' or '|' inside a value
     * changes the field layout.
     */
    public static String getCommandFee(String phi1, String phi2, String phi3, String phi4, String phi5, String sotai,
                                       String MGD, String MNV) {

        // With fees a..e this yields "*$$$$$$,METER|FEE|a;b;c;d;e;|MGD;sotai;MNV;|123". Every
        // field, including the last of each group, is followed by ';'.
        String command = "*$$$$$$,METER|FEE|" + phi1 + ";" + phi2 + ";" + phi3 + ";" + phi4 + ";" + phi5 + ";" + "|"
                + MGD + ";" + sotai + ";" + MNV + ";" + "|123";
        return command;

    }

    /**
     * Only the value 1 returns true. Zero and every other value return false.
     */
    public static boolean checkTungdiem(int cmdTungDiem) {
        switch (cmdTungDiem) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * Decodes bytes with the named charset. It returns "" for null or empty data and also for an
     * unsupported charset name, so an empty result doesn't always mean the input was empty.
     */
    public static String getStringValue(byte[] data, String charset) {
        String string = "";
        if (data != null && data.length > 0) {
            try {
                string = new String(data, charset);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return string;
    }

    /**
     * Returns the initial bearing in degrees (as Location.bearingTo gives it) only when the points
     * are more than 10 m apart, and null otherwise. The boxed Float lets callers see "too close to
     * tell a direction", but they must handle null before unboxing.
     */
    public static Float getBearing(double latFrom, double lngFrom, double latTo, double lngTo) {
        Location locationFrom = new Location("");
        locationFrom.setLatitude(latFrom);
        locationFrom.setLongitude(lngFrom);
        Location locationTo = new Location("");
        locationTo.setLatitude(latTo);
        locationTo.setLongitude(lngTo);
        if (locationFrom.distanceTo(locationTo) > 10)
            return locationFrom.bearingTo(locationTo);
        else return null;
    }

    /**
     * Distance in metres computed by Location.distanceTo on two provider-less Location objects.
     * getDistanceTo below returns the same thing.
     */
    public static float getDistance(double latFrom, double lngFrom, double latTo, double lngTo) {
        Location fromLocation = new Location("");
        fromLocation.setLatitude(latFrom);
        fromLocation.setLongitude(lngFrom);
        Location toLocation = new Location("");
        toLocation.setLatitude(latTo);
        toLocation.setLongitude(lngTo);
        return fromLocation.distanceTo(toLocation);
    }


    /**
     * Starts the package installer with an ACTION_VIEW intent for an APK file. It returns false
     * without starting anything when the file is missing, empty or not a regular file.
     */
    public static boolean install(Context context, String filePath) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        boolean installed;
        if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
            i.setDataAndType(Uri.parse("file://" + filePath),
                    "application/vnd.android.package-archive");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // without this flag android returned a intent error!
            context.startActivity(i);
            installed = true;
        } else {
            installed = false;
        }
        return installed;
    }

    /**
     * True while the active network is connected or still connecting. Callers that need a fully
     * usable link get true a little early during connection setup.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Returns true when bit k of n is 0 and false when it is 1, the opposite of the usual bit
     * test. For n = 5 (binary 101): k = 0 gives false and k = 1 gives true.
     */
    public static boolean getBit(int n, int k) {
        boolean result = true;
        int bit = ((n >> k) & 1);
        if (bit == 1) {
            Log.d("chuoi thu", "trang thai hong ngoai: " + bit);
            result = false;
        } else {
            Log.d("chuoi thu", "trang thai hong ngoai false: " + bit);
        }
        return result;
    }

    /**
     * Returns the text before the first '_', or the whole string when there is none. For example
     * "ABC_X1" gives "ABC", and null or empty gives "".
     */
    public static String getModelXe(String rawModel) {
        String model = "";
        if (rawModel != null && !rawModel.isEmpty()) {
            if (rawModel.indexOf("_") != -1) {
                model = rawModel.substring(0, rawModel.indexOf("_"));
            } else {
                model = rawModel;
            }

        }
        return model;
    }

    /**
     * Keeps the discount conditions that apply to this vehicle. The match on model is a
     * case-insensitive "contains" on the prefix from getModelXe. If the vehicle's model prefix is
     * empty, the result is an empty list even when conditions exist.
     */
    public static ArrayList<ConditionModel> filterConditionModel(ArrayList<ConditionModel> conditionModels, String modelXe, int seats) {
        ArrayList<ConditionModel> arrayList = new ArrayList<>();
        String model = getModelXe(modelXe);
        if (!model.isEmpty()) {
            for (ConditionModel conditionModel : conditionModels) {
                // A condition with no model (null, empty or the text "null") is kept no matter the
                // seat count, so it acts as a rule for all vehicles.
                if (conditionModel.getModel() != null && !conditionModel.getModel().isEmpty() && !conditionModel.getModel().equals("null")) {
                    String modelLower = conditionModel.getModel().toLowerCase();
                    // A seat count of 0 on the condition matches any seat count. For example, with
                    // model "ABC_X" and 4 seats, an entry "abc7" with 0 seats is kept and one with
                    // 7 seats is dropped.
                    if (modelLower.contains(model.toLowerCase()) && (conditionModel.getSeats() == seats || conditionModel.getSeats() == 0)) {
                        arrayList.add(conditionModel);
                    }
                } else {
                    arrayList.add(conditionModel);
                }

            }
        }
        return arrayList;
    }

    /**
     * Same matching rules as filterConditionModel, applied to route price tables by vehicle type
     * and seat count.
     */
    public static ArrayList<BangGiaTuyen> filterBanggiaTuyen(ArrayList<BangGiaTuyen> bangGiaTuyens, String modelXe, int seats) {
        ArrayList<BangGiaTuyen> arrayList = new ArrayList<>();
        String model = getModelXe(modelXe);
        if (!model.isEmpty()) {
            for (BangGiaTuyen bangGiaTuyen : bangGiaTuyens) {
                if (bangGiaTuyen.getLoaiXe() != null && !bangGiaTuyen.getLoaiXe().isEmpty() && !bangGiaTuyen.getLoaiXe().equals("null")) {
                    String modelLower = bangGiaTuyen.getLoaiXe().toLowerCase();
                    if (modelLower.contains(model.toLowerCase()) && (bangGiaTuyen.getSoGhe() == seats || bangGiaTuyen.getSoGhe() == 0)) {
                        arrayList.add(bangGiaTuyen);
                    }
                } else {
                    arrayList.add(bangGiaTuyen);
                }

            }
        }
        return arrayList;
    }

    /**
     * Builds five display rows (one-way price, excess per km, capped km, excess per hour, capped
     * time) for one route price table. A null table gives an empty list.
     */
    public static List<InfoItemModel> getItemBangGiaTuyen(BangGiaTuyen bangGiaTuyen) {
        List<InfoItemModel> list = new ArrayList<>();
        if (bangGiaTuyen != null) {
            list.add(new InfoItemModel(0, "Giá tiền", UtilView.getFormatNumble().format(bangGiaTuyen.getTien1Chieu()) + " VND"));
            list.add(new InfoItemModel(0, "Tiền vượt/km", UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaKm()) + " VND/Km"));
            // The capped distance is stored so that dividing by 1000 gives the kilometres shown,
            // matching the conversion in getTotalMoneyFromBGT.
            list.add(new InfoItemModel(0, "Km khống chế", UtilView.getFormatNumble1().format(bangGiaTuyen.getKmKhongChe() / 1000.0) + " Km"));
            list.add(new InfoItemModel(0, "Tiền vượt/h", UtilView.getFormatNumble().format(bangGiaTuyen.getTienQuaThoiGian()) + " VND/h"));
            list.add(new InfoItemModel(0, "Giờ khống chế", UtilView.formatTimeFromMinute(bangGiaTuyen.getThoiGianKhongChe1Chieu())));


        }
        return list;
    }

    /**
     * The fare is the one-way price plus the excess kilometres times the excess-per-km rate.
     * Distances within the cap add nothing, and a null table gives 0.
     */
    public static double getTotalMoneyFromBGT(double distanceKm, BangGiaTuyen bangGiaTuyen) {
        double totalMoney = 0;
        if (bangGiaTuyen != null) {
            // Example: one-way price 200000, cap 30000 (30 km), rate 10000 and distance 35 km give
            // 5 km × 10000 + 200000 = 250000. At 25 km the excess clamps to 0 and the fare is
            // 200000.
            double quaKm = distanceKm - bangGiaTuyen.getKmKhongChe() / 1000.0;
            if (quaKm < 0) quaKm = 0;
            double tienQuaKm = quaKm * bangGiaTuyen.getTienQuaKm();
            totalMoney = bangGiaTuyen.getTien1Chieu() + tienQuaKm;
        }
        return totalMoney;
    }

    /**
     * Returns whether Play services are usable. The two failure branches only log, and no
     * resolution dialog is shown, so the caller decides how to react.
     */
    public static boolean checkPlayServices(Context context) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                Log.i(TAG, "This device is not supported this version google play service");
            } else {
                Log.i(TAG, "This device is not supported.");

            }
            return false;
        }
        return true;
    }

    /**
     * Checks the Wi-Fi network info specifically, not the active network, so it can report false
     * while mobile data is connected.
     */
    public static boolean isConnectedViaWifi(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Reads a text file line by line and, for a line containing "Taxi", takes the text after the
     * first '|' and wraps it in quotes to match the fileToMD5 format. It returns "" when the file
     * is null or missing, or when no line matches.
     */
    public static String getMD5(String keyPath, File file) {
        String MD5 = "";
        if (file != null) {
            if (file.exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(file));
                    String line;

                    int index;
                    // the last line containing "Taxi" wins
                    while ((line = br.readLine()) != null) {
                        if (line.contains("Taxi")) {
                            // If a matching line has no '|', indexOf gives -1 and substring(0)
                            // takes the whole line.
                            index = line.indexOf('|');
                            MD5 = line.substring(index + 1);
                            MD5 = "\"" + MD5 + "\"";
                        }
                    }
                } catch (IOException e) {
                }
            }
        }
        return MD5;
    }

    /**
     * The device model with spaces turned into underscores, so that it can be used as a single
     * token.
     */
    public static String getNameDevice() {
        String model = Build.MODEL;
        return model.replace(' ', '_');
    }

    /**
     * Returns 0.8 from 06:00 to 18:00 inclusive and 0.2 at other times. If parsing fails, the
     * initial 0.8 is returned.
     */
    public static float compareTimeSetBrightness() {
        /*  0.0f, full dark
         *  1.0f, full bright
         */
        float screenBrightUnit = 0.8f;
        SimpleDateFormat timeFormatTime = new SimpleDateFormat("HH:mm");
        String timeStart = "06:00";
        String timeEnd = "18:00";
        String currentTime = timeFormatTime.format(new Date());
        try {
            // The times are all parsed from "HH:mm", so they land on the same 1970 date, and
            // compareTo effectively compares time of day only.
            if (timeFormatTime.parse(currentTime).compareTo(timeFormatTime.parse(timeStart)) >= 0) {
                if (timeFormatTime.parse(currentTime).compareTo(timeFormatTime.parse(timeEnd)) <= 0) {
                    screenBrightUnit = 0.8f;
                    Log.d("dosangmanhinh", "do sang la 0.8f");
                } else {
                    screenBrightUnit = 0.2f;
                    Log.d("dosangmanhinh", "do sang la 0.8f");
                }
            } else {
                screenBrightUnit = 0.2f;
                Log.d("dosangmanhinh", "do sang la 0.8f");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenBrightUnit;
    }

    /**
     * A square around center whose half-side is radiusInMeters. The corners lie radius·√2 away on
     * the 225° (south-west) and 45° (north-east) diagonals.
     */
    public static LatLngBounds toBounds(LatLng center, double radiusInMeters) {
        // For example a 1000 m radius places each corner about 1414.2 m from the center.
        double distanceFromCenterToCorner = radiusInMeters * Math.sqrt(2.0);
        LatLng southwestCorner = computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner = computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    /**
     * The point reached by travelling a distance in metres from a start along a heading in degrees
     * clockwise from north, on a sphere of mean Earth radius. This is the standard great-circle
     * destination formula.
     */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double EARTH_RADIUS = 6371009;
        // Converts metres into an angle in radians. Roughly 111195 m equals one degree, so with
        // heading 0 the latitude rises by about 1°.
        distance /= EARTH_RADIUS;
        heading = Math.toRadians(heading);
        double fromLat = Math.toRadians(from.latitude);
        double fromLng = Math.toRadians(from.longitude);
        double cosDistance = cos(distance);
        double sinDistance = sin(distance);
        double sinFromLat = sin(fromLat);
        double cosFromLat = cos(fromLat);

        // sinLat is the sine of the new latitude. dLng is the change in longitude, found by atan2
        // so that the quadrant is correct. The final longitude isn't wrapped to −180..180.
        double sinLat = cosDistance * sinFromLat +
                sinDistance * cosFromLat * cos(heading);

        double dLng = atan2(
                sinDistance * cosFromLat * sin(heading),
                cosDistance - sinFromLat * sinLat);
        return new LatLng(Math.toDegrees(asin(sinLat)), Math.toDegrees(fromLng + dLng));
    }

    /**
     * Looks up one DownloadManager entry. It returns that entry's COLUMN_STATUS constant, or −1 if
     * the id isn't found. Both branches close the cursor before returning.
     */
    public static int getStatus(Context context, long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        int result;
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);

        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            c.close();
            result = status;
            Log.i("DOWNLOAD_STATUS", String.valueOf(result));
        } else {
            Log.i("AUTOMATION_DOWNLOAD", "DEFAULT");
            c.close();
            result = -1;
        }
        return result;
    }

    /**
     * The meter's cumulative distance gained between two readings, times 100. A negative
     * difference, as from a reset counter, is clamped to 0, and a null reading gives 0.
     */
    public static double getDistanceTichLuy(TichLuyDongHo oldTichLuyDongHo, TichLuyDongHo newTichLuyDongHo) {
        double result = 0;
        if (oldTichLuyDongHo != null && newTichLuyDongHo != null) {
            double temp = newTichLuyDongHo.getTotalDistance() - oldTichLuyDongHo.getTotalDistance();
            if (temp < 0) temp = 0;
            // For example, totals of 12.5 and then 13.0 give 0.5 × 100 = 50.
            result = temp * 100;
        }
        return result;
    }

    public static float getDistanceTo(double fromLat, double fromLng, double toLat, double toLng) {
        Location from = new Location("");
        from.setLatitude(fromLat);
        from.setLongitude(fromLng);
        Location to = new Location("");
        to.setLatitude(toLat);
        to.setLongitude(toLng);
        return from.distanceTo(to);
    }

    /**
     * Returns the discount amount, not the discounted fare, and never a negative value. Nothing is
     * discounted unless the customer info is non-null and flagged as a discount customer.
     */
    public static double getDiscount(ThongTinKhachHang thongTinKhachHang, double money, String modelXe, int seats) {
        double discount = 0;
        double discountMoney = 0;
        double fee = money;
        if (thongTinKhachHang != null) {
            if (thongTinKhachHang.getIsselloff()) {
                ArrayList<ConditionModel> conditionModels = Util.filterConditionModel(thongTinKhachHang.getCondition(), modelXe, seats);
                // When conditions apply to this vehicle, the first one whose [min, max] range
                // holds the fare sets the discount. If no range matches, the discount stays 0.
                if (conditionModels != null && conditionModels.size() > 0) {
                    for (ConditionModel value : conditionModels) {
                        if (fee >= value.getMin() && fee <= value.getMax()) {
                            discount = value.getValue();
                            break;
                        }
                    }
                    // Example: percent mode, condition 0–100000 with value 10, and fare 50000 give
                    // 50000 × 10 / 100 = 5000. In amount mode the value 10 itself would be
                    // returned.
                    if (thongTinKhachHang.getIspercent()) {
                        discountMoney = fee * discount / 100.0;
                    } else discountMoney = discount;
                } else {
                    // With no applicable condition, the customer's flat discount is used, again as
                    // a percentage or a fixed amount depending on the same flag.
                    if (thongTinKhachHang.getIspercent()) {
                        discountMoney = fee * thongTinKhachHang.getMoneyselloff() / 100.0;
                    } else discountMoney = thongTinKhachHang.getMoneyselloff();
                }
            }
        }
        if (discountMoney < 0) discountMoney = 0;
        return discountMoney;
    }

    /**
     * Keeps only locations whose address is non-null and non-empty, in their original order. A
     * null or empty input gives an empty list.
     */
    public static List<it.mahd.taxidriver.model.Location> filterAddress(List<it.mahd.taxidriver.model.Location> list) {
        List<it.mahd.taxidriver.model.Location> withAddress = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (it.mahd.taxidriver.model.Location location : list) {
                if (location.getAddr() != null && !location.getAddr().isEmpty()) {
                    withAddress.add(location);
                }
            }
        }
        return withAddress;
    }

    /**
     * Same rule as getDistanceTichLuy, applied to the meter's cumulative money: the difference
     * times 100, clamped at 0.
     */
    public static double getMoneyTichLuy(TichLuyDongHo oldTichLuyDongHo, TichLuyDongHo newTichLuyDongHo) {
        double money = 0;
        if (oldTichLuyDongHo != null && newTichLuyDongHo != null) {
            double temp = newTichLuyDongHo.getTotalMoney() - oldTichLuyDongHo.getTotalMoney();
            if (temp < 0) temp = 0;
            money = temp * 100;
        }
        return money;
    }


    /**
     * Keeps trips whose stt is non-zero, in order. A null or empty input gives an empty list.
     */
    public static ArrayList<CuocModel> filterCuocTrongCa(ArrayList<CuocModel> listCuoc) {
        ArrayList<CuocModel> filtered = new ArrayList<>();
        if (listCuoc != null && listCuoc.size() > 0) {
            for (CuocModel cuocModel : listCuoc) {
                if (cuocModel.getStt() != 0) {
                    filtered.add(cuocModel);
                }
            }
        }
        return filtered;
    }

    /**
     * Looks up a server price by model prefix and seat count. The prefix is compared with the
     * server's model name after dropping its last character. For example, "ABC_X" matches the name
     * "ABC5". It returns 0.0 when nothing matches.
     */
    public static Double getPricefromServer(UpdatePrice updatePrice, String model, int socho) {
        Double money = 0d;
        // If model is made up only of underscores, split returns an empty array and the method
        // returns null.
        String[] subs = model.split("_");
        if (subs != null && subs.length > 0) {
            String sub_model = subs[0];
            if (updatePrice != null && !sub_model.isEmpty() && updatePrice.getPrices() != null && updatePrice.getPrices().length > 0) {
                for (Prices prices : updatePrice.getPrices()) {
                    // A model name that is empty is skipped here. Otherwise the name without its
                    // last character must equal the prefix exactly, so the comparison is
                    // case-sensitive.
                    if (!prices.getModelName().isEmpty() && prices.getModelName().substring(0, prices.getModelName().length() - 1).equals(sub_model)) {
                        if (prices.getSheat() == socho) {
                            money = prices.getMoney();
                            break;
                        }
                        // A name match with a different seat count sets the result to null. The
                        // result stays null unless a later entry matches both the name and the
                        // seats.
                        money = null;
                    }
                }
            }
        } else money = null;
        return money;
    }

    /**
     * versionName of this package, or "0" if the lookup throws.
     */
    public static String getCurrentVersionApp(Context context) {
        String version = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
        }
        return version;
    }

    /**
     * versionCode of this package, or 0 if the lookup throws.
     */
    public static int getCurrentVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public static boolean isAppInGooglePlay() {
        return !BuildConfig.APPLICATION_ID.equals(COM_ID);
    }

    /**
     * Linear search by id. A null or empty list gives false.
     */
    public static boolean isExistIdCuoc(ArrayList<ThongTinKhachHang> list, int id) {
        if (list != null && list.size() > 0) {
            for (ThongTinKhachHang thongTinKhachHang : list) {
                if (thongTinKhachHang.getId() == id) return true;
            }
        }
        return false;
    }

    /**
     * Returns the setting only when it is non-null, isAppInGooglePlay is true and its company code
     * equals the fixed code. Otherwise it returns null.
     */
    public static SettingMode getSettingFromLocal(SettingMode settingMode) {
        // kiem tra company id
        if (settingMode != null && isAppInGooglePlay() && "FD05".equals(settingMode.getMacongty())) {
            return settingMode;
        }
        return null;
    }

    /**
     * Uses isScreenOn below API 20 and isInteractive from API 20 on.
     */
    private static boolean isScreenOn(Context context) {
        boolean screenState;
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) { //if api < 20
            screenState = pm.isScreenOn();
        } else {
            screenState = pm.isInteractive();    // check if screen is on
        }

        return screenState;
    }
    /**
     * Lower-case hex of the MD5 of the string's bytes in the platform default charset. Unlike
     * convertHashToString it adds no quotes and doesn't upper-case. It returns "" only if MD5
     * isn't available.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Replaces the contents of a ".bak" file under the app's folder on external storage with text
     * plus a line separator. It returns true only after the write succeeds. It returns false when
     * the write permission isn't granted or an IOException occurs.
     */
    public static boolean writeTxt(Context mContext, String text, String fileName) {
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            File folder = Environment.getExternalStoragePublicDirectory("TaxiAdsun");

            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdirs();
            }
            // The file is opened through the relative path "sdcard/…", while the folder above is
            // created through getExternalStoragePublicDirectory.
            File logFile = new File("sdcard/TaxiAdsun/" + fileName + ".bak");
            FileOutputStream os = null;
            List<String> logList = new ArrayList<>();
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The append flag is false, so every call overwrites the file and it only ever
                // holds the latest text.
                os = new FileOutputStream(logFile, false);
                os.write((text +
                        System.getProperty("line.separator")).getBytes());
                return true;
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (os != null)
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return false;
    }


    /**
     * Reads the ".bak" file written by writeTxt and returns its contents with a line separator
     * after every line. It returns "" when the read permission is missing or the file doesn't
     * exist.
     */
    public static String ReadFile(Context mContext, String fileName) {
        String line = "";
        if (mContext.checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            File folder = Environment.getExternalStoragePublicDirectory("TaxiAdsun");

            if (!folder.exists() || !folder.isDirectory()) {
                folder.mkdirs();
            }
            File logFile = new File("sdcard/TaxiAdsun/" + fileName + ".bak");
            if (logFile.exists()) {
                try {
                    FileInputStream fileInputStream = new FileInputStream(logFile);
                    InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    // line ends as null when the loop stops. It is then reset to the built string,
                    // so an empty file returns "".
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line +
                                System.getProperty("line.separator"));
                    }
                    fileInputStream.close();
                    line = stringBuilder.toString();
                    bufferedReader.close();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return line;
    }


    /**
     * Adds up getValue over the list into an int. A null or empty list gives 0.
     */
    public static int getTotalSubView(List<SubFeeModel> list) {
        int total = 0;
        if (list != null && list.size() > 0) {
            for (SubFeeModel subFeeModel : list) {
                total += subFeeModel.getValue();
            }
        }
        return total;
    }

    /**
     * Seconds since the trip's creation time. It falls back to 100000 when the progress, customer
     * info or creation time is missing, when the time won't parse, or when the creation time isn't
     * in the past.
     */
    public static int getTimeoutCuoc(ProgressCurrentCuoc progressCurrentCuoc) {
        int timeout = 100000;
        if (progressCurrentCuoc != null && progressCurrentCuoc.getThongTinKhachHang() != null) {
            if (progressCurrentCuoc.getTimeCreate() != null && !progressCurrentCuoc.getTimeCreate().isEmpty()) {
                Date date = UtilView.StringToDate8(progressCurrentCuoc.getTimeCreate());

                if (date != null) {
                    long temp = differenceTwoDateMilli(date, Calendar.getInstance().getTime());
                    Log.d(TAG, "gia tri thoi gian cach day " + temp);
                    if (temp > 0) {
                        // temp / 1000 is integer division, so the result is whole seconds
                        // truncated. For example 90750 ms gives 90.
                        timeout = Math.round(temp / 1000);
                    }
                }
            }
        }
        return timeout;
    }


    /**
     * Seconds left out of max since createTime, floored at 0. An unparseable time also gives 0.
     */
    public static int getSecondTimeExist(String createTime, int max) {
        int remaining = 0;
        Date date = UtilView.StringToDate8(createTime);
        if (date != null) {
            long temp = differenceTwoDateMilli(date, Calendar.getInstance().getTime());
            Log.d(TAG, "gia tri thoi gian cach day " + temp);

            // Example: max 30 and 12400 ms elapsed give 12 whole seconds, so 30 − 12 = 18. After
            // 45 s the value is −15, which is clamped to 0.
            remaining = max - Math.round(temp / 1000);
            Log.d(TAG, "gia tri thoi gian con lai " + max + "dfdf" + (max - Math.round(temp / 1000)));
            if (remaining <= 0) remaining = 0;
        }
        return remaining;
    }

    public static ArrayList<CuocHistoryModel> filterHistory(ArrayList<CuocHistoryModel> list) {
        if (list != null && list.size() > 0) {
            return list;
        }
        return list;
    }

    /**
     * Decompresses the response body as gzip and reads it as UTF-8, so the body must actually be
     * gzip-encoded. An IOException returns the fixed text "did not work" rather than null.
     */
    public static String bodyToString(final Response response) {
        String body;
        try {
            BufferedSource bufferedSource = Okio.buffer(new GzipSource((response.body().source())));

            body = bufferedSource.readUtf8();
        } catch (final IOException e) {
            e.printStackTrace();
            body = "did not work";

        }
        return body;
    }

    /**
     * True when createTimeBaoBan parses and is less than 10 s old. A time in the future gives a
     * negative difference and also counts.
     */
    public final static boolean checkHandlerBaoban(String createTimeBaoBan) {
        boolean result = false;
        if (createTimeBaoBan != null && !createTimeBaoBan.isEmpty()) {
            Date date = UtilView.StringToDate8(createTimeBaoBan);
            if (date != null) {
                long temp = differenceTwoDateMilli(date, Calendar.getInstance().getTime());
                if (temp < 10000) {
                    result = true;
                }
            }

        }
        return result;
    }

    /**
     * Returns the first location whose address equals the given one, or null. Every element must
     * have a non-null address.
     */
    public static it.mahd.taxidriver.model.Location getPositionListDiemTra(String address, List<it.mahd.taxidriver.model.Location> list) {
        if (list != null && list.size() > 0) {
            for (it.mahd.taxidriver.model.Location location : list) {
                if (location.getAddr().equals(address)) return location;
            }
        }
        return null;
    }

    /**
     * Keeps the order and length of listNew, but swaps in the entry from listOld that has the same
     * address, so the old objects and their state are reused. A null listOld returns listNew
     * itself, not a copy.
     */
    public static List<it.mahd.taxidriver.model.Location> mergeListDiemTra(List<it.mahd.taxidriver.model.Location> listNew, List<it.mahd.taxidriver.model.Location> listOld) {
        List<it.mahd.taxidriver.model.Location> list;
        if (listOld != null) {
            list = new ArrayList<>();
            for (it.mahd.taxidriver.model.Location location : listNew) {
                it.mahd.taxidriver.model.Location sameLocation = getPositionListDiemTra(location.getAddr(), listOld);
                if (sameLocation != null) {
                    list.add(sameLocation);
                } else list.add(location);
            }
        } else list = listNew;
        return list;
    }

    /**
     * False (filter out) for any message whose content contains the fixed wallet-change phrase.
     * The content must be non-null.
     */
    public static boolean filterThongBao(MessageImageModel messageImageModel) {
        return !messageImageModel.getContent().contains("Ví thanh toán thay đổi số");
    }


    /**
     * Sum of getMoney over the cards. The list must be non-null.
     */
    public static double totalMoneyCard(List<ResultSCCCardModel> list) {
        double total = 0;

        for (ResultSCCCardModel resultSCCCardModel : list) {
            total += resultSCCCardModel.getMoney();
        }
        return total;
    }

    /**
     * The first two characters of sotai when it is longer than two characters. A null value or one
     * of two or fewer characters gives the placeholder text.
     */
    public static String splitSoTaiToDonVi(String sotai) {
        String donvi = "Khong co don vi";
        if (sotai != null && sotai.length() > 2) {
            donvi = sotai.substring(0, 2);
        }
        return donvi;
    }

    /**
     * One Gson JSON string per card, each made through QRCodeCardModel.
     */
    public static List<String> toQRCodeString(List<ResultSCCCardModel> list) {
        List<String> resultList = new ArrayList<>();
        // Collections.sort reorders the caller's list in place, so the argument is changed as a
        // side effect.
        Collections.sort(list, new ResultSCCCardModel.ResultSCCCardComparator());

        for (ResultSCCCardModel resultSCCCardModel : list) {
            resultList.add(new Gson().toJson(new QRCodeCardModel(resultSCCCardModel)));
        }

        return resultList;
    }

    /**
     * Encodes the text as a 200×200 QR code bitmap. Any encoding failure is logged and null is
     * returned.
     */
    public static Bitmap TextToImageEncode(String Value) {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        Bitmap bitmap = null;
        try {
            BitMatrix bitMatrix = multiFormatWriter.encode(
                    Value,
                    BarcodeFormat.QR_CODE,
                    200, 200
            );
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
            Log.d(TAG, "phan tu " + bitmap.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * True if any entry's name equals name exactly. Every entry must have a non-null name.
     */
    public static boolean isExistSubFee(List<SubFeeServerModel> list, String name) {
        if (list != null && list.size() > 0) {
            for (SubFeeServerModel subFeeServerModel : list) {
                if (subFeeServerModel.getName().equals(name)) return true;
            }
        }
        return false;
    }

    /**
     * Accepts strings of at least 10 characters that fully match a mobile prefix followed by eight
     * digits, for example "09" plus eight digits. A shorter string is rejected before the regex
     * runs.
     */
    public static boolean validatePhoneNumber(String phone) {
        boolean result = false;
        if (phone.length() >= 10) {
            // The "+" after the prefix group lets prefixes repeat, so a string made of several
            // prefixes and then eight digits also matches.
            Pattern pattern = Pattern.compile("(09|03|07|08|05|01[2|6|8|9])+([0-9]{8})");
            Matcher matcher = pattern.matcher(phone);
            if (matcher.matches()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Opens the full-screen scanner for a result with payment type 2 and a custom transition. It
     * then checks the scanned card with the server and reports through callback on the request's
     * result thread.
     */
    public static void scanQRCard(final Activity activity, final DDApplication appfinal, final CallbackScanQRCard callback) {
        Intent slideactivity = new Intent(activity, FullScannerActivity.class);
        slideactivity.putExtra("TypeThanhToan", 2);
        Bundle bndlanimation = ActivityOptions.makeCustomAnimation(activity, R.anim.animation, R.anim.animation2).toBundle();
        activity.startActivityForResult(slideactivity, 0, bndlanimation);

        // The callback is a static field, so it is replaced on each call. Only the most recent
        // scanQRCard caller gets results. The QRCodeModel overload does nothing here.
        FullScannerActivity.callBack = new FullScannerActivity.CallBack() {
            @Override
            public void onResult(QRCodeModel rawResult) {
            }

            @Override
            public void onResult(final QRCodeCardModel rawResult) {
                if (rawResult != null) {
                    final QRCodeCardModel qrCodeCardModel = rawResult;
                    if (qrCodeCardModel != null) {
                        try {
                            // A card with id 0 or an empty code is rejected at once with
                            // callback.onResult(null), and no request is sent.
                            if (qrCodeCardModel.getId() != 0) {
                                if (!qrCodeCardModel.getCode().isEmpty()) {
                                    final Dialog dialogLoaing = UtilView.getDialogLoadingDot(activity);
                                    dialogLoaing.show();

                                    // The card JSON goes to the check URL with the session token
                                    // as a header. The request runs on the shared thread pool, and
                                    // the loading dialog is dismissed first thing in the listener.
                                    HttpParamsList header = new HttpParamsList()
                                            .put("token", appfinal.Token.getValue());
                                    new RequestServer(0
                                            , header
                                            , new Gson().toJson(qrCodeCardModel)
                                            , null
                                            , new RequestServer.ResultServerInterface() {
                                        public void OnResultListener(String result) {
                                            Log.d(TAG, "ket qua  UpdateTaxiMeterVer2 = " + result);
                                            if (dialogLoaing != null && dialogLoaing.isShowing())
                                                dialogLoaing.dismiss();
                                            if (result != null) {
                                                try {
                                                    String error = "";
                                                    ResultSCCCardModel resultSCCCardModel = new Gson().fromJson(result, ResultSCCCardModel.class);
                                                    // Only status 1 with a limit date that parses and
                                                    // hasn't passed and a positive balance produces a
                                                    // result. That result is first merged with the
                                                    // scanned card data through update.
                                                    if (resultSCCCardModel.getStatus() == 1) {
                                                        Date date = UtilView.StringToDate9(resultSCCCardModel.getLimit());
                                                        if (date != null) {
                                                            if (date.compareTo(Calendar.getInstance().getTime()) >= 0) {
                                                                if (resultSCCCardModel.getMoney() > 0) {
                                                                    resultSCCCardModel.update(qrCodeCardModel);
                                                                    callback.onResult(resultSCCCardModel);


                                                                } else {
                                                                    // An empty balance calls back with null and also
                                                                    // shows the error dialog below.
                                                                    callback.onResult(null);
                                                                    error = "SCC card đã hết tiền vui lòng quét thẻ khác ";

                                                                }
                                                            } else {
                                                                // An expired card only shows the dialog, and
                                                                // callback isn't called on this path. The same holds
                                                                // when the limit date doesn't parse, which shows
                                                                // nothing at all.
                                                                error = "SCC card đã hết hạn sử dụng vui lòng quét thẻ khác ";
                                                            }
                                                        }
                                                    } else {
                                                        // A status other than 1 shows the server's message
                                                        // and calls back with null.
                                                        UtilView.showDialogState(activity, false, resultSCCCardModel.getMessage());
                                                        callback.onResult(null);
                                                    }

                                                    if (!error.isEmpty()) {
                                                        UtilView.showDialogComfirmNotCancel(activity, "Thông báo", error, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        });
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else
                                                UtilView.showDialogState(activity, false, "Xảy ra lỗi trong quá trình kiểm tra thẻ, xin vui lòng thử lại");
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Url.checkqrcodeCard(activity));

                                } else {
                                    callback.onResult(null);
                                }
                            } else {
                                callback.onResult(null);
                            }
                        } catch (
                                Exception e)

                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
    }

    /**
     * Asks the configured map service for a driving route and passes the caller a ResultViaRoute
     * with distance, duration in minutes and route points. Both requests use a 20000 value passed
     * to RequestServer and deliver the result asynchronously.
     */
    public static void getDistanceAndDuration(AppConfig appConfig, LatLng sourse, LatLng destination, final CallbackResultDistance callbackResultDistance) {
        // Only "Google" and "VietBanDo" are handled. Any other name never calls the callback; for
        // those two it gets null when no route comes back.
        switch (appConfig.getMapAPIConfig().getName()) {
            case "Google":
                // Both endpoints are given as lat,lng pairs, units are metric and the mode is
                // driving. The API key comes from the app config.
                String url = "https://maps.googleapis.com/maps/api/directions/json?"
                        + "origin=" + sourse.latitude + "," + sourse.longitude + "&destination=" + destination.latitude + "," + destination.longitude
                        + "&sensor=false&units=metric&mode=driving"
                        + "&key=" + appConfig.getMapAPIConfig().getApiKey();
                new RequestServer(0, null, null, null, 20000, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        ResultViaRoute resultViaRoute = null;
                        if (result != null) {
                            //parse duration into seconds
                            float totalDistance = 0;
                            float totalDuration = 0;
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray array = jsonObject.getJSONArray("routes");
                                // If there is no route, getJSONObject(0) throws. The exception is
                                // caught and the callback gets null.
                                JSONObject routes = array.getJSONObject(0);
                                JSONArray legs = routes.getJSONArray("legs");
                                // Adds the distance and duration values of every step across all
                                // legs of the first route.
                                for (int i = 0; i < legs.length(); i++) {
                                    JSONArray steps = ((JSONObject) legs.get(i)).getJSONArray("steps");
                                    for (int n = 0; n < steps.length(); n++) {
                                        JSONObject distance = ((JSONObject) steps.get(n)).getJSONObject("distance");
                                        totalDistance += distance.getInt("value");
                                        JSONObject duration = ((JSONObject) steps.get(n)).getJSONObject("duration");
                                        totalDuration += duration.getInt("value");
                                    }
                                }
                                // Float division gives minutes, at least 1. For example 125 s
                                // gives 2.08, which rounds to 2, and 20 s gives 0.33, which is
                                // raised to 1.
                                float duration_min = totalDuration / 60;
                                if (duration_min <= 0) duration_min = 1;
                                //get list location
                                List<LatLng> list = Util.getPointFromStringGoogle(result);
                                resultViaRoute = new ResultViaRoute(Math.round(totalDistance), Math.round(duration_min), list);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (callbackResultDistance != null) {
                            callbackResultDistance.onResult(resultViaRoute);
                        }
                    }
                }).execute(url);
                break;
            case "VietBanDo":
                // The register key goes in a header and the body is a JSON ViaRouteRequest holding
                // the source and the destination as two points.
                HttpParamsList header = new HttpParamsList()
                        .put("RegisterKey", appConfig.getMapAPIConfig().getApiKey());
                header.put("Content-Type", "application/json");
                String urlVBD = "http://developers.vietbando.com/V2/service/PartnerPortalService.svc/rest/ViaRoute";
                List<PointVBD> points = new ArrayList<>();
                points.add(new PointVBD(sourse));
                points.add(new PointVBD(destination));
                ViaRouteRequest viaRouteRequest = new ViaRouteRequest(
                        0,
                        true,
                        true,
                        true,
                        false,
                        points,
                        1,
                        false,
                        3
                );
                new RequestServer(0, header, new Gson().toJson(viaRouteRequest), null, 20000, new RequestServer.ResultServerInterface() {
                    @Override
                    public void OnResultListener(String result) {
                        ResultViaRoute resultViaRoute = null;
                        if (result != null) {
                            SingleViaRouteResult singleViaRouteResult = new Gson().fromJson(result, SingleViaRouteResult.class);
                            if (singleViaRouteResult.getIsSuccess()) {
                                if (singleViaRouteResult.getValue() != null) {
                                    if (singleViaRouteResult.getValue().getRoutes() != null) {
                                        if (singleViaRouteResult.getValue().getRoutes().size() > 0) {
                                            RouteVBD routeVBD = singleViaRouteResult.getValue().getRoutes().get(0);
                                            //get point step location
                                            List<LatLng> list = Util.geometryToCoordinates(routeVBD.getGeometry());
                                            // Distance and duration are read from index 1 of the
                                            // via lists of the first route, and the points come
                                            // from decoding its geometry string.
                                            resultViaRoute = new ResultViaRoute(Math.round(routeVBD.getViaDistances().get(1)), Math.round(routeVBD.getViaDurations().get(1)), list);
                                        }
                                    }
                                }
                            }
                        }
                        if (callbackResultDistance != null) {
                            callbackResultDistance.onResult(resultViaRoute);
                        }
                    }
                }).execute(urlVBD);
                break;
        }
    }


    /**
     * Flattens all routes, legs and steps of a Directions JSON into one point list. Each step adds
     * its start, then its decoded polyline, then its end. Any parse error stops and returns the
     * points gathered so far.
     */
    public static List<LatLng> getPointFromStringGoogle(String value) {
        List<LatLng> pointToDraw = new ArrayList<LatLng>();
        JSONArray jRoutes;
        JSONArray jLegs;
        JSONArray jSteps;
        try {
            JSONObject jsonObject = new JSONObject(value);

            jRoutes = jsonObject.getJSONArray("routes");
            /** Traversing all routes */

            for (int i = 0; i < jRoutes.length(); i++) {

                jLegs = ((JSONObject) jRoutes.get(i)).getJSONArray("legs");
                /** Traversing all legs */
                for (int j = 0; j < jLegs.length(); j++) {

                    jSteps = ((JSONObject) jLegs.get(j)).getJSONArray("steps");
                    /** Traversing all steps */
                    for (int k = 0; k < jSteps.length(); k++) {
                        String polyline = "";

                        JSONObject locationNode = ((JSONObject) jSteps.get(k)).getJSONObject("start_location");
                        double lat = locationNode.getDouble("lat");
                        double lng = locationNode.getDouble("lng");
                        LatLng startPosition = new LatLng(lat, lng);
                        pointToDraw.add(startPosition);

                        // decodePoly throws on a truncated polyline, and the catch below absorbs
                        // that, so the list may end partway through a step.
                        polyline = (String) ((JSONObject) ((JSONObject) jSteps.get(k)).get("polyline")).get("points");
                        for (LatLng point : decodePoly(polyline)) {
                            pointToDraw.add(point);
                        }

                        locationNode = ((JSONObject) jSteps.get(k)).getJSONObject("end_location");
                        lat = locationNode.getDouble("lat");
                        lng = locationNode.getDouble("lng");
                        LatLng endPosition = new LatLng(lat, lng);
                        pointToDraw.add(endPosition);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pointToDraw;
    }

    /**
     * Gets the checked card, or null when scanQRCard rejects the card or the server reports
     * failure or an empty balance.
     */
    public static interface CallbackScanQRCard {
        public void onResult(ResultSCCCardModel result);
    }

    /**
     * Gets null when the request or the parsing fails or no route was returned.
     */
    public static interface CallbackResultDistance {
        public void onResult(ResultViaRoute result);
    }


    /**
     * Wraps each prediction in an ItemStruct, keeping the order. The list must be non-null.
     */
    public static ArrayList<ItemStruct> convertToItemStruct(ArrayList<AutocompletePrediction> list) {
        ArrayList<ItemStruct> items = new ArrayList<>();
        for (AutocompletePrediction autocompletePrediction : list) {
            items.add(new ItemStruct(autocompletePrediction));
        }
        return items;
    }

    /**
     * Same as convertToItemStruct, but for plain address strings.
     */
    public static ArrayList<ItemStruct> convertAddressToItemStruct(List<String> addresses) {
        ArrayList<ItemStruct> items = new ArrayList<>();
        for (String address : addresses) {
            items.add(new ItemStruct(address));
        }
        return items;
    }

    /**
     * polyline codes
     *
     * @param encodedPoints
     * @return
     */
    public static List<LatLng> geometryToCoordinates(String encodedPoints) {

        // load array of coordinates
        List<LatLng> coords = new ArrayList<>();

        // break out if invalid input
        if (encodedPoints == null || encodedPoints.isEmpty())
            return coords;

        // Set the precision based on the Viabando coordinate precision
        double COORDINATE_PRECISION = 1e6;

        // Prime the conversion loop
        int index = 0;
        // Running totals in millionths of a degree. Each decoded value is a delta added to them,
        // so every point depends on all the points before it.
        double currentLat = 0;
        double currentLng = 0;
        int length = encodedPoints.length();

        // Decode the current coordinates.  Keep looping as long as we consume
        // all the characters in the encoded points.  If not enough characters are
        // left in the encoded points to finish, an error occured.
        while (index < length) {

            // Decode one point.  Start with latitude, then longitude...
            int accumulatedResult = 0;
            int shifter = 0;
            while (true) {

                // Verify enough bits remain in the encoded points
                if (index >= length) {
                    // Running out of characters mid-number returns only the complete points so
                    // far, without throwing.
                    return coords;
                }

                // Compute the next five bit chunk, then shift it over to its place
                int next5bits = encodedPoints.codePointAt(index++) - 63;  // Subtract 63 for smaller character values
                accumulatedResult |= (next5bits & 31) << shifter;

                // Continue until the next chunk is less than 32
                if (next5bits >= 32) {
                    shifter += 5;  // When adding chunk, shift the next one over by 5
                } else {
                    break;  // This was the last chunk, so move on to longitude
                }
            }

            // Compute the latitude by offsetting it from its current latitude value
            currentLat += (accumulatedResult & 1) == 1 ? ~(accumulatedResult >> 1) : accumulatedResult >> 1;

            // Do the same thing for longitude
            accumulatedResult = 0;
            shifter = 0;
            while (true) {
                if (index >= length) {
                    return coords;
                }
                int next5bits = encodedPoints.codePointAt(index++) - 63;
                accumulatedResult |= (next5bits & 31) << shifter;
                if (next5bits >= 32) {
                    shifter += 5;
                } else {
                    break;
                }
            }
            currentLng += (accumulatedResult & 1) == 1 ? ~(accumulatedResult >> 1) : accumulatedResult >> 1;

            // Add the new coordinate to the list
            coords.add(new LatLng(
                    currentLat / COORDINATE_PRECISION,
                    currentLng / COORDINATE_PRECISION));

        }

        // Example: "AA" decodes to one point. 'A' is 65, 65 − 63 = 2, and the zigzag decode turns
        // 2 into +1 for each of lat and lng, giving (0.000001, 0.000001). '@' (1) would give −1.
        return coords;
    }

    /**
     * Decodes a Google encoded polyline into a list of points.
     */
    public static List<LatLng> decodePoly(String poly) {
        // Same chunk and zigzag scheme as geometryToCoordinates, but at 1e5 precision and with no
        // end-of-input check. A truncated string makes charAt throw
        // StringIndexOutOfBoundsException.
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new LinkedList<LatLng>();
        int lat = 0;
        int lng = 0;

        while (index < len) {
            int shift = 0;
            int b;
            int result = 0;
            do {
                // Each character minus 63 carries 5 data bits. A value of 0x20 or more means
                // another chunk follows, and the shift grows by 5 for each chunk.
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zigzag decoding: an odd result is a negative delta (~(result >> 1)) and an even one
            // a positive delta (result >> 1).
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;


            // Example: "AA" gives deltas of +1 each, so the point is (0.00001, 0.00001), ten times
            // coarser than geometryToCoordinates for the same input.
            decoded.add(new LatLng(lat / 100000d, lng / 100000d));
        }
        return decoded;
    }

    /**
     * Scales by display density and adds 0.5 so that a later int cast rounds to nearest. For
     * example 10 dp at density 2.0 gives 20.5, which casts to 20.
     */
    public static float dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, and adds no rounding offset,
     * unlike dp2px.
     */
    public static float sp2px(Context context, float sp) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return sp * scale;
    }

}
