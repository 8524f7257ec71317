package it.mahd.taxidriver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import fleet.FleetServer;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.TripFixture;
import it.mahd.taxidriver.activity.BluetoothActivity;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.model.ResQRCodeViettel;
import it.mahd.taxidriver.model.SettingMode;
import meter.TaxiMeter;

/** The Bluetooth taxi meter of a car whose settings use it, from the app's start: sign-in and the trip screen. */
@RunWith(RobolectricTestRunner.class)
public class MeterLinkTest {
    /**
     * ADDRESS is the device address and also appears in the lost-link status text.
     */
    private static final String ADDRESS = "00:19:5D:EE:36:03", NAME = "TAXIMETER";
    private final TripFixture trip = new TripFixture();
    private final DDApplication app = trip.app;
    private final TaxiMeter meter = new TaxiMeter("DH103", 21.0288, 105.8525);
    private ServiceController<AdsunService> service;

    @After
    public void tearDown() throws Exception {
        // Null in tests that never go through login().
        if (service != null) {
            service.destroy();
        }
        trip.stop();
    }

    // The car as SettingAdmin stores it: the meter used (its check at sign-in on or off) and its device.
    private void meterCar(boolean check, String address) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        // getSetting returns the object the app reads, so these changes take effect without a
        // save.
        SettingMode setting = app.getSetting();
        setting.setUseBluetooth(true);
        setting.setCheckBluetooth(check);
        setting.setBluetoothName(NAME);
        setting.setBluetoothAddress(address);
    }

    // The meter in reach: a bonded device whose RFCOMM socket (Robolectric's shadow) it reads and writes.
    private void plug() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The bonded set is what the app sees. The device is named so it matches the car's
        // BluetoothName.
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        // The meter reads what the app writes to the socket and feeds the frames that the app
        // reads.
        meter.start(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
    }

    // The login screen as the app opens it, with the service it starts, and the driver's form filled.
    private LoginActivity login() throws Exception {
        ShadowChoreographer.setPaused(true);
        // A fresh bus, so no sticky event from an earlier test reaches the login screen.
        TripFixture.newEventBus();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60001");
        trip.server = FleetServer.start("stubs/fleet/accounts.json");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Robolectric only records started services. The service is built from the intent the
        // login screen started it with.
        service = Robolectric.buildService(AdsunService.class, shadowOf(app).getNextStartedService()).create();
        ((EditText) login.findViewById(R.id.edt_user)).setText("0900000003");
        ((EditText) login.findViewById(R.id.edt_matkhau)).setText("matkhau3");
        ((EditText) login.findViewById(R.id.edt_sotai)).setText("103");
        return login;
    }

    private static void awaitStatus(LoginActivity login, String text) throws InterruptedException {
        TripFixture.await(() -> text.equals(((TextView) login.findViewById(R.id.txt_login_status)).getText().toString()));
    }

    // Signs in with the form; true when refused for want of a verified link.
    private static boolean refused(LoginActivity login) {
        // Taken before the click, so an older dialog with the same title does not count as a
        // refusal.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        login.findViewById(R.id.btn_ok).performClick();
        TripFixture.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != before && "CHƯA XÁC THỰC BLUETOOTH".equals(shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void signInWaitsUntilTheMeterAnswersAndShutsWhileTheLinkIsLost() throws Exception {
        meterCar(true, ADDRESS);
        LoginActivity login = login();
        // Linked, but the meter has not answered yet.
        awaitStatus(login, "Đang kết nối đến thiết bị bluetooth TAXIMETER");
        assertTrue(refused(login));
        plug();
        awaitStatus(login, "Xác thực thành công có thể đăng nhập ");

        meter.drop();
        awaitStatus(login, "Mất kết nối đến thiết bị " + ADDRESS + ", chờ kết nối lại.");
        assertTrue(refused(login));
        // Back in reach on a new socket: the service links again and the meter keeps its state.
        ShadowBluetoothDevice.reset();
        plug();
        awaitStatus(login, "Xác thực thành công có thể đăng nhập ");
        assertFalse(refused(login));
        Intent[] main = new Intent[1];
        // The array keeps the intent once found, so later polls do not look again.
        TripFixture.await(() -> main[0] != null || (main[0] = TripFixture.opened(login, Main.class)) != null);
    }

    @Test
    public void withNoDeviceTheLoginScreenAsksForOneUntilTheDriverCancels() throws Exception {
        // An empty address means no device has been chosen.
        meterCar(true, "");
        LoginActivity login = login();
        Intent[] picker = new Intent[1];
        TripFixture.await(() -> picker[0] != null || (picker[0] = TripFixture.opened(login, BluetoothActivity.class)) != null);
        shadowOf(login).receiveResult(picker[0], Activity.RESULT_CANCELED, null);
        // Cancelling the picker sets the flag. The wait and idle that follow show the picker is
        // not opened again.
        assertTrue(app.ignoreScanBT);
        Thread.sleep(500);
        TripFixture.idle();
        assertNull(TripFixture.opened(login, BluetoothActivity.class));
    }

    // A trip on the meter, as the car signed in at the app's start runs it.
    private void startTrip() throws Exception {
        // Check off: sign-in does not wait for the meter. The meter is plugged in before the trip
        // starts.
        meterCar(false, ADDRESS);
        plug();
        trip.start("0900000003", "matkhau3", "103");
        TripFixture.await(() -> trip.view(R.id.btn_state_roi_hired).getVisibility() == View.VISIBLE);
        assertEquals(NAME, trip.text(R.id.txt_status_blutooth));
        // The meter's answer shows for a few seconds only: callers look for it before state 6.
        trip.view(R.id.btn_state_roi_hired).performClick();
    }

    private void awaitSnack(String text) throws InterruptedException {
        // findViewsWithText only adds to the list, so once a match is found it stays found.
        ArrayList<View> found = new ArrayList<>();
        TripFixture.await(() -> {
            // Android matches by contained text, ignoring case, so a fragment such as "tính tiền
            // chờ" matches both answers.
            trip.view(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    private void awaitCounting(int id) throws InterruptedException {
        // Read once, so any later change of the text shows the value is counting.
        String before = trip.text(id);
        TripFixture.await(() -> !trip.text(id).equals(before));
    }

    // The end button with a Viettel Pay payment pending, then KẾT THÚC: the trip ends on the meter (VACANT).
    private void endTrip() {
        // A pending payment record makes the end button ask first. The negative button is the one
        // that ends the trip.
        app.saveViettelPayInfo(new ResQRCodeViettel());
        trip.view(R.id.btn_state_chokhach_ketthuc).performClick();
        TripFixture.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void theHiredTripCountsOnTheMeterFaceStopPausesTheWaitAndVacantEndsIt() throws Exception {
        startTrip();
        awaitSnack("Bắt đầu cuốc thành công");
        TripFixture.await(() -> trip.view(R.id.ll_face).getVisibility() == View.VISIBLE);
        awaitCounting(R.id.txt_money_meter);
        awaitCounting(R.id.txt_distance_meter);

        // Its answer says "ngưng" or, when a frame of the paused meter came first, "tiếp tục".
        trip.view(R.id.btn_state_chokhach_stop).performClick();
        awaitSnack("tính tiền chờ");
        // The time turns this colour while the wait is paused.
        int paused = trip.main.getColor(android.R.color.holo_blue_dark);
        TripFixture.await(() -> ((TextView) trip.view(R.id.txt_time_meter)).getCurrentTextColor() == paused);
        String wait = trip.text(R.id.txt_time_meter);
        awaitCounting(R.id.txt_money_meter);
        // While paused, money still counts but the time stays frozen.
        assertEquals(wait, trip.text(R.id.txt_time_meter));
        trip.view(R.id.btn_state_chokhach_stop).performClick();
        // The second press resumes, so the time counts again.
        awaitCounting(R.id.txt_time_meter);

        endTrip();
        awaitSnack("Đã gửi lệnh kết thúc, đồng hồ sẽ ngưng tính tiền");
        TripFixture.await(() -> app.getRootTaxiModel().getStateBT() == 1);
    }

    @Test
    public void whenTheServerStopsAnsweringTheFaceGoesOnFromTheMeter() throws Exception {
        startTrip();
        // The server must have synced state 6 before it goes quiet.
        trip.synced(6);
        trip.server.setAnswering(false);
        TripFixture.await(() -> app.getRootTaxiModel().isError());
        awaitCounting(R.id.txt_money_meter);
        assertEquals(View.VISIBLE, trip.view(R.id.ll_face).getVisibility());
        assertEquals("XE ĐANG CHỞ KHÁCH", trip.main.Title.getText().toString());
    }

    @Test
    public void aSilentMeterOrALostLinkFailsTheCommand() throws Exception {
        // Silent from the start, so the start command already gets no answer.
        meter.setAnswering(false);
        startTrip();
        // No answer within the service's wait.
        awaitSnack("Bắt đầu cuốc không thành công, vui lòng thử lại");
        trip.synced(6);

        meter.drop();
        TripFixture.await(() -> trip.text(R.id.txt_status_blutooth).equals(trip.main.getString(R.string.bluetooth_false)));
        // Once the link is lost, the stop button is hidden.
        assertEquals(View.GONE, trip.view(R.id.btn_state_chokhach_stop).getVisibility());
        endTrip();
        awaitSnack("Kết thúc cuốc không thành công, vui lòng thử lại");
    }
}
