/*
 * Ends trips on the trip screen and takes their fare through TripFixture under Robolectric. carry
 * sets up a trip on the fleet server (dispatch, accept, pick up) and moves the car a given number
 * of metres north with a simulated GPS fix, so the meter has a distance. The tests then press the
 * end button and drive the meter confirm, the fare summary, the payment sheet and the online
 * payment dialogs. They find the open dialogs by a view each one holds and check the end screen by
 * building KetThucCuocActivity from the intent the trip screen started. KDV units slide to end
 * instead and may have the fare recalculated from the route driven.
 */
package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.TripFixture;
import it.mahd.taxidriver.model.QRCodeModel;
import it.mahd.taxidriver.model.ThongTinDongHo;
import it.mahd.taxidriver.util.UtilView;

/** Ending a trip on the trip screen and taking its fare, from the app's start against the fleet stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookPaymentTest {
    /**
     * A new fixture for each test, since JUnit makes a fresh instance per test method.
     */
    private final TripFixture trip = new TripFixture();

    @After
    public void tearDown() throws Exception {
        trip.stop();
    }

    // Carrying a customer (Hồ Gươm to Nội Bài) picked up where the car was, after driving some metres north.
    private int carry(String promotion, int route, double north) throws Exception {
        // The car starts at the pickup point, so the driven distance comes only from the fix
        // below.
        trip.app.Lat.setValue("21.0288");
        trip.app.Long.setValue("105.8525");
        trip.synced(1);
        int order = trip.dispatch(promotion, route);
        trip.accept();
        trip.pickUp();
        // Metres are turned into degrees of latitude at 111195 metres per degree: 2400 m gives
        // 21.0288 + 0.021584.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(21.0288 + north / 111195);
        fix.setLongitude(105.8525);
        shadowOf((LocationManager) trip.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits until the app's synced position has the fix's exact latitude, so the meter has
        // counted the move.
        TripFixture.await(() -> trip.app.getRootTaxiModel().getThongTinDinhVi().getLat() == fix.getLatitude());
        return order;
    }

    private static Dialog showing(int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest dialog back and returns the first one still showing that holds
        // the view, or null if none does.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void end() {
        trip.view(R.id.btn_state_chokhach_ketthuc).performClick();
        TripFixture.idle();
    }

    // The fare and distance on the end-of-trip screen the trip screen opened, or null.
    private String endScreen() {
        // getNextStartedActivity removes the intent it returns, so each end screen is read once
        // and a later call sees only newer starts.
        TripFixture.idle();
        Intent intent = shadowOf(trip.main).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // Builds and sets up the end screen from that intent and reads its fare and distance
        // joined by " / ".
        KetThucCuocActivity end = Robolectric.buildActivity(KetThucCuocActivity.class, intent).setup().get();
        return ((TextView) end.findViewById(R.id.txt_money_final)).getText() + " / "
                + ((TextView) end.findViewById(R.id.txt_distance_final)).getText();
    }

    @Test
    public void theEndButtonAsksToConfirmTheMeterMoneyOverTheFareSummaryAndTheEndScreenShowsWhatWasConfirmed() throws Exception {
        trip.start();
        carry(null, 0, 2400);
        end();
        // The meter confirm is told apart from the other dialogs by its unit label.
        Dialog confirm = showing(R.id.txtDonVi);
        ThongTinDongHo meter = trip.app.getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo();
        assertEquals(UtilView.getFormatNumble().format(meter.getMoney()), text(confirm, R.id.txt_money_detail));
        // Under it the fare summary: the km driven, and the fare to pay.
        Dialog summary = showing(R.id.txt_subtitle1_detail);
        // 2400 metres shows as 2.4 km.
        assertEquals("2.4", text(summary, R.id.txt_money_meter));
        // The trip's start, kept from the meter's first reading: the pick-up place and time.
        assertEquals("Hồ Gươm", text(summary, R.id.txt_start_address));
        assertEquals(UtilView.StringDateToTring(meter.getStartTime()), text(summary, R.id.txt_start_time));
        assertEquals(text(confirm, R.id.txt_money_detail), text(summary, R.id.txt_money_detail));
        // An empty amount is refused: nothing is stored and no end screen opens.
        ((EditText) confirm.findViewById(R.id.txt_money_detail)).setText("");
        confirm.findViewById(R.id.btn_confirm_pay_online).performClick();
        // With an empty amount nothing is started, so endScreen finds no intent.
        assertNull(endScreen());
        end();
        confirm = showing(R.id.txtDonVi);
        ((EditText) confirm.findViewById(R.id.txt_money_detail)).setText("85000");
        confirm.findViewById(R.id.btn_confirm_pay_online).performClick();
        // The typed 85000 shows on the end screen with the driven 2.4 km.
        assertEquals("85,000 VND / 2.4 Km", endScreen());
        // The server keeps the trip (state 6) until it is over, so the summary stays for the payment.
        Object synced = trip.app.getRootTaxiModel();
        TripFixture.await(() -> trip.app.getRootTaxiModel() != synced);
        assertEquals(6, trip.app.getRootTaxiModel().getState());
        assertTrue(summary.isShowing());
        // Without the meter's reading there is nothing to confirm.
        trip.server.setMeterLost(TripFixture.DRIVER, true);
        TripFixture.await(() -> trip.app.getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo() == null);
        end();
        assertNull(showing(R.id.txtDonVi));
    }

    // A KDV unit carrying the customer, the car 35 km north of the pick-up, slides to end the trip;
    // the map service is asked with the key given.
    private void kdvSlidesToEnd(boolean answering, String mapKey) throws Exception {
        // Set before start so the app starts as a KDV unit with the login given.
        trip.app.IsKDV.setValue(true);
        trip.start("0900000009", "kdv123", "");
        carry(null, 0, 35000);
        // Waits for the config holding the map key, then swaps that key for the one given; an
        // empty key makes the route lookup fail.
        TripFixture.await(() -> trip.app.AppConfig.getValue().contains("fleetco-vbd-key"));
        trip.app.AppConfig.setValue(trip.app.AppConfig.getValue().replace("fleetco-vbd-key", mapKey));
        View root = trip.main.getWindow().getDecorView();
        // Measures and lays out the window at 480 by 800 so the slider has a size for the slide
        // gesture.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Decides whether the server answers the fare request that the slide triggers.
        trip.server.setAnswering(answering);
        TripFixture.slide(trip.view(R.id.slide_to_select));
    }

    @Test
    public void aKdvEndingFartherThanTheEstimateGetsTheFareOfTheRouteDrivenFromTheServer() throws Exception {
        kdvSlidesToEnd(true, "fleetco-vbd-key");
        // The server's answer, for a route longer than the estimate, shows a recalculation alert;
        // accepting it ends the trip at 395,000 for 35 km.
        TripFixture.await(() -> "Tính lại cước phí".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("395,000 VND / 35 Km", endScreen());
    }

    @Test
    public void withTheServerNotAnsweringTheEstimateStands() throws Exception {
        kdvSlidesToEnd(false, "fleetco-vbd-key");
        TripFixture.await(() -> shadowOf(trip.main).peekNextStartedActivity() != null);
        // Without an answer the estimated fare and distance go to the end screen as they are.
        assertEquals("248,723 VND / 21.7 Km", endScreen());
    }

    @Test
    public void withoutTheRouteDrivenTheDriverIsToldToTryAgainAndTheLoadingGoes() throws Exception {
        kdvSlidesToEnd(true, "");
        TripFixture.await(() -> "Xảy ra lỗi trong quá trình lấy giá vui lòng thử lại sau".equals(TripFixture.message()));
        // The loading dots shown by the slide, just before the message.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loading dialog shown just before the error message is closed.
        assertFalse(shown.get(shown.size() - 2).isShowing());
        // No end screen opens after the error.
        assertNull(endScreen());
    }

    // After the end button: the meter confirm closed, the fare summary's pay button, a type on the payment sheet.
    private Dialog pay(int type) {
        // Closes the meter confirm, opens the payment sheet from the fare summary and picks a
        // payment type; the returned dialog is the one holding the phone field.
        showing(R.id.txtDonVi).findViewById(R.id.btnClose).performClick();
        showing(R.id.txt_subtitle1_detail).findViewById(R.id.btn_pay_online).performClick();
        trip.view(type).performClick();
        return showing(R.id.txt_sdt);
    }

    // Does something and gives the message of the dialog that answers it.
    private static String answer(Runnable action) throws InterruptedException {
        // Keeps the current latest alert so the wait ends only when a new one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        TripFixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return TripFixture.message();
    }

    // The scanner the trip screen opened reads a QR code.
    private void scan(String text) {
        // Takes the intent the screen started for a result, builds the scanner from it and feeds
        // it a QR code result with the given text.
        Intent intent = shadowOf(trip.main).getNextStartedActivityForResult().intent;
        FullScannerActivity scanner = Robolectric.buildActivity(FullScannerActivity.class, intent).setup().get();
        scanner.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void aMeterTripIsUpdatedWithTheEditedFareAndShownPaidOnlyOnceTheCustomerHasPaidAndTheNextTripCanBeEnded() throws Exception {
        trip.start();
        int order = carry(null, 0, 2400);
        end();
        Dialog confirm = pay(R.id.btnPaySCC);
        assertEquals(UtilView.getFormatNumble().format(trip.app.getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney()),
                text(confirm, R.id.txt_money_detail));
        // The phone is shown grouped with dots.
        assertEquals("0912.345.678", text(confirm, R.id.txt_sdt));
        // The first press makes the amount editable; the second takes the typed amount and sets
        // the label back.
        confirm.findViewById(R.id.btnEdit).performClick();
        ((EditText) confirm.findViewById(R.id.txt_money_detail)).setText("50000");
        confirm.findViewById(R.id.btnEdit).performClick();
        assertEquals("Sửa", text(confirm, R.id.btnEdit));
        confirm.findViewById(R.id.btn_confirm_pay_online).performClick();
        TripFixture.await(() -> showing(R.id.txt_pin_entry) != null);
        Dialog online = showing(R.id.txt_pin_entry);
        // The online dialog carries the edited 50,000, not the meter money.
        assertEquals("50,000", text(online, R.id.txt_money_detail));

        online.findViewById(R.id.btnScanCode).performClick();
        // A code with an empty id is refused with a toast before anything is sent.
        scan("{\"id\":\"\",\"code\":\"123456\"}");
        assertEquals("Vui lòng nhập đầy đủ ID giao dịch và mã thanh toán", ShadowToast.getTextOfLatestToast());
        online.findViewById(R.id.btnScanCode).performClick();
        assertEquals("Khách hàng chưa thanh toán", answer(() -> scan(trip.server.paymentCode(order))));
        // A valid code for an unpaid order is answered as not paid and the paid flag stays false.
        assertFalse(trip.app.isThanhToanThanhCong.getValue());
        trip.server.customerPays(order);
        online.findViewById(R.id.btnScanCode).performClick();
        assertEquals("Thanh toán thành công", answer(() -> scan(trip.server.paymentCode(order))));
        assertTrue(trip.app.isThanhToanThanhCong.getValue());
        // Once the customer has paid, the scan marks the trip paid and closes the online dialog.
        assertFalse(online.isShowing());
        // The meter's own key frees the car; the next trip is not taken for paid.
        trip.server.vacate(TripFixture.DRIVER);
        trip.synced(1);
        trip.server.hire(TripFixture.DRIVER);
        trip.synced(6);
        end();
        // The new trip shows the meter confirm again, so the earlier payment is not carried over
        // to it.
        assertTrue(showing(R.id.txtDonVi) != null);
    }

    // The online payment dialog of a trip paid by SCC online, as the payment confirm opens it.
    private Dialog payOnline() throws InterruptedException {
        end();
        pay(R.id.btnPaySCC).findViewById(R.id.btn_confirm_pay_online).performClick();
        TripFixture.await(() -> showing(R.id.txt_pin_entry) != null);
        return showing(R.id.txt_pin_entry);
    }

    @Test
    public void aTypedTransactionWithAWrongPinIsRefusedTheCodeCanBeResentAndClosingAsksFirst() throws Exception {
        trip.start();
        int order = carry(null, 0, 2400);
        Dialog online = payOnline();
        QRCodeModel code = new Gson().fromJson(trip.server.paymentCode(order), QRCodeModel.class);
        ((EditText) online.findViewById(R.id.txt_id_giaodich)).setText(code.getId());
        ((EditText) online.findViewById(R.id.txt_pin_entry)).setText(code.getCode().startsWith("1") ? "222222" : "111111");
        assertEquals("Sai mã thanh toán", answer(() -> online.findViewById(R.id.btn_pay_online).performClick()));
        online.findViewById(R.id.btn_resend).performClick();
        TripFixture.await(() -> "Đã gửi lại mã thanh toán cho khách hàng".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Thanh toán bị hủy sẽ không thể thanh toán lại bạn phải trả tiền mặt, bạn xác nhận hủy thanh toán ?",
                answer(() -> online.findViewById(R.id.btnClose).performClick()));
        // Confirming the close ends the online payment without marking the trip paid.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TripFixture.idle();
        assertFalse(online.isShowing());
        assertFalse(trip.app.isThanhToanThanhCong.getValue());
    }

    @Test
    public void aWalkInTripIsCreatedWithItsFareForARegisteredPhoneAndAShortNumberIsRefused() throws Exception {
        trip.start();
        trip.synced(1);
        // A hire from the meter, with no dispatched customer, gives a walk-in trip in state 6.
        trip.server.hire(TripFixture.DRIVER);
        trip.synced(6);
        end();
        // With no customer the summary shows only its placeholder.
        assertEquals("Thông tin khách hàng", text(showing(R.id.txt_subtitle1_detail), R.id.txt_username_detail));
        Dialog confirm = pay(R.id.btnPaySCC);
        ((EditText) confirm.findViewById(R.id.txt_sdt)).setText("0987");
        // A four-digit number is refused with a message and the payment goes no further.
        assertEquals("Vui lòng nhập số điện thoại hợp lệ đã đăng ký SCC online",
                answer(() -> confirm.findViewById(R.id.btn_confirm_pay_online).performClick()));
        end();
        Dialog again = pay(R.id.btnPaySCC);
        ((EditText) again.findViewById(R.id.txt_sdt)).setText("0987654321");
        again.findViewById(R.id.btn_confirm_pay_online).performClick();
        TripFixture.await(() -> showing(R.id.txt_pin_entry) != null);
        // A registered number creates the trip with a 10,000 fare, and the code can be resent.
        assertEquals("10,000", text(showing(R.id.txt_pin_entry), R.id.txt_money_detail));
        assertEquals(View.VISIBLE, showing(R.id.txt_pin_entry).findViewById(R.id.btn_resend).getVisibility());
    }

    @Test
    public void sccCardsPayOnceTheirTotalCoversTheFareAndACardIsTakenOnce() throws Exception {
        trip.start();
        // A longer ride, 4000 metres, so the fare is more than the first card covers.
        carry(null, 0, 4000);
        end();
        pay(R.id.btnPayMoney).findViewById(R.id.btn_confirm_pay_online).performClick();
        String card502 = "{\"id\":502,\"code\":\"SCC502CD\"}";
        scan(card502);
        TripFixture.await(() -> showing(R.id.btnAddCard) != null);
        Dialog online = showing(R.id.btnAddCard);
        // With only card 502 the total is short: pay is disabled and the error is shown.
        assertFalse(online.findViewById(R.id.btn_pay_online).isEnabled());
        assertEquals(View.VISIBLE, online.findViewById(R.id.txtError).getVisibility());
        online.findViewById(R.id.btnAddCard).performClick();
        // Scanning a card already in the list is refused.
        assertEquals("Thẻ đã được chọn vui lòng chọn thẻ khác", answer(() -> scan(card502)));
        online.findViewById(R.id.btnAddCard).performClick();
        scan("{\"id\":501,\"code\":\"SCC501AB\"}");
        // Adding card 501 makes the total cover the fare, enabling pay and hiding the error.
        TripFixture.await(() -> online.findViewById(R.id.btn_pay_online).isEnabled());
        assertEquals(View.GONE, online.findViewById(R.id.txtError).getVisibility());
        assertEquals("Thanh toán thành công", answer(() -> online.findViewById(R.id.btn_pay_online).performClick()));
        assertTrue(trip.app.isThanhToanThanhCong.getValue());
    }

    @Test
    public void viettelPayShowsTheTripsQrAndEndingWithItPendingSendsTheMeterEndValues() throws Exception {
        trip.start();
        carry(null, 0, 2400);
        end();
        // The btnOther type opens a dialog with the trip's QR code image.
        pay(R.id.btnOther).findViewById(R.id.btn_confirm_pay_online).performClick();
        TripFixture.await(() -> showing(R.id.img_qr_viettelpay) != null);
        assertTrue(((ImageView) showing(R.id.img_qr_viettelpay).findViewById(R.id.img_qr_viettelpay)).getDrawable() != null);
        // Ending again while that payment is pending shows a notice instead of the meter confirm.
        end();
        AlertDialog pending = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(TripFixture.message().startsWith("Hệ thống nhận thấy bạn đang có một thanh toán Viettel Pay"));
        // The negative button ends the trip with the meter values; after the free sync the stored
        // payment info is null.
        pending.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        trip.synced(1);
        assertNull(trip.app.getViettelPayInfo());
    }

    // The text of a view in a row of a list of rows.
    private static String row(LinearLayout rows, int index, int id) {
        // Reads a view in the row at the given index of a list of row views.
        return ((TextView) rows.getChildAt(index).findViewById(id)).getText().toString();
    }

    @Test
    public void aRouteTariffTripIsSummedUpForTheTypedKmWithItsPriceBreakdown() throws Exception {
        trip.start();
        carry(null, 1, 2400);
        end();
        Dialog confirm = showing(R.id.txtDonVi);
        // A route trip confirms kilometres, not money, and starts with the 2.4 km driven.
        assertEquals("Km", text(confirm, R.id.txtDonVi));
        assertEquals("2.4", text(confirm, R.id.txt_money_detail));
        confirm.findViewById(R.id.btnClose).performClick();
        Dialog route = showing(R.id.txt_time_tuyen);
        assertEquals("Hà Nội - Nội Bài", text(route, R.id.txt_username_detail));
        assertEquals("Hồ Gươm", text(route, R.id.txt_start_address));
        // The route time shown starts at under ten minutes.
        assertTrue(text(route, R.id.txt_time_tuyen).startsWith("00:0"));
        // Within the route's 30 km only its price is due; past them each km costs 10,000.
        assertEquals("250,000", text(route, R.id.txt_money_detail));
        ((EditText) route.findViewById(R.id.txt_money_meter)).setText("35");
        // 35 km is 5 km past the route's 30, and 5 times 10,000 added to 250,000 gives 300,000.
        assertEquals("300,000", text(route, R.id.txt_money_detail));
        LinearLayout rows = route.findViewById(R.id.llDetailTuyen);
        // The breakdown is hidden until Chi tiết is pressed.
        assertEquals(View.GONE, rows.getVisibility());
        route.findViewById(R.id.btnChiTiet).performClick();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals("Giá ca", row(rows, 0, R.id.txtTitle));
        // Row 1 is the extra km, row 3 the total.
        assertEquals("5×10,000", row(rows, 1, R.id.txtValue));
        assertEquals("50,000", row(rows, 1, R.id.txtTotal));
        assertEquals("300,000", row(rows, 3, R.id.txtTotal));
        // The km confirmed is the distance driven; the money stays the meter's.
        end();
        // The meter money, read before confirming, is what the end screen shows next to the typed
        // 35 km.
        double money = trip.app.getRootTaxiModel().getThongTinDinhVi().getThongTinDongHo().getMoney();
        confirm = showing(R.id.txtDonVi);
        ((EditText) confirm.findViewById(R.id.txt_money_detail)).setText("35");
        confirm.findViewById(R.id.btn_confirm_pay_online).performClick();
        assertEquals(UtilView.getFormatNumble().format(money) + " VND / 35 Km", endScreen());
        // With the summary left open, the meter ends the trip and hires a walk-in (who has no route)
        // between two syncs; the screen still takes the next sync and its message.
        trip.server.vacate(TripFixture.DRIVER);
        trip.server.hire(TripFixture.DRIVER);
        trip.server.notice(TripFixture.DRIVER, 33, "Đường Láng ngập");
        // The notice sent with code 33 is still shown, so the open summary does not stop the
        // screen from taking the sync.
        TripFixture.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Đường Láng ngập".equals(TripFixture.message()));
    }

    @Test
    public void aPromotionTripTakesTheDiscountOfTheBandTheMeterMoneyFallsIn() throws Exception {
        trip.start();
        carry("KM10", 0, 2400);
        end();
        showing(R.id.txtDonVi).findViewById(R.id.btnClose).performClick();
        Dialog summary = showing(R.id.txt_subtitle1_detail);
        // A promotion trip's summary is titled with the meter money.
        assertEquals("TIỀN ĐỒNG HỒ", text(summary, R.id.txt_subtitle1_detail));
        EditText meterMoney = summary.findViewById(R.id.txt_money_meter);
        meterMoney.setText("100000");
        // 100,000 falls in the band, so 10,000 is taken off and 90,000 is due.
        assertEquals("10,000", text(summary, R.id.txt_money_promotion));
        assertEquals("90,000", text(summary, R.id.txt_money_detail));
        // Past the band (up to 500,000) no discount is given.
        meterMoney.setText("600000");
        // 600,000 is past the band's 500,000, so no discount is given and the full amount is due.
        assertEquals("0", text(summary, R.id.txt_money_promotion));
        assertEquals("600,000", text(summary, R.id.txt_money_detail));
    }
}
