/*
 * Drives the app from its launcher intent through each screen it opens until the login screen. It
 * then fills in the driver's account and signs in, and polls for up to about 15 s for the next
 * screen. If Main opens, ride follows the trip; if nothing opens, the login screen is captured
 * again as step 4. Every capture goes through show, which lays out the screen at 480 x 800, draws
 * any dialog over it, saves a numbered PNG and prints the visible texts.
 */
package it.mahd.taxidriver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import fleet.FleetServer;
import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.app.AdsunService;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.DieuXeDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, as an example run (README): boots the app from its launcher against the fleet
 * server stand-in, signs in as a driver, and for each screen reached writes a PNG to
 * target/screens and prints its texts. On the trip screen the stand-in then dispatches a customer:
 * the offer (state 4) is taken with its slide bar, the customer picked up (5, then 6), and the ride
 * cancelled by the driver (command 15: the trip's end and payment are not built yet), back at free (1).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        FleetServer server = FleetServer.start("stubs/fleet/accounts.json");
        // With frames paused, animations can't keep the main looper busy for ever, so idling
        // returns.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        // Gives the app a fixed device id before any screen reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60001");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(launch, 1);
        // Each screen before the login screen starts the next one, and the loop follows them in
        // order; there is no limit on the number of rounds.
        while (!(screen instanceof it.mahd.taxidriver.activity.LoginActivity)) {
            screen = open(shadowOf(screen).getNextStartedActivity(), 2);
        }
        ((EditText) screen.findViewById(R.id.edt_user)).setText("0900000001");
        ((EditText) screen.findViewById(R.id.edt_matkhau)).setText("matkhau1");
        ((EditText) screen.findViewById(R.id.edt_sotai)).setText("101");
        show(screen, 3);
        screen.findViewById(R.id.btn_ok).performClick();
        Intent next = null;
        // Each round runs the looper for 20 ms and sleeps 10 ms so the sign-in request can answer;
        // 500 rounds is about 15 s.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next != null) {
            ride(server, open(next, 4));
        } else {
            show(screen, 4);
        }
        // Reached only if nothing above threw.
        server.stop();
    }

    private void ride(FleetServer server, Activity main) throws Exception {
        DDApplication app = (DDApplication) main.getApplication();
        // The driver's position is set in the app before the service is created.
        app.Lat.setValue("21.03");
        app.Long.setValue("105.85");
        // The service is built from the intent that Main started, and is only created here, not
        // started.
        ServiceController<AdsunService> service = Robolectric.buildService(AdsunService.class,
                shadowOf(app).getNextStartedService()).create();
        // A positive countdown means the server config has arrived, so the service is running
        // before the dispatch.
        TripFixture.await(() -> app.getConfigServer().getCountdown() > 0);
        server.dispatch("Hồ Gươm", 21.0288, 105.8525, "Nội Bài", 21.2187, 105.8042, "Minh", "0912345678",
                "cửa số 2", "KM10", 1, "0900000001");
        // Waits for the offer dialog the dispatch triggers.
        TripFixture.await(() -> ShadowDialog.getLatestDialog() instanceof DieuXeDialog);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Frames are paused, so the dialog is laid out by hand before it is drawn over the screen.
        show(main, 5, TripFixture.layout(offer));
        // Sliding the bar accepts the offer, and the model then moves to state 5.
        TripFixture.slide(offer.findViewById(R.id.slide_to_select));
        TripFixture.await(() -> app.getRootTaxiModel().getState() == 5);
        show(main, 6);
        // The customer row opens a confirmation, and its positive button records the pick-up,
        // state 6.
        main.findViewById(R.id.ll_don_khach).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TripFixture.await(() -> app.getRootTaxiModel().getState() == 6);
        show(main, 7);
        ((Book) ((Main) main).getSupportFragmentManager().findFragmentById(R.id.container)).pushServerCommand(15);
        // Command 15, pushed straight through the Book fragment above, brings the model back to
        // state 1.
        TripFixture.await(() -> app.getRootTaxiModel().getState() == 1);
        show(main, 8);
        // Only the service is torn down; the activities are left as they are.
        service.destroy();
    }

    private Activity open(Intent intent, int step) throws Exception {
        // The class named in the intent's component is loaded and built with its intent, so it
        // receives the extras the previous screen set.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 100 ms of looper time lets the new screen finish its first work before the capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        show(activity, step);
        return activity;
    }

    // The screen, with a dialog's window (laid out) drawn over its middle when one is given.
    private void show(Activity activity, int step, View... dialog) throws Exception {
        View root = activity.getWindow().getDecorView();
        // With frames paused, no layout pass runs on its own, so the decor view is measured and
        // placed at exactly 480 x 800.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        for (View window : dialog) {
            // Moves down by half of the height left over; a 300-pixel window, for example, is
            // shifted (800 - 300) / 2 = 250.
            canvas.translate(0, (800 - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // Named by step number and screen class, so the files sort in the order of the run; the
        // path is relative to the working directory.
        File file = new File("target/screens/" + step + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        // When a dialog is given, only its texts are printed, not the screen's texts.
        printTexts(dialog.length > 0 ? dialog[0] : root);
    }

    /**
     * Walks the views depth first and prints each shown TextView, including its subclasses such as
     * buttons and fields; an empty one prints its hint in brackets, and one with no hint is
     * skipped.
     */
    private void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                System.out.println("   " + text.getText());
            } else if (text.getHint() != null) {
                System.out.println("   [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
