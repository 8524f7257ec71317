package it.mahd.taxidriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.gson.Gson;

import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import fleet.FleetServer;
import it.mahd.taxidriver.Main;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.TripFixture;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.event.LoginEvent;
import it.mahd.taxidriver.model.SettingMode;

/** The login screen's jobs, against the fleet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The ANDROID_ID given to the phone before each test. Tests that need an unknown device switch
     * to another id, and switching back to DEVICE_1 makes login succeed again.
     */
    private static final String DEVICE_1 = "a1b2c3d4e5f60001";
    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
    /**
     * Every screen a test starts is kept, because one test may start several and tearDown has to
     * end each of them.
     */
    private final List<ActivityController<LoginActivity>> controllers = new ArrayList<>();
    private FleetServer server;
    /**
     * Only the offline test creates this server, so it stays null elsewhere; tearDown checks for
     * that.
     */
    private HttpServer down;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // The loading dots would keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // Set up before any screen is started, so the first screen of the test already finds it.
        TripFixture.newEventBus();
        device(DEVICE_1);
        // Granted before the screen starts, so location is read without a permission prompt. The
        // distance tests depend on these position reads.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Started last, once the device id and permissions are in place. Each test gets its own
        // server, and tearDown stops it.
        server = FleetServer.start("stubs/fleet/accounts.json");
    }

    @After
    public void tearDown() {
        for (ActivityController<LoginActivity> controller : controllers) {
            // A setup() controller is resumed, so it goes through pause and stop before destroy.
            // This keeps any screen from staying resumed into the next test.
            controller.pause().stop().destroy();
        }
        // Sticky events stay on the default bus between tests. A LoginEvent posted in one test
        // would otherwise reach the next test's screen.
        EventBus.getDefault().removeAllStickyEvents();
        if (down != null) {
            down.stop(0);
        }
        // The server is stopped only after every screen has been destroyed.
        server.stop();
        ShadowChoreographer.setPaused(false);
    }

    private void device(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private void storeSetting(SettingMode setting) {
        // The settings are stored as one JSON string. These helpers write and read it with Gson.
        app.Setting.setValue(new Gson().toJson(setting));
    }

    private SettingMode savedSetting() {
        return new Gson().fromJson(app.Setting.getValue(), SettingMode.class);
    }

    private void start() {
        // setup() runs create, start and resume. idle() then runs the work those steps posted.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        controllers.add(controller);
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Moves the paused looper clock on by 20 ms, so posted messages and short delays run while
        // frame callbacks stay held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    // Runs the main looper, giving background threads time, until done or about 10 s.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each pass gives 20 ms of looper time plus 20 ms of real sleep for the worker thread. 500
        // passes come to about 10 s of each.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        // Checked once more after the loop, so a timeout fails here with "timed out" instead of
        // asserting on a stale screen.
        assertTrue("timed out", done.getAsBoolean());
        // The reply's onPostExecute is posted to the main looper after the worker finishes. This
        // last idle runs it before the caller asserts.
        idle();
    }

    // Runs an action that starts one request (AsyncTask) and waits until its reply is handled: the
    // pool has finished a task and is idle, so a task left by an earlier test is not taken for it.
    private static void request(Runnable action) throws InterruptedException {
        // Declared only as an Executor. The cast is what gives access to the task counters.
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Read before the action, so only tasks that finish afterwards count.
        final long done = pool.getCompletedTaskCount();
        action.run();
        // All three are required. A rise in completed tasks alone could come from an older task
        // while the new one is still queued or running.
        await(() -> pool.getCompletedTaskCount() > done && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    private void clickAndWait(View view) throws InterruptedException {
        request(view::performClick);
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void fill(String user, String password, String soTai) {
        ((EditText) view(R.id.edt_user)).setText(user);
        ((EditText) view(R.id.edt_matkhau)).setText(password);
        ((EditText) view(R.id.edt_sotai)).setText(soTai);
    }

    private static AlertDialog dialog() {
        // This is the newest AlertDialog of the whole test, and it stays the newest until another
        // one is shown. assertSame on it therefore proves that nothing new appeared.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        // Throws NullPointerException when no AlertDialog has been shown yet.
        return shadowOf(dialog()).getMessage().toString();
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    // The next screen opened, skipping the system screens asked for on the way.
    private String opened() {
        ShadowActivity shadow = shadowOf(activity);
        // getNextStartedActivity consumes each intent it returns. Action-only intents, such as
        // settings screens, have no component and are passed over. The result is null when nothing
        // with a component was started.
        for (Intent intent = shadow.getNextStartedActivity(); intent != null; intent = shadow.getNextStartedActivity()) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    private static Location at(String provider, double lat, double lng) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Set to now; a new Location otherwise carries time 0.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void theLauncherOpensTheLoginScreen() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // The splash forwards to the login screen and finishes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void loginStoresTheTokenAndSettingsThenOpensMain() throws Exception {
        start();
        CheckBox remember = view(R.id.cb_remember_pass);
        assertFalse(remember.isChecked());
        // Hidden when no Bluetooth check is stored. The Bluetooth test shows the visible case.
        assertEquals(View.GONE, view(R.id.txt_login_status).getVisibility());
        fill("0900000001", "matkhau1", "101");
        remember.setChecked(true);
        clickAndWait(view(R.id.btn_ok));

        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // Only these two flags are compared, so other flags on the intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                main.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(activity.isFinishing());
        // Only non-emptiness is checked, because the token's value comes from the server.
        assertFalse(app.Token.getValue().isEmpty());
        assertFalse(app.IsHandleLogout.getValue());
        assertEquals("0900000001", app.User.getValue());
        SettingMode saved = savedSetting();
        assertEquals("Vios_G", saved.getModel());
        assertEquals(4, saved.getSocho());
        assertEquals("CAR", saved.getIcon());
        assertEquals("0900000001", saved.getUser());
        assertEquals("matkhau1", saved.getPassword());
        assertEquals("101", saved.getSotai());
        // Equals the password here because remember is ticked. Unticked, it is saved as "" (see
        // the remembered-password test).
        assertEquals("matkhau1", saved.getPassDisplay());
    }

    @Test
    public void aRefusedLoginShowsTheServerMessageOrLostDevice() throws Exception {
        start();
        fill("0900000001", "sai", "101");
        clickAndWait(view(R.id.btn_ok));
        assertEquals("Thông báo đăng nhập", title());
        assertEquals("Sai tài khoản hoặc mật khẩu", message());

        // Another driver's device: the server's text is swapped for the app's own.
        device("a1b2c3d4e5f60002");
        fill("0900000001", "matkhau1", "101");
        clickAndWait(view(R.id.btn_ok));
        assertEquals(activity.getString(R.string.lost_device), message());
        // A lost-device reply leaves the token empty, and no screen opens.
        assertEquals("", app.Token.getValue());
        assertNull(opened());
    }

    @Test
    public void withTheDistanceCheckTheLoginSendsThePhonePosition() throws Exception {
        // Set before start() so the screen starts with the distance check on.
        app.IsCheckDistance.setValue(true);
        // Far from the company: the GoogleApiClient's last location, read once connected.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 10.7769, 106.7009));
        start();
        fill("0900000001", "matkhau1", "101");
        clickAndWait(view(R.id.btn_ok));
        assertEquals("Xe không ở trong khu vực của công ty", message());

        // A fix near the company arrives through the location updates.
        shadowOf(locationManager).simulateLocation(at(LocationManager.GPS_PROVIDER, 21.03, 105.85));
        // Delivers the simulated fix to the listeners before the next click.
        idle();
        // The fields still hold what fill() put there above.
        clickAndWait(view(R.id.btn_ok));
        assertEquals(Main.class.getName(), opened());
    }

    @Test
    public void withGpsOffTheLocationSettingsAreAskedForAndGpsTrackerGivesThePosition() throws Exception {
        app.IsCheckDistance.setValue(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        start();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked.intent.getAction());
        // The request code the screen passes with the settings request; the value is checked as it
        // stands.
        assertEquals(4, asked.requestCode);
        // Coming back without turning GPS on gives only a toast, and the screen stays.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals("chua bat gps", ShadowToast.getTextOfLatestToast());

        // Only GPSTracker listens to the network provider while GPS is off.
        shadowOf(locationManager).simulateLocation(at(LocationManager.NETWORK_PROVIDER, 21.03, 105.85));
        idle();
        fill("0900000001", "matkhau1", "101");
        clickAndWait(view(R.id.btn_ok));
        assertEquals(Main.class.getName(), opened());
    }

    @Test
    public void aKdvAccountLogsInWithoutSoTaiAndGetsItFromTheServer() throws Exception {
        app.IsKDV.setValue(true);
        start();
        assertEquals(View.GONE, view(R.id.ll_sotai).getVisibility());
        assertEquals(View.GONE, view(R.id.view1).getVisibility());
        // An empty số tài is accepted here only because the account is KDV. For others an empty
        // field is refused before any request.
        fill("0900000009", "kdv123", "");
        clickAndWait(view(R.id.btn_ok));
        assertEquals(Main.class.getName(), opened());
        SettingMode saved = savedSetting();
        assertEquals("909", saved.getSotaiKdv());
        assertEquals("0900000009", saved.getUserKdv());
        assertEquals("kdv123", saved.getPasswordKdv());
        // The regular số tài stays empty; the server's value goes to the KDV field only.
        assertEquals("", saved.getSotai());
    }

    @Test
    public void withoutNetworkOrReplyTheOfflineLoginIsOfferedOrAnErrorShown() throws Exception {
        // A server that fails every request: a refused proxy would make the connection go direct.
        down = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
        System.setProperty("http.proxyPort", String.valueOf(down.getAddress().getPort()));
        start();
        fill("0900000001", "matkhau1", "101");
        clickAndWait(view(R.id.btn_ok));
        // With IsSongSong off, a failed request shows only the server error.
        assertEquals(activity.getString(R.string.error_server), message());

        // KDV accounts get no offline login.
        app.IsSongSong.setValue(true);
        app.IsKDV.setValue(true);
        clickAndWait(view(R.id.btn_ok));
        assertEquals(activity.getString(R.string.error_server), message());

        app.IsSongSong.setValue(false);
        app.IsKDV.setValue(false);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network means no network. That case is caught before any request, so a
        // plain click is enough and the message shows at once.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        view(R.id.btn_ok).performClick();
        assertEquals(activity.getString(R.string.ket_noi_mang), message());
        // Restored so the later steps reach the failing server again.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        app.IsSongSong.setValue(true);
        // With network present, the failed request and IsSongSong on lead to the offline offer.
        clickAndWait(view(R.id.btn_ok));
        assertEquals("Không có kết nối mạng bạn có muốn đăng nhập offline", message());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the offer is waited on through the finishing screen, not through the request
        // pool.
        await(() -> activity.isFinishing());
        assertEquals("token tam", app.Token.getValue());
        assertEquals(Main.class.getName(), opened());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        start();
        fill("0900000001", "", "101");
        // No request is sent, so there is nothing to wait for.
        view(R.id.btn_ok).performClick();
        assertEquals("Vui lòng cài đặt mã công ty, số tài, mật khẩu đầy đủ trước khi đăng nhập", message());
        // The message is also the newest dialog of any kind, so no progress dialog followed it.
        assertSame(dialog(), ShadowDialog.getLatestDialog());
    }

    @Test
    public void bluetoothCheckBlocksLoginAndALoginEventHidesTheStatusLine() throws Exception {
        SettingMode setting = new SettingMode();
        setting.setUseBluetooth(true);
        setting.setCheckBluetooth(true);
        storeSetting(setting);
        start();
        TextView status = view(R.id.txt_login_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("YÊU CẦU XÁC THỰC BLUETOOTH", status.getText().toString());
        fill("0900000001", "matkhau1", "101");
        view(R.id.btn_ok).performClick();
        assertEquals("CHƯA XÁC THỰC BLUETOOTH", title());
        assertSame(dialog(), ShadowDialog.getLatestDialog());

        // A sticky LoginEvent that is no Bluetooth check (checkBT false) hides the line; the gate stays shut.
        LoginEvent event = new LoginEvent();
        // checkBT is left false, so this event is no Bluetooth check; the existing comment relies
        // on that.
        event.setProgIdConnectBT(2);
        EventBus.getDefault().postSticky(event);
        // A new screen is started after posting. A sticky event reaches a subscriber when it
        // registers.
        start();
        assertEquals(View.GONE, view(R.id.txt_login_status).getVisibility());
        fill("0900000001", "matkhau1", "101");
        view(R.id.btn_ok).performClick();
        // Hiding the status line does not lift the Bluetooth gate.
        assertEquals("CHƯA XÁC THỰC BLUETOOTH", title());
    }

    @Test
    public void theRememberedPasswordIsPrefilledAndDroppedWhenUnticked() throws Exception {
        SettingMode setting = new SettingMode();
        setting.setUser("0900000001");
        setting.setPassword("matkhau1");
        setting.setPassDisplay("matkhau1");
        setting.setSotai("101");
        storeSetting(setting);
        start();
        assertEquals("0900000001", ((EditText) view(R.id.edt_user)).getText().toString());
        assertEquals("matkhau1", ((EditText) view(R.id.edt_matkhau)).getText().toString());
        assertEquals("101", ((EditText) view(R.id.edt_sotai)).getText().toString());
        CheckBox remember = view(R.id.cb_remember_pass);
        // Ticked at start because a password was stored.
        assertTrue(remember.isChecked());
        remember.setChecked(false);
        clickAndWait(view(R.id.btn_ok));
        assertEquals(Main.class.getName(), opened());
        // Unticking drops the shown password from the stored setting.
        assertEquals("", savedSetting().getPassDisplay());
    }

    @Test
    public void aStoredTokenSkipsTheForm() throws Exception {
        // Both a token and a stored số tài are needed to skip the form.
        app.Token.setValue("token cu");
        SettingMode setting = new SettingMode();
        setting.setSotai("101");
        storeSetting(setting);
        start();
        assertEquals(Main.class.getName(), opened());
        assertTrue(activity.isFinishing());

        // Without a số tài the form shows, and the button goes on without asking the server.
        app.getSetting().setSotai("");
        // The first screen has finished, so a fresh one is started with the changed setting.
        start();
        assertFalse(activity.isFinishing());
        // The token is still set, so the button opens Main without a request.
        view(R.id.btn_ok).performClick();
        assertEquals(Main.class.getName(), opened());
        assertEquals("token cu", app.Token.getValue());
    }

    @Test
    public void forgotPasswordSendsTheRequestForAValidPhoneOnly() throws Exception {
        start();
        view(R.id.btnForgetPass).performClick();
        assertEquals("Vui lòng nhập số điện thoại vào ô tên đăng nhập!", message());
        ((EditText) view(R.id.edt_user)).setText("090000");
        // A six-digit entry is refused as invalid; the ten-digit one below passes.
        view(R.id.btnForgetPass).performClick();
        assertEquals("Vui lòng nhập số điện thoại hợp lệ!", message());

        ((EditText) view(R.id.edt_user)).setText("0900000001");
        view(R.id.btnForgetPass).performClick();
        assertTrue(message().startsWith("Tin nhắn chứa mật khẩu sẽ được gửi đến số: 0900000001."));
        // Only the confirm button sends the request.
        clickAndWait(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Đã gửi yêu cầu lấy lại mật khẩu vui lòng kiểm tra tin nhắn!", message());

        // A phone the server doesn't know: status 0, nothing more is shown.
        ((EditText) view(R.id.edt_user)).setText("0911111111");
        view(R.id.btnForgetPass).performClick();
        AlertDialog confirm = dialog();
        clickAndWait(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Status 0 shows no new dialog, so the confirmation stays the newest.
        assertSame(confirm, dialog());
    }

    private void adminLogin(String password) throws InterruptedException {
        AlertDialog login = dialog();
        assertEquals("Đăng nhập admin", shadowOf(login).getTitle().toString());
        ((EditText) shadowOf(login).getView()).setText(password);
        clickAndWait(login.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void theAdminGateOpensSettingAdminForTheRightPasswordOnly() throws Exception {
        start();
        view(R.id.img_login_admin).performClick();
        adminLogin("sai");
        assertEquals("Sai mật khẩu admin", ShadowToast.getTextOfLatestToast());
        // A wrong password opens no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The Bluetooth button goes through the same admin login.
        view(R.id.imgb_bluetooth).performClick();
        adminLogin("admin2024");
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingAdmin.class.getName(), settings.intent.getComponent().getClassName());
        // Back from the settings is no answer of the Bluetooth picker: the meter scan is not skipped.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(app.ignoreScanBT);
    }

    @Test
    public void theSoTaiLockTogglesOnlyWhenTheDriverMaySetIt() throws Exception {
        start();
        EditText soTai = view(R.id.edt_sotai);
        // Without userSetSoTai the lock does nothing, and the field stays disabled.
        view(R.id.icon_sotai_login).performClick();
        assertFalse(soTai.isEnabled());

        app.getSetting().setUserSetSoTai(true);
        // A new screen is started so it picks up the changed flag.
        start();
        soTai = view(R.id.edt_sotai);
        ImageButton lock = view(R.id.icon_sotai_login);
        lock.performClick();
        assertTrue(soTai.isEnabled());
        // The drawable is identified by the resource it was created from.
        assertEquals(R.drawable.ic_unlocked, shadowOf(lock.getDrawable()).getCreatedFromResId());
        lock.performClick();
        assertFalse(soTai.isEnabled());
        assertEquals(R.drawable.ic_locked, shadowOf(lock.getDrawable()).getCreatedFromResId());
    }

    private PopupMenu menu() {
        view(R.id.btnActionMenu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void choose(PopupMenu popup, int id) {
        // The listener is called directly, because the menu is never actually shown. The same
        // popup serves several choices in a row.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
        idle();
    }

    @Test
    public void theMenuOpensBluetoothSettingTheAdminGateAndAsksBeforeExit() throws Exception {
        app.getSetting().setUseBluetooth(true);
        start();
        PopupMenu popup = menu();
        assertTrue(popup.getMenu().findItem(R.id.action_settings_bluetooth).isVisible());
        choose(popup, R.id.action_settings_bluetooth);
        assertEquals("Vui lòng cài đặt bluetooth bằng quyền admin trước khi cài đặt.", ShadowToast.getTextOfLatestToast());
        // Once the admin has allowed it, the same item opens the Bluetooth screen.
        app.getSetting().setUserSettingBT(true);
        choose(popup, R.id.action_settings_bluetooth);
        assertEquals(ConnectBluetoothActivity.class.getName(), opened());

        choose(popup, R.id.action_settings_admin);
        assertEquals("Đăng nhập admin", title());

        choose(popup, R.id.action_exit);
        assertEquals("Yêu cầu xác nhận", title());
        // Declining exit keeps the screen open and leaves IsExit false.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(app.IsExit.getValue());

        app.IsKDV.setValue(true);
        // A new menu is opened so item visibility is worked out with IsKDV set.
        Menu kdv = menu().getMenu();
        assertFalse(kdv.findItem(R.id.action_settings_bluetooth).isVisible());
        assertFalse(kdv.findItem(R.id.action_settings_admin).isVisible());
        assertTrue(kdv.findItem(R.id.action_exit).isVisible());
    }

    @Test
    public void theVersionIsShownAndANewerOneOnGooglePlayOffered() throws Exception {
        start();
        assertEquals("Phiên bản 1.0", ((TextView) view(R.id.txt_version_app)).getText().toString());
        assertNull(dialog());
        // An empty Play version offers no update.
        app.versionGooglePlay.setValue("");
        start();
        assertNull(dialog());

        // 1.5 is newer than the installed 1.0, so the dialog shows.
        app.versionGooglePlay.setValue("1.5");
        start();
        assertEquals("Cập nhật ứng dụng", title());
        assertTrue(message().contains("1.5"));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=it.mahd.taxidriver", shadowOf(activity).getNextStartedActivity().getDataString());

        // Number by number: 1.10 is newer than 1.9.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        app.versionGooglePlay.setValue("1.10");
        start();
        assertTrue(message().contains("1.10"));
    }

    @Test
    public void fiveIdleMinutesBlankTheWindowUntilATouch() {
        // The blanking happens only with this setting on.
        app.getSetting().setHardScreenBrightess(true);
        start();
        // Handler delays still run while frame callbacks are paused, so five minutes of looper
        // time trigger the blanking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        WindowManager.LayoutParams window = activity.getWindow().getAttributes();
        assertEquals(0f, window.alpha, 0);
        // A down event at (1, 1), with down time, event time and meta state all 0.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(1f, window.alpha, 0);
        // The brightness override is cleared back to the system value.
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, window.screenBrightness, 0);
    }

    @Test
    public void runAutoLoginGetsATokenForThisDeviceAndOpensMain() throws Exception {
        SettingMode setting = new SettingMode();
        setting.setUser("0900000001");
        setting.setSotai("101");
        storeSetting(setting);
        start();
        // A device the server doesn't know: the stored token is cleared.
        device("a1b2c3d4e5f60002");
        // Set after start(). A token present at start would skip the form and finish the screen.
        app.Token.setValue("token cu");
        request(activity::runAutoLogin);
        assertEquals("", app.Token.getValue());
        assertNull(opened());

        device(DEVICE_1);
        request(activity::runAutoLogin);
        assertNotEquals("", app.Token.getValue());
        assertEquals(Main.class.getName(), opened());
        assertTrue(activity.isFinishing());
    }
}
