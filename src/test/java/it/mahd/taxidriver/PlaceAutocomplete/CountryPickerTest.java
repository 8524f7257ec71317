/*
 * Checks the address search dialog against the fleet server started from the accounts stub, with
 * the app config naming a map provider and a key. A CountryPicker is shown on a bare Activity, and
 * a listener records each event in order. Typing brings two suggestions; choosing the second one
 * reports it, fills the field and closes the dialog. Clearing the field then reports one clear
 * event.
 */
package it.mahd.taxidriver.PlaceAutocomplete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import fleet.FleetServer;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.app.DDApplication;
import it.mahd.taxidriver.model.Location;

/** The address search dialog, against the VietBanDo stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {
    private FleetServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, stopped in tearDown.
        server = FleetServer.start("stubs/fleet/accounts.json");
        ((DDApplication) RuntimeEnvironment.getApplication()).AppConfig
                .setValue("{\"mapAPIConfig\":{\"name\":\"VietBanDo\",\"apiKey\":\"K1\"}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void typedTextOffersThePlacesFoundAndReportsTheOneChosen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As Book.showPicker builds it.
        CountryPicker picker = new CountryPicker.Builder().with(activity).style(R.style.CountryPickerStyle).theme(2).build();
        List<Object> heard = new ArrayList<>();
        // Records events in the order they arrive, and dismisses the dialog on selection the way
        // the screen's own listener does.
        picker.setAutoCompleteLocationListener(new AutoCompleteLocation.AutoCompleteLocationListener() {
            @Override
            public void onTextClear() {
                heard.add("clear");
            }

            @Override
            public void onItemSelected(Location selectedPlace) {
                heard.add(selectedPlace);
                picker.dimissDialog();
            }
        });
        picker.showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        AutoCompleteLocation field = dialog.findViewById(R.id.auto_complete_location);

        field.setText("cho b");
        // Suggestions arrive from a request, so the main looper is run for up to 500 rounds of
        // about 20 ms each until the popup shows.
        for (int i = 0; i < 500 && !field.isPopupShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, field.getAdapter().getCount());
        assertEquals("Chợ Bến Thành, Lê Lợi, Bến Thành, Quận 1, TP. Hồ Chí Minh", field.getAdapter().getItem(0).toString());
        // Picks the second suggestion rather than the first.
        field.setListSelection(1);
        field.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();

        Location chosen = (Location) heard.get(0);
        assertEquals("Chợ Bình Tây, 57A Tháp Mười, Phường 2, Quận 6, TP. Hồ Chí Minh", chosen.getAddr());
        assertEquals(10.749740, chosen.getLat(), 1e-9);
        assertEquals(106.651120, chosen.getLng(), 1e-9);
        // The chosen address replaces the typed text.
        assertEquals(chosen.getAddr(), field.getText().toString());
        assertFalse(dialog.isShowing());
        field.setText("");
        // Clearing the field gives exactly one clear event, so there are two events in all.
        assertEquals("clear", heard.get(1));
        assertEquals(2, heard.size());
    }
}
