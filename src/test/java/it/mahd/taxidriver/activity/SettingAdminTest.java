/*
 * Robolectric tests that drive the admin settings screen, the Bluetooth device picker, the
 * driver's meter-device screen, the update dialog and the admin login dialog, all against the
 * values the application stores. Each test builds its screens through Robolectric and acts through
 * clicks that drain the main looper. It then reads back either the JSON setting the application
 * holds, which stored() parses, or the intents, results and toasts the shadows record. Tests that
 * need stored values seed app.Setting themselves; where they don't, the tests expect it to read as
 * an empty string. Only the admin-check test sets the server field: it routes HTTP to a local
 * server through the proxy system properties, and tearDown stops that server and clears those
 * properties.
 */
package it.mahd.taxidriver.activity;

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
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;

import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.SettingMode;

@RunWith(RobolectricTestRunner.class)
public class SettingAdminTest {
    /**
     * The running application, cast so that its stored values (Setting, IsCheckDistance) can be
     * seeded and read back directly.
     */
    private DDApplication app;
    /**
     * Null in every test except the admin check, and tearDown uses that null check to decide
     * whether to undo the proxy settings.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        app = (DDApplication) RuntimeEnvironment.getApplication();
        // Grants the Bluetooth connect permission up front so that screens listing bonded devices
        // or reading device names can run without a permission failure.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @After
    public void tearDown() {
        // System properties outlive a single test in the same JVM, so the proxy host and port are
        // cleared together with the server that set them; otherwise later HTTP calls would go to a
        // stopped port.
        if (server != null) {
            server.stop(0);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /**
     * Works for EditText fields as well, since EditText is a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checkboxes and switches both extend CompoundButton, so this one helper reads either kind.
     */
    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Draining the main looper runs whatever the click posted, such as dialogs, saves or
        // activity starts, before the test asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingMode stored() {
        // Parses a new SettingMode on each call, so it reflects only what was last saved to
        // storage and not what the screen currently shows.
        return new Gson().fromJson(app.Setting.getValue(), SettingMode.class);
    }

    /**
     * Builds the same kind of result intent the picker returns, keyed by BluetoothActivity's own
     * extra constants.
     */
    private static Intent device(String address, String name) {
        return new Intent().putExtra(BluetoothActivity.EXTRA_DEVICE_ADDRESS, address)
                .putExtra(BluetoothActivity.EXTRA_DEVICE_NAME, name);
    }

    @Test
    public void showsTheStoredSettings() {
        SettingMode setting = new SettingMode();
        setting.setMacongty("XX01");
        setting.setSotai("101");
        setting.setNameWifi("Taxi");
        setting.setPassWifi("pw1");
        setting.setBluetoothName("Meter A");
        setting.setUseBluetooth(true);
        setting.setCheckBluetooth(true);
        setting.setSoundNoti(true);
        setting.setSelectUpdateGPS(1);
        // The setting is stored as Gson JSON, while the distance check is kept as a separate
        // application value outside SettingMode.
        app.Setting.setValue(new Gson().toJson(setting));
        app.IsCheckDistance.setValue(true);

        // setup() runs create, start and resume, so the views are filled from storage before any
        // assertion.
        SettingAdmin activity = Robolectric.buildActivity(SettingAdmin.class).setup().get();
        assertEquals("Cài đặt admin", activity.getActionBar().getTitle());
        assertEquals("XX01", text(activity, R.id.edt_congty_setting));
        assertEquals("101", text(activity, R.id.edt_sotai_setting));
        assertEquals("Taxi", text(activity, R.id.edt_name_wifi_setting));
        assertEquals("pw1", text(activity, R.id.edt_pass_wifi_setting));
        assertEquals("Meter A", text(activity, R.id.txt_bluetooth));
        assertTrue(checked(activity, R.id.cb_use_bluetooth_setting));
        // With useBluetooth true, both Bluetooth sections are shown on open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bluetooth_setting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bluetooth_sw).getVisibility());
        assertTrue(checked(activity, R.id.sw_check_bluetooth));
        assertTrue(checked(activity, R.id.sw_check_distance));
        assertTrue(checked(activity, R.id.sw_sound_noti));
        // These flags were never set in the seed, so they keep their false default.
        assertFalse(checked(activity, R.id.sw_user_bluetooth));
        assertFalse(checked(activity, R.id.sw_user_set_sotai));
        assertFalse(checked(activity, R.id.sw_hard_screen_brightess));
        // The spinner position matches the stored selectUpdateGPS value, 1.
        assertEquals(1, ((Spinner) activity.findViewById(R.id.selectUpdateGPS)).getSelectedItemPosition());
        // Saving an untouched form writes back the company code it was loaded with.
        click(activity, R.id.btn_save_setting);
        assertEquals("XX01", stored().getMacongty());
    }

    @Test
    public void editsWaitForSaveWhichStoresThemAndRestartsThroughTheLauncher() {
        // With nothing stored, useBluetooth is false, so both Bluetooth sections start hidden.
        SettingAdmin activity = Robolectric.buildActivity(SettingAdmin.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bluetooth_setting).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bluetooth_sw).getVisibility());
        // Ticking the checkbox shows both sections immediately, without a save.
        click(activity, R.id.cb_use_bluetooth_setting);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bluetooth_setting).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_bluetooth_sw).getVisibility());
        // Clicks each of the six switches once, turning each from off to on.
        for (int id : new int[]{R.id.sw_check_bluetooth, R.id.sw_user_bluetooth, R.id.sw_sound_noti,
                R.id.sw_user_set_sotai, R.id.sw_hard_screen_brightess, R.id.sw_check_distance}) {
            click(activity, id);
        }
        // Only the distance check is stored at once; the rest waits for Save
        assertTrue(app.IsCheckDistance.getValue());
        // The setting JSON is still empty, which shows that the switch clicks did not save it.
        assertEquals("", app.Setting.getValue());
        ((EditText) activity.findViewById(R.id.edt_sotai_setting)).setText("202");
        ((EditText) activity.findViewById(R.id.edt_name_wifi_setting)).setText(" Taxi 5G ");
        ((EditText) activity.findViewById(R.id.edt_pass_wifi_setting)).setText(" pw2 ");
        ((Spinner) activity.findViewById(R.id.selectUpdateGPS)).setSelection(1);
        // Lets the spinner's selection listener run before Save reads the form.
        shadowOf(Looper.getMainLooper()).idle();

        // Save builds the whole SettingMode from the form at this point.
        click(activity, R.id.btn_save_setting);
        SettingMode saved = stored();
        // The company field was never typed into and storage was empty, so FD05 comes from a
        // default rather than from this test.
        assertEquals("FD05", saved.getMacongty());
        assertEquals("202", saved.getSotai());
        // The Wi-Fi name and password are trimmed on save: " Taxi 5G " is stored as "Taxi 5G", and
        // " pw2 " as "pw2".
        assertEquals("Taxi 5G", saved.getNameWifi());
        assertEquals("pw2", saved.getPassWifi());
        assertEquals(1, saved.getSelectUpdateGPS());
        // All six flags are true because each control was toggled once from off.
        assertTrue(saved.isUseBluetooth() && saved.isCheckBluetooth() && saved.isUserSettingBT()
                && saved.isSoundNoti() && saved.isUserSetSoTai() && saved.isHardScreenBrightess());
        assertEquals("Lưu thông tin thành công", ShadowToast.getTextOfLatestToast());
        // Saving stops AdsunService and then restarts the app through SplashScreenActivity.
        assertEquals(AdsunService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Masking keeps only the three required bits, so other flags on the intent do not fail the
        // check.
        assertEquals(flags, restart.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void picksABondedDeviceThroughBluetoothActivityAndBackKeepsTheOldOne() {
        // Two bonded devices with names, so the picker has two rows to choose from.
        BluetoothDevice meterA = ShadowBluetoothDevice.newInstance("00:11:22:33:44:01");
        shadowOf(meterA).setName("Meter A");
        BluetoothDevice meterB = ShadowBluetoothDevice.newInstance("00:11:22:33:44:02");
        shadowOf(meterB).setName("Meter B");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(meterA, meterB)));
        // Minimal JSON that turns on only useBluetooth, so the device button is shown; Gson leaves
        // every other field at its default.
        app.Setting.setValue("{\"useBluetooth\":true}");
        SettingAdmin activity = Robolectric.buildActivity(SettingAdmin.class).setup().get();

        click(activity, R.id.btn_bluetooth);
        // The device button starts the picker for a result, using the login request code.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(SettingAdmin.REQUEST_CONNECT_DEVICE_LOGIN, request.requestCode);
        // Starts the picker with the very intent SettingAdmin sent, as the system would.
        BluetoothActivity picker = Robolectric.buildActivity(BluetoothActivity.class, request.intent).setup().get();
        // The list is the first child of the picker's content view.
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, list.getAdapter().getCount());
        // HashSet iteration order is not fixed, so the row for Meter B is found by checking row 0
        // first, falling back to row 1; rows read "name", newline, "address".
        int row = list.getAdapter().getItem(0).equals("Meter B\n00:11:22:33:44:02") ? 0 : 1;
        assertEquals("Meter B\n00:11:22:33:44:02", list.getAdapter().getItem(row));
        // Tapping a row finishes the picker with RESULT_OK and the device extras.
        list.performItemClick(null, row, row);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's code and data back to SettingAdmin, as onActivityResult would
        // receive them.
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Meter B", text(activity, R.id.txt_bluetooth));

        // Back in the picker: RESULT_CANCELED, the chosen device stays
        click(activity, R.id.btn_bluetooth);
        request = shadowOf(activity).getNextStartedActivityForResult();
        picker = Robolectric.buildActivity(BluetoothActivity.class, request.intent).setup().get();
        // Back finishes the picker without choosing a device, so the result is RESULT_CANCELED.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // A cancelled pick leaves the earlier choice in place.
        assertEquals("Meter B", text(activity, R.id.txt_bluetooth));

        // The chosen device's name and address are stored only on Save.
        click(activity, R.id.btn_save_setting);
        assertEquals("Meter B", stored().getBluetoothName());
        assertEquals("00:11:22:33:44:02", stored().getBluetoothAddress());
    }

    @Test
    public void upFinishesWithoutAResultOrSaving() {
        SettingAdmin activity = Robolectric.buildActivity(SettingAdmin.class).setup().get();
        // A change is made first, so the test can show that leaving through Up discards it.
        click(activity, R.id.sw_sound_noti);
        // clickMenuItem returns true when the activity handled the Up item.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // No result intent is set and storage stays empty, so the switch change is dropped.
        assertNull(shadowOf(activity).getResultIntent());
        assertEquals("", app.Setting.getValue());
    }

    @Test
    public void driverChoosesTheMeterDeviceWhichIsStoredAtOnce() {
        // Only sotai is seeded, to check that choosing a device keeps the rest of the setting.
        app.Setting.setValue("{\"sotai\":\"101\"}");
        ConnectBluetoothActivity activity = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup().get();
        // With no device stored, the driver's screen shows a placeholder text.
        assertEquals("Chưa chọn thiết bị", text(activity, R.id.txt_bluetooth_device));

        click(activity, R.id.btn_choose_device);
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothActivity.class.getName(), request.intent.getComponent().getClassName());
        // Feeds a made-up OK result straight in, without running the picker.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, device("00:11:22:33:44:02", "Meter B"));
        // The screen shows the name and address on two lines and stores both at once, with no save
        // step, keeping sotai.
        assertEquals("Meter B\n00:11:22:33:44:02", text(activity, R.id.txt_bluetooth_device));
        assertEquals("00:11:22:33:44:02", stored().getBluetoothAddress());
        assertEquals("Meter B", stored().getBluetoothName());
        assertEquals("101", stored().getSotai());

        // The stored device shows when the screen opens again; a cancelled choice changes nothing
        activity = Robolectric.buildActivity(ConnectBluetoothActivity.class).setup().get();
        assertEquals("Meter B\n00:11:22:33:44:02", text(activity, R.id.txt_bluetooth_device));
        click(activity, R.id.btn_choose_device);
        request = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with null data changes neither the text nor storage.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Meter B\n00:11:22:33:44:02", text(activity, R.id.txt_bluetooth_device));
        assertEquals("00:11:22:33:44:02", stored().getBluetoothAddress());
    }

    @Test
    public void updateDialogOpensThePlayStorePage() {
        // A bare Activity is enough as a host, since showUpdateDialog is static and takes the
        // activity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Main.showUpdateDialog("2.5", host);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message carries the version string that was passed in.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("2.5"));
        // The positive button opens the app's store page through an ACTION_VIEW market URI.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("market://details?id=it.mahd.taxidriver", play.getDataString());
    }

    @Test
    public void adminCheckGivesNoTokenWhenTheServerFails() throws Exception {
        // Binding to port 0 takes a free ephemeral port on loopback.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            // Every request gets a 503 reply with no body (a length of -1).
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        server.start();
        // Routes the app's plain HTTP through the local server by way of the JVM proxy properties.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        fleet.TlsTunnel.start();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The "none" sentinel tells apart a callback not yet called from a callback that delivered
        // null.
        final String[] token = {"none"};
        // The lambda cannot assign to a local variable, so it writes into a one-element array
        // instead.
        new LoginAdminDialog(host, result -> token[0] = result).showDialogLogin();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("admin2024");
        // The positive button submits the password typed into the dialog's field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls up to 1000 times, 10 ms apart, draining the main looper each time so the callback
        // posted there can run; it stops as soon as the token changes.
        for (int i = 0; i < 1000 && "none".equals(token[0]); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A failed server reply yields a null token and the server-error toast.
        assertNull(token[0]);
        assertEquals(host.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
    }
}
