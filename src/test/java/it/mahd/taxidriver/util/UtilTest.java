/*
 * Unit tests for Util's static helpers under Robolectric. They cover meter time strings, trip
 * durations, distance, bearing and offsets, route tariff rows and totals, filtering by car model
 * and seats, and discounts. They also cover MD5 checksums, polyline decoding, card totals and QR
 * texts, phone validation, merging drop-off lists, backup file I/O, the registration SMS, APK
 * install intents, and version and connectivity. Fixtures are written as single-quoted JSON and
 * parsed by Gson through json(), and files go into a TemporaryFolder that is new for each test.
 */
package it.mahd.taxidriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.SmsManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import it.mahd.taxidriver.history.CuocHistoryModel;
import it.mahd.taxidriver.model.BangGiaTuyen;
import it.mahd.taxidriver.model.CuocModel;
import it.mahd.taxidriver.model.Location;
import it.mahd.taxidriver.model.ResultSCCCardModel;
import it.mahd.taxidriver.model.ThongTinKhachHang;
import it.mahd.taxidriver.model.UpdatePrice;
import it.mahd.taxidriver.network.ConditionModel;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Gson gson = new Gson();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private <T> T json(String text, Type type) {
        // Every single quote becomes a double quote before parsing, so fixture text cannot hold a
        // literal apostrophe.
        return gson.fromJson(text.replace('\'', '"'), type);
    }

    private File file(String name, String text) throws Exception {
        // newFile fails if the name already exists in the folder, so each name is used once per
        // test.
        File file = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void deviceTimesAreReadAndCompared() {
        // ssmmhhddMMyy from the meter
        assertEquals("03/25/2024 12:30:45", Util.parseTime("453012250324"));
        // parseTime gives MM/dd/yyyy and parseTime1 gives dd/MM/yyyy from the same digits: 45 s,
        // 30 min, 12 h, day 25, month 03, year 24.
        assertEquals("25/03/2024 12:30:45", Util.parseTime1("453012250324"));
        // Ten digits or null give the epoch text rather than an exception.
        assertEquals("01/01/1970 00:00:00", Util.parseTime("4530122503"));
        assertEquals("01/01/1970 00:00:00", Util.parseTime1(null));
        // Server time against the meter's, as parseTime gives them (24-hour: 12:30 is after 11:00)
        assertTrue(Util.CompareTime(Util.parseTime("003012250324"), Util.parseTime("000011250324")));
        assertFalse(Util.CompareTime(Util.parseTime("000011250324"), Util.parseTime("003012250324")));
        // Equal times count as true. An empty first value with a null second is true, while an
        // empty value against a real time is false.
        assertTrue(Util.CompareTime("03/25/2024 18:00:00", "03/25/2024 18:00:00"));
        assertTrue(Util.CompareTime("", null));
        assertFalse(Util.CompareTime("", "03/25/2024 18:00:00"));
    }

    @Test
    public void tripTimes() {
        // 20/05 10:00:00 to 21/05 11:01:01 is one day plus 3661 s, shown as a day count then
        // hh:mm:ss; in seconds that is 86400 + 3661 = 90061.
        assertEquals("1 ngày 01:01:01", Util.timeTrip("20/05/2019 10:00:00", "21/05/2019 11:01:01"));
        assertEquals("00:10:00", Util.timeTrip("20/05/2019 10:00:00", "20/05/2019 10:10:00"));
        assertEquals(90061, Util.timeTripinSecond("20/05/2019 10:00:00", "21/05/2019 11:01:01"));
        // An unparseable start gives an empty string, and an unparseable end gives 0 seconds.
        assertEquals("", Util.timeTrip("20/05/2019", "20/05/2019 10:10:00"));
        assertEquals(0, Util.timeTripinSecond("20/05/2019 10:00:00", "10:10"));
    }

    @Test
    public void distanceBearingAndOffsets() {
        LatLng center = new LatLng(21.0285, 105.8048);
        // computeOffset works on a sphere, the distance on the WGS84 ellipsoid: 0.2 % apart here
        LatLng east = Util.computeOffset(center, 1000, 90);
        // The 3 m tolerance covers the 0.2 % model gap, about 2 m on 1000 m.
        assertEquals(1000, Util.getDistance(center.latitude, center.longitude, east.latitude, east.longitude), 3);
        assertEquals(1000, Util.getDistanceTo(center.latitude, center.longitude, east.latitude, east.longitude), 3);
        assertEquals(90, Util.getBearing(center.latitude, center.longitude, east.latitude, east.longitude), 0.5);
        // 10 m or less apart: no bearing
        LatLng near = Util.computeOffset(center, 8, 0);
        // 8 m north is inside the 10 m limit.
        assertNull(Util.getBearing(center.latitude, center.longitude, near.latitude, near.longitude));

        // Each corner lies 1000 m off along both axes, so it is 1000·√2 ≈ 1414.2 m away, at
        // bearing -135 for southwest and 45 for northeast.
        LatLngBounds bounds = Util.toBounds(center, 1000);
        assertEquals(1414.2, Util.getDistance(center.latitude, center.longitude, bounds.southwest.latitude, bounds.southwest.longitude), 4);
        assertEquals(-135, Util.getBearing(center.latitude, center.longitude, bounds.southwest.latitude, bounds.southwest.longitude), 0.5);
        assertEquals(45, Util.getBearing(center.latitude, center.longitude, bounds.northeast.latitude, bounds.northeast.longitude), 0.5);
    }

    /**
     * Flat 300,000 for up to 25 km, given as 25000 m, plus 10,000 per extra km and 50,000 per
     * extra hour, with 90 minutes included.
     */
    private final String tariff = "{'loaiXe':'Vios','soGhe':4,'tien1Chieu':300000,'kmKhongChe':25000,'tienQuaKm':10000,"
            + "'tienQuaThoiGian':50000,'thoiGianKhongChe1Chieu':90}";

    @Test
    public void routeFareRowsAndTotal() {
        BangGiaTuyen bgt = json(tariff, BangGiaTuyen.class);
        // The rows come in the order price, per-km extra, included km, per-hour extra, included
        // time. Money is shown with thousands commas, and 90 minutes shows as 01:30.
        assertEquals(json("[{'type':0,'title':'Giá tiền','value':'300,000 VND'},"
                        + "{'type':0,'title':'Tiền vượt/km','value':'10,000 VND/Km'},"
                        + "{'type':0,'title':'Km khống chế','value':'25 Km'},"
                        + "{'type':0,'title':'Tiền vượt/h','value':'50,000 VND/h'},"
                        + "{'type':0,'title':'Giờ khống chế','value':'01:30'}]", JsonArray.class),
                gson.toJsonTree(Util.getItemBangGiaTuyen(bgt)));
        assertTrue(Util.getItemBangGiaTuyen(null).isEmpty());
        // 5 km over the included 25 km
        assertEquals(350000, Util.getTotalMoneyFromBGT(30, bgt), 0);
        assertEquals(300000, Util.getTotalMoneyFromBGT(20, bgt), 0);
        assertEquals(0, Util.getTotalMoneyFromBGT(30, null), 0);
    }

    @Test
    public void tariffsAndBandsAreFilteredByModelAndSeats() {
        ArrayList<BangGiaTuyen> tariffs = json("[" + tariff + ",{'loaiXe':'vios','soGhe':7},{'loaiXe':'Innova','soGhe':4},"
                + "{'loaiXe':'VIOS','soGhe':0},{'soGhe':7}]", new TypeToken<ArrayList<BangGiaTuyen>>() {}.getType());
        // Expected to keep the Vios row with 4 seats, the VIOS row with 0 seats and the row with
        // no model at all; the 7-seat vios row and Innova are dropped.
        List<BangGiaTuyen> kept = Util.filterBanggiaTuyen(tariffs, "Vios_G", 4);
        assertEquals(Arrays.asList(tariffs.get(0), tariffs.get(3), tariffs.get(4)), kept);
        // An empty model name keeps nothing.
        assertTrue(Util.filterBanggiaTuyen(tariffs, "", 4).isEmpty());

        ThongTinKhachHang info = json("{'condition':[{'model':'Vios','seats':7},{'model':'null','seats':7},{'model':'vios G','seats':0}]}",
                ThongTinKhachHang.class);
        List<ConditionModel> bands = Util.filterConditionModel(info.getCondition(), "Vios_G", 4);
        // Expected to keep the literal 'null' model with 7 seats and 'vios G' with 0 seats, while
        // 'Vios' with 7 seats is dropped.
        assertEquals(Arrays.asList(info.getCondition().get(1), info.getCondition().get(2)), bands);
        assertTrue(Util.filterConditionModel(info.getCondition(), null, 4).isEmpty());
    }

    @Test
    public void discountFromTheBandOfTheFeeOrTheSellOffAmount() {
        ThongTinKhachHang percent = json("{'isselloff':true,'ispercent':true,'moneyselloff':5,'condition':["
                + "{'min':0,'max':100000,'value':5,'model':'Vios','seats':4},"
                + "{'min':100001,'max':500000,'value':10,'model':'Vios','seats':0}]}", ThongTinKhachHang.class);
        // 200000 falls in the 100001–500000 band, whose 0 seats match 4, and 10 % of it gives
        // 20000; 100000 falls in the 0–100000 band at 5 %, giving 5000.
        assertEquals(20000, Util.getDiscount(percent, 200000, "Vios_G", 4), 0);
        assertEquals(5000, Util.getDiscount(percent, 100000, "Vios_G", 4), 0);
        // No band for this fee
        assertEquals(0, Util.getDiscount(percent, 600000, "Vios_G", 4), 0);
        // No band for this car: the sell-off amount, here a percentage
        assertEquals(10000, Util.getDiscount(percent, 200000, "Kia_M", 4), 0);

        ThongTinKhachHang amount = json("{'isselloff':true,'moneyselloff':15000,'condition':[]}", ThongTinKhachHang.class);
        // Without ispercent the sell-off is a flat 15000. A negative amount gives 0, and isselloff
        // false gives 0 whatever the amount.
        assertEquals(15000, Util.getDiscount(amount, 200000, "Vios_G", 4), 0);
        ThongTinKhachHang negative = json("{'isselloff':true,'moneyselloff':-15000,'condition':[]}", ThongTinKhachHang.class);
        assertEquals(0, Util.getDiscount(negative, 200000, "Vios_G", 4), 0);
        ThongTinKhachHang none = json("{'isselloff':false,'moneyselloff':15000,'condition':[]}", ThongTinKhachHang.class);
        assertEquals(0, Util.getDiscount(none, 200000, "Vios_G", 4), 0);
    }

    @Test
    public void priceForTheCarFromTheServerList() {
        UpdatePrice prices = json("{'prices':[{'modelName':'','sheat':4,'money':1},{'modelName':'Vios4','sheat':4,'money':250000},"
                + "{'modelName':'Innova7','sheat':7,'money':400000}]}", UpdatePrice.class);
        // Vios_G with 4 seats takes the Vios4 entry; the empty-name entry with money 1 is picked
        // for neither car.
        assertEquals(250000, Util.getPricefromServer(prices, "Vios_G", 4), 0);
        // The model is listed, not for this seat count
        assertNull(Util.getPricefromServer(prices, "Vios_G", 7));
        // A model the list does not name gives 0, unlike the null for a listed model with the
        // wrong seat count.
        assertEquals(0, Util.getPricefromServer(prices, "Kia_M", 4), 0);
    }

    @Test
    public void md5OfATextAndOfAFileAndTheChecksumToCompareItWith() throws Exception {
        // Bytes below 0x10 lose their leading zero (md5 does not pad)
        assertEquals("90150983cd24fb0d6963f7d28e17f72", Util.md5("abc"));
        String fileMd5 = Util.fileToMD5(file("update.apk", "abc").getPath());
        // fileToMD5 returns the full 32 uppercase hex digits wrapped in double quotes.
        assertEquals("\"900150983CD24FB0D6963F7D28E17F72\"", fileMd5);
        // A missing file gives null.
        assertNull(Util.fileToMD5(new File(folder.getRoot(), "missing").getPath()));
        File checksums = file("md5.txt", "TaxiDriver_1.0|0000\nOther|1111\nTaxiDriver_1.1|900150983CD24FB0D6963F7D28E17F72\nEnd|2222\n");
        // The checksum file holds name|hash lines; with an empty first argument the result is the
        // TaxiDriver_1.1 hash, quoted like fileToMD5's result.
        assertEquals(fileMd5, Util.getMD5("", checksums));
        // A missing checksum file gives an empty string, not null.
        assertEquals("", Util.getMD5("", new File(folder.getRoot(), "missing")));
    }

    @Test
    public void polylinesAreDecoded() {
        // Google's example polyline, 5 decimals
        List<LatLng> google = Arrays.asList(new LatLng(38.5, -120.2), new LatLng(40.7, -120.95), new LatLng(43.252, -126.453));
        assertEquals(google, Util.decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@"));
        // An empty string gives an empty list.
        assertTrue(Util.decodePoly("").isEmpty());
        // VietBanDo: the same text at 6 decimals; a cut value ends the list
        assertEquals(Arrays.asList(new LatLng(3.85, -12.02), new LatLng(4.07, -12.095)), Util.geometryToCoordinates("_p~iF~ps|U_ulLnnqC_mq"));
        // null gives an empty list.
        assertTrue(Util.geometryToCoordinates(null).isEmpty());
        // A Google directions reply: each step's start, polyline and end
        String directions = "{'routes':[{'legs':[{'steps':[{'start_location':{'lat':38.4,'lng':-120.1},"
                + "'polyline':{'points':'_p~iF~ps|U_ulLnnqC_mqNvxq`@'},'end_location':{'lat':43.3,'lng':-126.5}}]}]}]}";
        List<LatLng> points = new ArrayList<>();
        points.add(new LatLng(38.4, -120.1));
        points.addAll(google);
        points.add(new LatLng(43.3, -126.5));
        // Expected order: each step's start, then its decoded polyline points, then its end.
        assertEquals(points, Util.getPointFromStringGoogle(directions.replace('\'', '"')));
        // A reply with no routes gives an empty list.
        assertTrue(Util.getPointFromStringGoogle("{\"status\":\"ZERO_RESULTS\"}").isEmpty());
    }

    @Test
    public void cardTotalsAndTheirQrTextsSmallestBalanceFirst() {
        List<ResultSCCCardModel> cards = json("[{'id':1,'code':'A','money':90000},{'id':2,'code':'B','money':10000.5}]",
                new TypeToken<List<ResultSCCCardModel>>() {}.getType());
        ResultSCCCardModel big = cards.get(0);
        // 90000 + 10000.5 = 100000.5, and an empty list sums to 0.
        assertEquals(100000.5, Util.totalMoneyCard(cards), 0);
        assertEquals(0, Util.totalMoneyCard(new ArrayList<ResultSCCCardModel>()), 0);
        // The QR texts hold only id and code, ordered by balance ascending, so card 2 with 10000.5
        // comes first.
        assertEquals(Arrays.asList("{\"id\":2,\"code\":\"B\"}", "{\"id\":1,\"code\":\"A\"}"), Util.toQRCodeString(cards));
        // The list passed in is itself reordered: the 90000 card moves to index 1.
        assertSame(big, cards.get(1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrImageReadsBackAsItsText() throws Exception {
        // NATIVE graphics mode gives real pixel data, so zxing can decode the 200×200 bitmap back
        // to its text.
        Bitmap image = Util.TextToImageEncode("{\"id\":2,\"code\":\"B\"}");
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
        int[] pixels = new int[200 * 200];
        image.getPixels(pixels, 0, 200, 0, 0, 200, 200);
        // RGBLuminanceSource reads the ARGB ints row by row with a stride of 200.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(200, 200, pixels)));
        assertEquals("{\"id\":2,\"code\":\"B\"}", new QRCodeReader().decode(bitmap).getText());
    }

    @Test
    public void phoneNumbers() {
        // Ten digits starting 09 and eleven starting 016 pass; the 04 and 011 prefixes and the
        // wrong lengths fail.
        assertTrue(Util.validatePhoneNumber("0912345678"));
        assertTrue(Util.validatePhoneNumber("01612345678"));
        assertFalse(Util.validatePhoneNumber("0412345678"));
        assertFalse(Util.validatePhoneNumber("0112345678"));
        assertFalse(Util.validatePhoneNumber("091234567"));
        assertFalse(Util.validatePhoneNumber("09123456789"));
    }

    private static Location point(String addr, double lat) {
        Location location = new Location();
        location.setAddr(addr);
        location.setLat(lat);
        return location;
    }

    @Test
    public void dropOffListKeepsTheNewOrderAndTheOldEntries() {
        Location a = point("A", 1), b = point("B", 2), c = point("C", 3), oldB = point("B", 20), oldD = point("D", 4);
        // b and oldB share the address B. The result keeps the new order A, B, C, takes the old
        // entry for B (lat 20) and drops D, which only the old list had.
        assertEquals(Arrays.asList(a, oldB, c), Util.mergeListDiemTra(Arrays.asList(a, b, c), Arrays.asList(oldD, oldB)));
        List<Location> fresh = Arrays.asList(a, b);
        // With a null old list the same list instance comes back.
        assertSame(fresh, Util.mergeListDiemTra(fresh, null));
    }

    @Test
    public void historyAndTripFilters() {
        ArrayList<CuocModel> trips = json("[{'stt':1},{'stt':0},{'stt':2}]", new TypeToken<ArrayList<CuocModel>>() {}.getType());
        // The trip with stt 0 is dropped; stt 1 and 2 are kept in order.
        assertEquals(Arrays.asList(trips.get(0), trips.get(2)), Util.filterCuocTrongCa(trips));
        assertTrue(Util.filterCuocTrongCa(null).isEmpty());
        ArrayList<CuocHistoryModel> history = new ArrayList<>(Arrays.asList(new CuocHistoryModel(), new CuocHistoryModel()));
        assertEquals(history, Util.filterHistory(history));
    }

    @Test
    public void textFileIsWrittenAndReadBack() throws Exception {
        // On a device the working folder is the root and sdcard/TaxiAdsun exists.
        File sdcard = new File("sdcard");
        // Fails early if a sdcard folder already exists in the working folder, so the cleanup
        // never deletes files it did not create.
        assertFalse(sdcard.exists());
        try {
            assertTrue(new File(sdcard, "TaxiAdsun").mkdirs());
            // Without WRITE_EXTERNAL_STORAGE the write returns false.
            assertFalse(Util.writeTxt(app, "x", "backup"));
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            assertTrue(Util.writeTxt(app, "first", "backup"));
            // The second write replaces the first, so only {"id":7} is read back, from
            // TaxiAdsun/backup.bak.
            assertTrue(Util.writeTxt(app, "{\"id\":7}", "backup"));
            assertTrue(new File(sdcard, "TaxiAdsun/backup.bak").exists());
            // Without READ_EXTERNAL_STORAGE the read returns an empty string; with it, the content
            // followed by a line separator.
            assertEquals("", Util.ReadFile(app, "backup"));
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            assertEquals("{\"id\":7}" + System.lineSeparator(), Util.ReadFile(app, "backup"));
            assertEquals("", Util.ReadFile(app, "other"));
        } finally {
            // Runs even when an assertion fails, deleting the files, then TaxiAdsun, then sdcard,
            // since a folder must be empty before it can be deleted.
            for (File f : new File(sdcard, "TaxiAdsun").listFiles()) {
                f.delete();
            }
            new File(sdcard, "TaxiAdsun").delete();
            sdcard.delete();
        }
    }

    @Test
    public void registrationSmsAndApkInstall() throws Exception {
        Util.sendSMS("S12", "35123", "FD05", "1");
        assertEquals(Util.NUMBER_PHONE, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The four arguments are joined as C-ID=first;second;third;Ser=fourth and sent to
        // Util.NUMBER_PHONE.
        assertEquals("C-ID=S12;35123;FD05;Ser=1", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());

        File apk = file("update.apk", "PK");
        assertTrue(Util.install(app, apk.getPath()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("file://" + apk.getPath()), intent.getData());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from an application context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // An empty file returns false and starts nothing.
        assertFalse(Util.install(app, file("empty.apk", "").getPath()));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void versionAndNetworkState() {
        // Both values come from the app's package info: version name 1.0 and version code 1 here.
        assertEquals("1.0", Util.getCurrentVersionApp(app));
        assertEquals(1, Util.getCurrentVersionCode(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(Util.isConnected(app));
        // A null active network counts as not connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Util.isConnected(app));
    }
}
