/*
 * Checks Main as it opens after sign-in, with TripFixture doing the sign-in, starting the service
 * and building the screen. Each test builds its own fixture, and tearDown stops it afterwards. The
 * shown and syncDialogShowing helpers search Robolectric's record of the dialogs shown so far. The
 * tests cover what the screen shows before and after the first sync, rotation, the loading dialog,
 * the panel header, parallel mode, and a KDV account.
 */
package it.mahd.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import it.mahd.taxidriver.activity.Book;

/** Main, the host of the trip screen, as the app opens it after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final TripFixture trip = new TripFixture();

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the next test never meets this test's screen, service or
        // server.
        trip.stop();
    }

    private static boolean shown(String title) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The record also holds dialogs that were since dismissed, so only ones still showing
            // are matched by title.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return true;
            }
        }
        return false;
    }

    private static boolean syncDialogShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A showing dialog with no view under the platform message id is taken to be the sync
            // dialog, so alerts that show a message don't count.
            if (dialog.isShowing() && dialog.findViewById(android.R.id.message) == null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void signingInOpensTheTripScreenWithTheDriverTheConfigsAndThePing() throws Exception {
        trip.start();
        // Before any sync, the title and the car number come from the sign-in itself, and the
        // Bluetooth status is hidden.
        assertEquals("XE SẴN SÀNG ĐÓN KHÁCH", trip.main.Title.getText().toString());
        assertEquals("Số tài: 101", trip.text(R.id.txt_user_sotai));
        assertEquals(View.GONE, trip.view(R.id.txt_status_blutooth).getVisibility());
        assertTrue(shown("Có gì mới?"));

        // The driver's name appears only after the first sync in state 1.
        trip.synced(1);
        assertFalse(syncDialogShowing());
        assertEquals("Nguyễn Văn An", trip.text(R.id.txt_user_name));
        // The network status, the app config and the countdown come from separate requests, so
        // each is waited for.
        TripFixture.await(() -> trip.text(R.id.txt_status_3g).startsWith("3G: Nhanh("));
        TripFixture.await(() -> trip.app.AppConfig.getValue().contains("VietBanDo"));
        TripFixture.await(() -> trip.app.getConfigServer().getCountdown() == 15);
        // The avatar comes once the sync names the driver.
        TripFixture.await(() -> ((ImageView) trip.view(R.id.img_user)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void rotationKeepsTheTripScreenAndWhatIsNewShowsOnce() throws Exception {
        trip.start();
        Book book = trip.book();
        // Clears the record so that shown below sees only dialogs from the recreated screen.
        ShadowDialog.reset();
        Configuration landscape = new Configuration(trip.main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, so main has to be fetched again from
        // the controller.
        trip.controller.configurationChange(landscape);
        trip.main = trip.controller.get();
        TripFixture.idle();
        // The recreated screen keeps the same Book fragment instance.
        assertSame(book, trip.book());
        assertEquals("XE SẴN SÀNG ĐÓN KHÁCH", trip.main.Title.getText().toString());
        // The what's-new dialog is not shown a second time after the rotation.
        assertFalse(shown("Có gì mới?"));
        trip.main.onBackPressed();
        assertTrue(trip.main.isFinishing());
    }

    @Test
    public void afterARotationTheLoadingShowsOnTheNewScreen() throws Exception {
        trip.start();
        trip.synced(1);
        // This click moves the trip to state 2, which the sync after it waits for.
        trip.view(R.id.btn_state_roi_baoban).performClick();
        trip.synced(2);
        Configuration landscape = new Configuration(trip.main.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        trip.controller.configurationChange(landscape);
        trip.main = trip.controller.get();
        TripFixture.idle();
        trip.view(R.id.btn_state_ban_huybaoban).performClick();
        // The dialog's context is a wrapper, so its base is compared; it must be the new Main and
        // not the destroyed one.
        assertSame(trip.main, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void thePanelHeaderNamesWhatThePanelShows() throws Exception {
        trip.start();
        // The header is the title's parent; the first click collapses the panel and empties the
        // title, and the second click reverses both.
        View header = (View) trip.view(R.id.txtTitleExpansionHeader).getParent();
        header.performClick();
        assertEquals("", trip.text(R.id.txtTitleExpansionHeader));
        assertEquals(View.GONE, trip.view(R.id.llRootControl).getVisibility());
        header.performClick();
        assertEquals("Thống kê nhanh trong ngày", trip.text(R.id.txtTitleExpansionHeader));
        assertEquals(View.VISIBLE, trip.view(R.id.llRootControl).getVisibility());
    }

    @Test
    public void inParallelModeThePriceTableOfTheCarShowsAndTheHeaderNamesIt() throws Exception {
        // Set before start so the screen is built in parallel mode.
        trip.app.IsSongSong.setValue(true);
        trip.start();
        ImageView table = trip.view(R.id.imgBangGia);
        assertEquals(View.VISIBLE, table.getVisibility());
        // The price table image loads later, so the test waits for it.
        TripFixture.await(() -> table.getDrawable() != null);
        ((View) trip.view(R.id.txtTitleExpansionHeader).getParent()).performClick();
        assertEquals("Bảng giá", trip.text(R.id.txtTitleExpansionHeader));
    }

    @Test
    public void aKdvAccountSeesItsOwnVariant() throws Exception {
        // The flag is set before sign-in; the driver info row stays hidden until the first sync.
        trip.app.IsKDV.setValue(true);
        trip.start("0900000009", "kdv123", "");
        assertEquals(View.GONE, trip.view(R.id.llInfoDriver).getVisibility());
        trip.synced(1);
        assertEquals("Lê Văn Cường", trip.text(R.id.txt_user_name));
        assertEquals(View.VISIBLE, trip.view(R.id.viewVi).getVisibility());
    }
}
