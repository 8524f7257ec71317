package it.mahd.taxidriver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import fleet.FleetServer;
import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.activity.LoginActivity;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.DieuXeDialog;

/**
 * The trip screen as the app opens it, shared by the tests of Main and Book: the fleet server
 * stand-in, a driver signed in on the login screen, the service the login screen starts, and Main
 * opened by the login screen's intent, with Book in it.
 */
public class TripFixture {
    /**
     * The account that start() signs in with and that dispatch offers customers to.
     */
    public static final String DRIVER = "0900000001";
    public final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    public FleetServer server;
    public ActivityController<Main> controller;
    public Main main;
    private ServiceController<AdsunService> service;
    private String user;

    public void start() throws Exception {
        start(DRIVER, "matkhau1", "101");
    }

    public void start(String user, String password, String soTai) throws Exception {
        // The loading dots would keep the main looper busy for ever.
        ShadowChoreographer.setPaused(true);
        newEventBus();
        this.user = user;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60001");
        // Granted up front, so no permission prompt interrupts sign-in.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The server is started once and reused if start is called again.
        if (server == null) {
            server = FleetServer.start("stubs/fleet/accounts.json");
        }
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user)).setText(user);
        ((EditText) login.findViewById(R.id.edt_matkhau)).setText(password);
        ((EditText) login.findViewById(R.id.edt_sotai)).setText(soTai);
        login.findViewById(R.id.btn_ok).performClick();
        Intent[] next = new Intent[1];
        // opened() consumes the intents it reads, so the first match is kept and not looked for
        // again.
        await(() -> next[0] != null || (next[0] = opened(login, Main.class)) != null);
        // Created by hand from the intent the login screen started.
        service = Robolectric.buildService(AdsunService.class, shadowOf(app).getNextStartedService()).create();
        controller = Robolectric.buildActivity(Main.class, next[0]).setup();
        main = controller.get();
        idle();
    }

    /** The screen the login screen opened, skipping the system screens asked for on the way; or null. */
    public static Intent opened(LoginActivity login, Class<?> screen) {
        // getNextStartedActivity removes each intent it returns. Screens skipped here cannot be
        // read again.
        for (Intent intent = shadowOf(login).getNextStartedActivity(); intent != null; intent = shadowOf(login).getNextStartedActivity()) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * A new default EventBus for each test: Robolectric drops the main looper's messages between
     * tests, and a bus whose main-thread message was dropped never delivers on the main thread again.
     */
    public static void newEventBus() throws ReflectiveOperationException {
        // Depends on EventBus's private field name. Clearing it makes getDefault build a new bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    public void stop() throws Exception {
        // The screen's own requests on the serial executor (its config, the avatar) answer now, not in the next test.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(10, TimeUnit.SECONDS);
        idle();
        // A test may already have destroyed Main.
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
        // Restores frames for tests that do not use this fixture.
        ShadowChoreographer.setPaused(false);
    }

    public Book book() {
        return (Book) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public <T extends View> T view(int id) {
        return main.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Presses a button of the latest alert dialog. */
    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    public static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    public static void idle() {
        // Advances the looper's clock by 20 ms, running what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper, giving the service and requests time, until done or about 10 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Each round gives 20 ms of looper time and 20 ms of real time, so 500 rounds are about 10
        // s. The condition is checked once more for the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
        idle();
    }

    /**
     * The server offers a customer (Hồ Gươm to Nội Bài) to the driver, with a promotion key of its
     * data or null and a route id or 0; returns the order once the offer dialog shows.
     */
    public int dispatch(String promotion, int route) throws InterruptedException {
        int order = server.dispatch("Hồ Gươm", 21.0288, 105.8525, "Nội Bài", 21.2187, 105.8042, "Minh",
                "0912345678", "cửa số 2", promotion, route, user);
        // Waits until the offer dialog is showing, not just created.
        await(() -> ShadowDialog.getLatestDialog() instanceof DieuXeDialog && ShadowDialog.getLatestDialog().isShowing());
        return order;
    }

    /** Accepts the offer with its slide bar and waits for state 5 (going to the customer). */
    public void accept() throws InterruptedException {
        View bar = layout(ShadowDialog.getLatestDialog()).findViewById(R.id.slide_to_select);
        slide(bar);
        synced(5);
    }

    /** Confirms the pick-up (the customer row, then the dialog) and waits for state 6. */
    public void pickUp() throws InterruptedException {
        view(R.id.ll_don_khach).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        synced(6);
    }

    /** Lays a window out as a 480 x 800 screen (frames are paused), and gives its root. */
    public static View layout(Dialog dialog) {
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        return root;
    }

    /** Slides a slide bar's thumb from its start to past its end. */
    public static void slide(View bar) {
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down at 5 px, a move to the middle, and up 20 px past the right end. For a 400 px bar
        // that is 5, 200 and 420, with events 1 ms apart.
        float[] xs = {5, bar.getWidth() / 2f, bar.getWidth() + 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(time, time + i, actions[i], xs[i], y, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** Waits until the screen has shown a sync of the server in this state. */
    public void synced(int state) throws InterruptedException {
        await(() -> app.getRootTaxiModel() != null && app.getRootTaxiModel().getState() == state);
        // The service keeps the model just before it posts it to the screen.
        Thread.sleep(50);
        idle();
    }
}
