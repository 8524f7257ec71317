/*
 * Drives the trip screen through Robolectric against the TripFixture server and checks what the
 * driver sees after each server sync or button press. Every test begins with start, which sets the
 * phone's position, starts the fixture and waits for the first synced state and the config.
 * Helpers read the screen: the title, the shown ViewFlipper page, the status banner, and the
 * dialogs Robolectric records as shown. Waits use TripFixture.await, the main looper's fake clock,
 * or nextSync's real sleep. The state numbers the tests pass to synced and read from getState are
 * the ones the screen is shown to follow.
 */
package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenritor.network.util.HttpParamsList;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import it.mahd.taxidriver.R;
import it.mahd.taxidriver.TripFixture;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;
import it.mahd.taxidriver.util.SlidetoSelect.UnlockBar;

/** The trip screen kept in step with the fleet server, and the driver's commands, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class BookSyncTest {
    /**
     * A new fixture is made for each test instance, so no test sees another's server or app state.
     */
    private final TripFixture trip = new TripFixture();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, passed or failed, so the fixture started by start or trip.start
        // is stopped before the next test.
        trip.stop();
    }

    // The app starts with the phone near Hồ Gươm (GPS good, outside the queue zone) and has the config.
    private void start() throws Exception {
        // The position is set before trip.start, so the app begins outside the queue zone; the
        // queue test moves into the zone later with at.
        at(21.03, 105.85);
        trip.start();
        trip.synced(1);
        // The offer tests depend on this 15 second countdown: idling the main looper 15 s closes
        // an untouched offer, and 3 s in the counter reads 11s.
        TripFixture.await(() -> trip.app.getConfigServer().getCountdown() == 15);
    }

    private void at(double lat, double lng) {
        // Coordinates are stored as strings, so 21.03 is stored as "21.03".
        trip.app.Lat.setValue(String.valueOf(lat));
        trip.app.Long.setValue(String.valueOf(lng));
    }

    private String title() {
        return trip.main.Title.getText().toString();
    }

    private int child() {
        // The tests below read page 0 as free, page 1 as busy and page 2 as the queue.
        return ((ViewFlipper) trip.view(R.id.switcher_state)).getDisplayedChild();
    }

    private String banner() {
        // A hidden banner reads as "", so the tests can use equals("") or isEmpty without telling
        // hidden from blank text apart.
        return trip.view(R.id.txt_status_app).getVisibility() == View.VISIBLE ? trip.text(R.id.txt_status_app) : "";
    }

    private void click(int id) {
        trip.view(id).performClick();
    }

    // Lets the service sync once more with the server (one loop interval).
    private static void nextSync() throws InterruptedException {
        // A real Thread.sleep rather than a fake-clock idle, so each call costs 3.2 s of wall
        // time; the idle afterwards runs whatever the sync posted to the main thread.
        Thread.sleep(3200);
        TripFixture.idle();
    }

    // The spinner the buttons show until the server answers.
    private static boolean loading() {
        // Dismissed dialogs stay in the shown list, so isShowing is checked; only a dialog whose
        // content starts with a ProgressBar counts, which keeps text alerts out.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ViewGroup content = dialog.findViewById(android.R.id.content);
            if (dialog.isShowing() && content.getChildAt(0) instanceof ProgressBar) {
                return true;
            }
        }
        return false;
    }

    // How many alerts are showing with this title and message (null: any message).
    private static int alerts(String title, String message) {
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ShadowAlertDialog shadow = shadowOf((AlertDialog) dialog);
                // The title argument must not be null because equals is called on it; a dialog
                // without a title reads as the string "null" and never matches.
                count += title.equals(String.valueOf(shadow.getTitle()))
                        && (message == null || message.equals(String.valueOf(shadow.getMessage()))) ? 1 : 0;
            }
        }
        return count;
    }

    // The latest dispatch offer dialog.
    private static Dialog offer() {
        Dialog offer = null;
        // Keeps the last DieuXeDialog in shown order even if it was dismissed, which is why tests
        // check offer().isShowing(); returns null before any offer has been shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            offer = dialog instanceof DieuXeDialog ? dialog : offer;
        }
        return offer;
    }

    private void dispatchTo(String user) {
        // The last argument chooses which driver account the order is sent to; TripFixture.DRIVER
        // is the account signed in by start.
        trip.server.dispatch("Hồ Gươm", 21.0288, 105.8525, "Nội Bài", 21.2187, 105.8042, "Minh", "0912345678", "",
                null, 0, TripFixture.DRIVER, user);
    }

    @Test
    public void busyAndBackEachWaitForTheServerBehindTheLoadingDialog() throws Exception {
        start();
        assertEquals("XE SẴN SÀNG ĐÓN KHÁCH", title());
        assertEquals(0, child());
        assertEquals(View.VISIBLE, trip.view(R.id.btn_state_roi_baoban).getVisibility());
        assertEquals(View.GONE, trip.view(R.id.btn_state_roi_xeptai).getVisibility());

        // Busy does not change the screen on its own: the spinner stays until the server has
        // reported state 2.
        click(R.id.btn_state_roi_baoban);
        assertTrue(loading());
        trip.synced(2);
        TripFixture.await(() -> !loading());
        assertEquals("XE ĐANG BẬN", title());
        assertEquals("BẬN", trip.text(R.id.txt_bao_ban));
        assertEquals(1, child());

        // Cancelling busy takes the same path back: after synced(1) the label returns to RẢNH and
        // the flipper to page 0.
        click(R.id.btn_state_ban_huybaoban);
        trip.synced(1);
        TripFixture.await(() -> !loading());
        assertEquals("XE SẴN SÀNG ĐÓN KHÁCH", title());
        assertEquals("RẢNH", trip.text(R.id.txt_bao_ban));
        assertEquals(0, child());
    }

    @Test
    public void inTheZoneTheDriverQueuesSeesTheRankAndConfirmsLeaving() throws Exception {
        start();
        at(21.0245, 105.8412);
        // The queue button appears only after the app has read the new position, so this waits
        // instead of asserting right away.
        TripFixture.await(() -> trip.view(R.id.btn_state_roi_xeptai).getVisibility() == View.VISIBLE);
        click(R.id.btn_state_roi_xeptai);
        trip.synced(3);
        assertEquals("XE ĐANG XẾP TÀI", title());
        assertEquals("1", trip.text(R.id.txt_rank_number));
        assertEquals(2, child());

        click(R.id.btn_state_xeptai_huyxeptai);
        // Leaving the queue asks first; pressing the negative button must keep the driver queued
        // even after another full sync, state still 3.
        assertEquals(1, alerts("Yêu cầu xác nhận", "Bạn chắc chắn muốn thoát khỏi chế độ xếp tài?"));
        TripFixture.press(DialogInterface.BUTTON_NEGATIVE);
        nextSync();
        assertEquals(3, trip.app.getRootTaxiModel().getState());
        click(R.id.btn_state_xeptai_huyxeptai);
        // Only the positive button sends the leave command, and after synced(1) the flipper is
        // back on page 0.
        TripFixture.press(DialogInterface.BUTTON_POSITIVE);
        trip.synced(1);
        assertEquals(0, child());
    }

    @Test
    public void inOneTouchModeATapAcceptsTheOfferWhileItCountsDown() throws Exception {
        // Both settings are stored before start, so the screen reads them at startup.
        trip.app.SettingUser.setValue("{\"oneTouch\":true}");
        // A config stored before, without tùng điểm, which the phone keeps: a plain accept (6).
        trip.app.ConfigfromServer.setValue("{}");
        start();
        trip.dispatch(null, 0);
        View dialog = TripFixture.layout(offer());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.txt_socuoc_dieu)).getText().toString());
        // Advances only the main looper clock by 3 s; with the 15 s countdown the counter shows
        // 11s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("11s", ((TextView) dialog.findViewById(R.id.nhan_diem_count)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.txt_tip).getVisibility());
        // In one-touch mode a tap on the background accepts, and the offer closes at once without
        // waiting for the server.
        dialog.findViewById(R.id.ll_background_dieuxe).performClick();
        assertFalse(offer().isShowing());
        trip.synced(5);
        assertEquals(0, alerts("Thành công", null));
    }

    @Test
    public void anOfferLeftAloneIsDismissedWhenItsTimeRunsOut() throws Exception {
        start();
        trip.dispatch(null, 0);
        // Exactly the countdown length: the offer closes with nothing sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertFalse(offer().isShowing());
        // Nothing was answered: the server still offers it.
        nextSync();
        // State 4 is the one the server reports while the order is still on offer.
        assertEquals(4, trip.app.getRootTaxiModel().getState());
    }

    @Test
    public void aTungDiemAcceptIsToldWhenAnotherDriverWasFirstAndWhenItIsTaken() throws Exception {
        start();
        // The first config stored brings the server's flag.
        assertTrue(trip.app.getConfigServer().getTungdiem());
        dispatchTo("0900000002");
        // The offer comes from the server's own sync, not from a local call, so it is awaited.
        TripFixture.await(() -> offer() != null && offer().isShowing());
        assertEquals(View.VISIBLE, TripFixture.layout(offer()).findViewById(R.id.ll_socuoc_dieu).getVisibility());
        // The second account takes the order first, so the slide below must get the refusal alert
        // rather than success.
        takeAsSecondDriver();
        TripFixture.slide(offer().findViewById(R.id.slide_to_select));
        TripFixture.await(() -> alerts("Không thành công", "Nhận điểm không thành công.\r\nĐã có tài nhận trước.") == 1);
        // Back to free before the second offer, so that one starts from the ready screen.
        trip.synced(1);

        trip.dispatch(null, 0);
        TripFixture.slide(TripFixture.layout(offer()).findViewById(R.id.slide_to_select));
        TripFixture.await(() -> alerts("Thành công", "Nhận điểm thành công") == 1);
        trip.synced(5);
        // It closes by itself, and the screen coming back doesn't show it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Runs the activity through pause, stop, start and resume, so the screen rebuilds its
        // dialogs; the success alert closed 2 s earlier must not come back.
        trip.controller.pause().stop().start().resume();
        TripFixture.idle();
        assertEquals(0, alerts("Thành công", "Nhận điểm thành công"));
    }

    // The second driver signs in and takes the order offered to both.
    private void takeAsSecondDriver() throws Exception {
        Map<String, Object> login = new HashMap<>();
        login.put("user", "0900000002");
        login.put("password", "matkhau2");
        login.put("imei", "a1b2c3d4e5f60002");
        login.put("sotai", "202");
        // The login answer carries the token in its message field, and the take request sends it
        // as a query parameter.
        String token = WebApiManager.requestPostServer(trip.app, Url.getLogin3(trip.app), null, login).content.getString("message");
        Map<String, Object> take = new HashMap<>();
        take.put("command", 100);
        // The test requires status 2 here, so the second driver's take has been checked before the
        // first driver slides.
        assertEquals(2, WebApiManager.requestPostServer(trip.app, Url.getDataUrl(trip.app),
                HttpParamsList.putQuick("token", token), take).content.getInt("status"));
    }

    @Test
    public void theCustomerCardThenTheRideThenFreeWithTheTripLeftoversReset() throws Exception {
        trip.app.IsSongSong.setValue(true);
        start();
        // A one-element array because the lambda cannot assign a local; the map arrives
        // asynchronously, hence the await on its polylines.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) trip.view(R.id.mapView)).getMapAsync(m -> map[0] = m);
        // This dispatch yields two tags, read in order as Khuyến mãi and Tuyến.
        trip.dispatch("KM10", 1);
        trip.accept();
        assertEquals("XE ĐANG ĐÓN KHÁCH", title());
        assertEquals("Minh", trip.text(R.id.txt_name));
        assertEquals("0912345678", trip.text(R.id.txtPhoneNumber));
        assertEquals("Ghi chú: cửa số 2", trip.text(R.id.txt_note));
        assertEquals("Hồ Gươm", trip.text(R.id.content_address_person));
        ViewGroup tags = trip.view(R.id.tag_group);
        assertEquals(2, tags.getChildCount());
        assertEquals("Khuyến mãi", ((TextView) tags.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Tuyến", ((TextView) tags.getChildAt(1).findViewById(R.id.txtTitle)).getText().toString());
        // The pick-up route is drawn as a single polyline.
        TripFixture.await(() -> map[0].getPolylines().size() == 1);

        trip.pickUp();
        assertEquals("XE ĐANG CHỞ KHÁCH", title());
        assertEquals(1, alerts("Thành công", "BẮT ĐẦU CUỐC XE"));
        // While carrying, the pick-up address is blanked and only the destination is shown.
        assertEquals("", trip.text(R.id.content_address_person));
        assertEquals("Nội Bài", trip.text(R.id.content_address_diemden));
        // Guards that the destination is drawn with a nonzero text size, not only that it holds
        // text.
        assertTrue(((TextView) trip.view(R.id.content_address_diemden)).getTextSize() > 0);
        TripFixture.await(() -> trip.view(R.id.ll_face).getVisibility() == View.VISIBLE);
        // The meter fare is shown with a thousands separator, 10000 as "10,000".
        assertEquals("10,000", trip.text(R.id.txt_money_meter));
        // The destination is set up once a ride: cleared, it stays cleared.
        click(R.id.btn_clear_address);
        nextSync();
        assertEquals("", trip.text(R.id.content_address_diemden));

        // Command 15 pushed from the server ends the trip; after synced(1) every trip view, the
        // polyline, the start-of-ride flag and the destination are reset.
        trip.book().pushServerCommand(15);
        trip.synced(1);
        assertEquals("XE SẴN SÀNG ĐÓN KHÁCH", title());
        assertEquals(0, child());
        assertEquals(View.GONE, trip.view(R.id.cardViewAddress).getVisibility());
        assertEquals(View.GONE, trip.view(R.id.llInfoCustomer).getVisibility());
        assertEquals(View.GONE, trip.view(R.id.ll_face).getVisibility());
        assertTrue(map[0].getPolylines().isEmpty());
        assertFalse(trip.app.isBatDauCuocDisplay.getValue());
        assertNull(trip.app.getLocationDiemDen());
    }

    @Test
    public void theCountersFollowTheOffersAndCancelsConfirmedFirst() throws Exception {
        start();
        // The counters come from the first sync: balance, rating and cancels over offers.
        assertEquals("350,000 VND", trip.text(R.id.txt_vitaikhoan));
        assertEquals("4.8", trip.text(R.id.txt_vote));
        assertEquals("0/0", trip.text(R.id.txt_tylehuy));
        trip.dispatch(null, 0);
        // An offer counts toward the ratio before it is answered: 0 accepted of 1 offered.
        assertEquals("0/1", trip.text(R.id.txt_tylenhan));
        trip.accept();
        click(R.id.ll_nhac_khach);
        assertTrue(loading());
        TripFixture.await(() -> !loading());

        click(R.id.ll_khach_huy);
        // A customer cancel needs confirming; the negative button leaves the trip running.
        assertEquals(1, alerts("Yêu cầu xác nhận", "Bạn xác nhận khách hủy cuốc?"));
        TripFixture.press(DialogInterface.BUTTON_NEGATIVE);
        click(R.id.ll_cancel_cuoc);
        // The driver's own cancel goes through the popup menu, then its confirm dialog.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.action_menu_taixe_cancel, 0);
        TripFixture.press(DialogInterface.BUTTON_POSITIVE);
        trip.synced(1);
        // The counters change only after the server sync, so this waits; both then read 1/1.
        TripFixture.await(() -> trip.text(R.id.txt_tylehuy).equals("1/1"));
        assertEquals("1/1", trip.text(R.id.txt_tylenhan));
    }

    @Test
    public void aNoticeOfTheServerShowsOnceForItsTimeAndStaysClosed() throws Exception {
        start();
        trip.server.notice(TripFixture.DRIVER, 33, "Đường Láng ngập");
        // Notice 33 shows under the switchboard title; 35 below uses a different title.
        TripFixture.await(() -> alerts("Thông báo từ tổng đài", "Đường Láng ngập") == 1);
        nextSync();
        // A later sync must not show a second copy while the first is still open.
        assertEquals(1, alerts("Thông báo từ tổng đài", "Đường Láng ngập"));
        assertEquals(1, trip.app.getRootTaxiModel().getCommand());
        TripFixture.press(DialogInterface.BUTTON_POSITIVE);
        nextSync();
        // Once closed it stays closed over the next sync.
        assertEquals(0, alerts("Thông báo từ tổng đài", null));

        trip.server.notice(TripFixture.DRIVER, 35, "Họp lúc 8 giờ");
        TripFixture.await(() -> alerts("Thông báo từ server", "Họp lúc 8 giờ") == 1);
        nextSync();
        assertEquals(1, alerts("Thông báo từ server", "Họp lúc 8 giờ"));
        TripFixture.press(DialogInterface.BUTTON_POSITIVE);
        nextSync();
        nextSync();
        // Two syncs pass after closing, and the notice is still not shown again.
        assertEquals(0, alerts("Thông báo từ server", null));
    }

    @Test
    public void theBannersForALostMeterALockedCarAndADriverFarFromTheCarAndTheInfraredSensor() throws Exception {
        start();
        assertEquals(View.GONE, trip.view(R.id.txt_status_IR).getVisibility());
        trip.server.setIR(TripFixture.DRIVER, true);
        // True shows the sensor text; null hides the whole line.
        TripFixture.await(() -> trip.text(R.id.txt_status_IR).equals("Hồng Ngoại: Đang có khách"));
        trip.server.setIR(TripFixture.DRIVER, null);
        TripFixture.await(() -> trip.view(R.id.txt_status_IR).getVisibility() == View.GONE);
        trip.server.setMeterLost(TripFixture.DRIVER, true);
        TripFixture.await(() -> banner().equals("Mất tín hiệu đồng hồ tính tiền"));
        trip.server.setMeterLost(TripFixture.DRIVER, false);
        TripFixture.await(() -> banner().isEmpty());

        trip.server.setLocked(TripFixture.DRIVER, true);
        // A locked account replaces the title and fills the banner, and unlocking restores both.
        TripFixture.await(() -> title().equals("TÀI ĐANG BỊ KHÓA"));
        assertEquals("Tài của bạn đang bị khóa, vui lòng liên hệ tổng đài", banner());
        trip.server.setLocked(TripFixture.DRIVER, false);
        TripFixture.await(() -> title().equals("XE SẴN SÀNG ĐÓN KHÁCH"));
        assertEquals("", banner());

        // Past the config's logout distance (1000 m) from where the driver reported busy.
        click(R.id.btn_state_roi_baoban);
        trip.synced(2);
        // 0.02 degrees of latitude north of where busy was reported is about 2.2 km, so the
        // distance shown starts with 2.
        at(21.05, 105.85);
        TripFixture.await(() -> banner().startsWith("Bạn đang ở cách xe 2"));
        assertTrue(banner().endsWith(" m, vui lòng báo bận hoặc đăng xuất khi rời xe"));
    }

    @Test
    public void whenTheServerStopsAnsweringTheScreenGoesOfflineUntilItAnswersAgain() throws Exception {
        start();
        // From here no request is answered, so the busy press keeps the spinner up while the
        // screen goes offline.
        trip.server.setAnswering(false);
        click(R.id.btn_state_roi_baoban);
        assertTrue(loading());
        TripFixture.await(() -> banner().equals("Mất kết nối dữ liệu với tổng đài"));
        assertTrue(trip.app.isOfflineMode.getValue());
        // The lost-connection dialog is the last one shown and must close by itself on reconnect.
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());
        assertFalse(trip.app.beginLostConnect.getValue().isEmpty());
        // No answer: the loading dialog gives up after 10 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(loading());

        // The busy command may wait behind a poll that failed first: it is refused too before the
        // server answers again.
        nextSync();
        trip.server.setAnswering(true);
        TripFixture.await(() -> banner().isEmpty());
        assertFalse(lost.isShowing());
        assertEquals("", trip.app.beginLostConnect.getValue());
        // The busy press never reached the server, so the state is still 1.
        assertEquals(1, trip.app.getRootTaxiModel().getState());
    }

    @Test
    public void aCommandTheServerRefusesClosesTheLoadingAndTheScreenFollowsTheServer() throws Exception {
        start();
        dispatchTo(TripFixture.DRIVER);
        // Busy, tapped before the screen heard of the offer: refused.
        click(R.id.btn_state_roi_baoban);
        TripFixture.await(() -> !loading());
        // The screen then takes the server's state 4 and shows the offer.
        trip.synced(4);
        assertTrue(offer().isShowing());
    }

    @Test
    public void aSyncWhileTheScreenIsAwayShowsWhenItComesBack() throws Exception {
        start();
        trip.controller.pause().stop();
        dispatchTo(TripFixture.DRIVER);
        trip.synced(4);
        // While the activity is stopped the sync shows nothing; the offer appears only after
        // resume.
        assertNull(offer());
        trip.controller.start().resume();
        TripFixture.idle();
        assertTrue(offer().isShowing());
    }

    @Test
    public void aKdvConfirmsThePickUpWithTheSlideBarWhichThenOffersTheEnd() throws Exception {
        // The flag is set before trip.start, which signs in as this account instead of the default
        // driver.
        trip.app.IsKDV.setValue(true);
        at(21.03, 105.85);
        trip.start("0900000009", "kdv123", "");
        dispatchTo("0900000009");
        TripFixture.await(() -> offer() != null && offer().isShowing());
        TripFixture.slide(TripFixture.layout(offer()).findViewById(R.id.slide_to_select));
        trip.synced(5);
        View root = trip.main.getWindow().getDecorView();
        // Gives the window a fixed 480 by 800 layout so the slide bar has real dimensions before
        // it is slid.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        UnlockBar bar = trip.view(R.id.slide_to_select);
        assertEquals("Trượt để xác nhận khách lên xe", bar.getTextLabel());
        // The same bar first confirms the pick-up, then after state 6 changes its label to end the
        // ride.
        TripFixture.slide(bar);
        trip.synced(6);
        TripFixture.await(() -> !loading());
        assertEquals("Trượt để kết thúc cuốc xe", bar.getTextLabel());
        // With the bar offering the end, the separate end button is hidden.
        assertEquals(View.GONE, trip.view(R.id.btn_state_chokhach_ketthuc).getVisibility());
    }
}
