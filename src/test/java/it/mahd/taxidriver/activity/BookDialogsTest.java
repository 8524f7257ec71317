/*
 * Drives the trip screen through TripFixture under Robolectric and checks what the driver sees and
 * sends around a dispatched customer: the info and price dialogs, the cancel and queue confirms,
 * calls and navigation intents, destinations, routes and markers on the map, text sizes and the
 * battery prompt. Most tests build their state with begin or toCustomer, which place the car,
 * start the app and wait for a sync. They then click views and read back the latest dialog, popup
 * menu, toast or map through Robolectric shadows. Commands posted on the default EventBus are
 * collected by the Sent subscriber only once toCustomer registers it, and tearDown unregisters it
 * and stops the fixture after each test.
 */
package it.mahd.taxidriver.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import it.mahd.taxidriver.BuildConfig;
import it.mahd.taxidriver.PlaceAutocomplete.AutoCompleteLocation;
import it.mahd.taxidriver.R;
import it.mahd.taxidriver.TripFixture;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.model.DieuXeDialog;
import it.mahd.taxidriver.model.TaxiModelNew;

/** The trip screen's dialogs, map routes and addresses, on a customer dispatched to the driver. */
@RunWith(RobolectricTestRunner.class)
public class BookDialogsTest {
    /**
     * A new fixture for each test, because JUnit makes a fresh instance of the class for every
     * test method.
     */
    private final TripFixture trip = new TripFixture();
    /**
     * Holds the commands sent from the moment toCustomer registers it; before that it hears
     * nothing.
     */
    private final Sent sent = new Sent();
    /**
     * The order id returned by dispatch; the pickup route drawn for it carries this id as its tag.
     */
    private int order;

    /** The commands the screen sends to the service. */
    public static class Sent {
        /**
         * Kept in posting order, so tests compare whole sequences such as 8, 15, 8, 8, 15.
         */
        final List<Integer> commands = new ArrayList<>();

        /**
         * With no thread mode given, EventBus calls this on the posting thread, so the command is
         * in the list as soon as the click that posted it returns.
         */
        @Subscribe
        public void onEvent(ServiceEvent event) {
            // Events without a command are skipped and leave the list as it was.
            if (event.getCommand() != null) {
                commands.add(event.getCommand());
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // The default EventBus is shared by the whole process, so a Sent left registered would
        // keep collecting commands during later tests.
        EventBus.getDefault().unregister(sent);
        trip.stop();
    }

    // The app started with the car by Hồ Gươm, free.
    private void begin() throws Exception {
        // Set before start so the first sync already has the car's position; navigation links
        // later read it back as saddr=21.03,105.85.
        trip.app.Lat.setValue("21.03");
        trip.app.Long.setValue("105.85");
        trip.start();
        trip.synced(1);
    }

    // On the way to a customer with a promotion and route 1 (state 5, its route drawn); commands are heard from here.
    private void toCustomer() throws Exception {
        begin();
        // Promotion code KM10 and route 1, which give the card its promotion and route tags.
        order = trip.dispatch("KM10", 1);
        trip.accept();
        // Waits until the pickup route is drawn, so line(0) exists for the tests that read it.
        TripFixture.await(() -> !map().getPolylines().isEmpty());
        // Registered after dispatch and accept, so each test's expected command list starts with
        // its own clicks.
        EventBus.getDefault().register(sent);
    }

    /**
     * Joins each view's text followed by '|': two views reading "a" and "b" give "a|b|".
     */
    private static String texts(View root, int... ids) {
        StringBuilder all = new StringBuilder();
        for (int id : ids) {
            all.append(((TextView) root.findViewById(id)).getText()).append('|');
        }
        return all.toString();
    }

    private static View dialog() {
        return TripFixture.layout(ShadowDialog.getLatestDialog());
    }

    // Presses a button of the latest alert.
    // The dialog shown last is the loading dots.
    private static boolean loading() {
        // True when the first child of the latest dialog's content frame is a ProgressBar, i.e.
        // the loading dialog was the last one shown; tests use this to see that a confirm started
        // a send.
        return ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar;
    }

    /**
     * Calls the latest popup menu's click listener with the item directly, as a tap on that entry
     * would.
     */
    private static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /**
     * getMapAsync hands the map to a callback; idle runs the main looper so the callback has
     * filled the one-element array before it is read, and without it the result would be null.
     */
    private GoogleMap map() {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) trip.view(R.id.mapView)).getMapAsync(m -> map[0] = m);
        TripFixture.idle();
        return map[0];
    }

    /**
     * Marker icon resource ids in the order getMarkers returns them; tests count 0 entries to find
     * the drop-off markers.
     */
    private List<Integer> icons() {
        List<Integer> icons = new ArrayList<>();
        for (Marker marker : map().getMarkers()) {
            icons.add(marker.getIcon().getResourceId());
        }
        return icons;
    }

    private Polyline line(int i) {
        List<Polyline> lines = map().getPolylines();
        // A negative index counts from the end: with three lines, -1 gives index 2, the newest.
        return lines.get(i < 0 ? lines.size() + i : i);
    }

    private static LatLng end(Polyline line) {
        return line.getPoints().get(line.getPoints().size() - 1);
    }

    // The newest sheet (DialogPlus) on the screen.
    private View sheet() {
        // Takes the last child of the activity's content frame as the newest sheet.
        ViewGroup content = trip.main.findViewById(android.R.id.content);
        return content.getChildAt(content.getChildCount() - 1);
    }

    private void searchDestination(String typed) throws Exception {
        // Opens the address search from the options menu, types, waits for the suggestion popup
        // and picks the first suggestion; it returns once the destination marker is on the map.
        shadowOf(trip.main).clickMenuItem(R.id.action_search_address);
        AutoCompleteLocation field = dialog().findViewById(R.id.auto_complete_location);
        field.setText(typed);
        TripFixture.await(field::isPopupShowing);
        field.setListSelection(0);
        field.performCompletion();
        TripFixture.await(() -> icons().contains(R.drawable.location_address));
    }

    // Customer info dialog

    @Test
    public void theCustomerCardShowsTheCustomerItsPromotionAndItsRoutePrices() throws Exception {
        toCustomer();
        trip.view(R.id.btnShowInfoCustom).performClick();
        View info = dialog();
        // The card's name, phone, pickup, destination and note, joined by texts.
        assertEquals("Minh|0912345678|Hồ Gươm|Nội Bài|Ghi chú: cửa số 2|",
                texts(info, R.id.txt_name, R.id.txtPhoneNumber, R.id.txt_start_address, R.id.txt_end_address, R.id.txt_note));
        ViewGroup tags = info.findViewById(R.id.tag_layout);
        // The tag layout holds the promotion tag first and the route tag second.
        assertEquals("Tuyến", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(0).performClick();
        assertEquals("Minh|0912345678|", texts(dialog(), R.id.txt_user_name_promotion, R.id.txt_phone_promotion));

        // The route tag can also be reached from the screen's tag group by its view tag.
        trip.view(R.id.tag_group).findViewWithTag("Tuyến").performClick();
        View prices = dialog();
        assertEquals("Hà Nội - Nội Bài|", texts(prices, R.id.txt_name_banggia));
        AbsListView rows = prices.findViewById(R.id.lvInfo);
        // The price list has five rows; the first holds the route price.
        assertEquals(5, rows.getAdapter().getCount());
        assertEquals("Giá tiền|250,000 VND|", texts(rows.getAdapter().getView(0, null, rows), R.id.txtTitle, R.id.txtValue));
    }

    @Test
    public void aCustomerWithoutPhoneOrAddressesIsShownWithWhatIsMissing() throws Exception {
        begin();
        // A dispatch with empty strings and a null promotion with route 0, so the screen and the
        // card have to fall back to their placeholders.
        trip.server.dispatch("", 21.0288, 105.8525, "", 21.2187, 105.8042, "Lan", "", "", null, 0, TripFixture.DRIVER);
        // Waits for the dispatch dialog before accepting, because accept acts on it.
        TripFixture.await(() -> ShadowDialog.getLatestDialog() instanceof DieuXeDialog);
        trip.accept();
        // With no phone the call row is hidden.
        assertEquals(View.GONE, trip.view(R.id.llActionCall).getVisibility());
        trip.view(R.id.llShowInfoCustom).performClick();
        View info = dialog();
        assertEquals("Lan|Thông tin khách hàng|Không có địa chỉ điểm đón|Không có địa chỉ điểm đến|",
                texts(info, R.id.txt_name, R.id.txtPhoneNumber, R.id.txt_start_address, R.id.txt_end_address));
        assertEquals(View.GONE, info.findViewById(R.id.txt_note).getVisibility());
        // No promotion and no route, so no tags at all.
        assertEquals(0, ((ViewGroup) info.findViewById(R.id.tag_layout)).getChildCount());
    }

    // Cancelling

    @Test
    public void everyCancelConfirmSendsItsCommandWithTheLoadingDialogAndHuySendsNothing() throws Exception {
        toCustomer();
        // The negative button of the cancel confirm sends nothing, as the empty list shows.
        trip.view(R.id.btn_state_donkhach_khachhuy).performClick();
        TripFixture.press(BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(), sent.commands);
        // Each of the three buttons is confirmed with the positive button and leaves the loading
        // dialog on top; they send 8, 15 and 8 in that order.
        for (int id : new int[]{R.id.btn_state_donkhach_khachhuy, R.id.btn_state_donkhach_laixehuy, R.id.ll_khach_huy}) {
            trip.view(id).performClick();
            TripFixture.press(BUTTON_POSITIVE);
            assertTrue(loading());
        }
        // The two popup items each ask their own question; the customer cancel sends 8 and the
        // driver cancel 15, the last two entries.
        for (int item : new int[]{R.id.action_menu_customer_cancel, R.id.action_menu_taixe_cancel}) {
            trip.view(R.id.ll_cancel_cuoc).performClick();
            choose(item);
            assertEquals(item == R.id.action_menu_customer_cancel ? "Bạn xác nhận khách hủy cuốc?" : "Bạn chắc chắn muốn hủy cuốc này?", TripFixture.message());
            TripFixture.press(BUTTON_POSITIVE);
            assertTrue(loading());
        }
        assertEquals(Arrays.asList(8, 15, 8, 8, 15), sent.commands);
        trip.synced(1);
    }

    @Test
    public void leavingTheQueueIsConfirmedAndAWavingCustomerStartsATrip() throws Exception {
        // By the station, in the queue zone.
        trip.app.Lat.setValue("21.0245");
        trip.app.Long.setValue("105.8412");
        trip.start();
        TripFixture.await(() -> trip.view(R.id.btn_state_roi_xeptai).getVisibility() == View.VISIBLE);
        trip.view(R.id.btn_state_roi_xeptai).performClick();
        // Joining the queue brings the trip to state 3.
        trip.synced(3);
        trip.view(R.id.btn_state_xeptai_khachvay).performClick();
        assertEquals("Bạn xác nhận đón khách vẫy?", TripFixture.message());
        // Dismissing the waved-customer confirm keeps the car in the queue for the next step.
        TripFixture.press(BUTTON_NEGATIVE);
        trip.view(R.id.btn_state_xeptai_huyxeptai).performClick();
        assertEquals("Bạn chắc chắn muốn thoát khỏi chế độ xếp tài?", TripFixture.message());
        TripFixture.press(BUTTON_POSITIVE);
        assertTrue(loading());
        // Leaving the queue brings the trip back to state 1, from where a waved customer is taken.
        trip.synced(1);
        trip.view(R.id.btn_state_roi_khachvay).performClick();
        TripFixture.press(BUTTON_POSITIVE);
        // Confirming the waved customer starts a trip, state 6.
        trip.synced(6);
    }

    // Calling, navigating, reminding, picking up

    @Test
    public void callingTheCustomerNeedsThePhonePermission() throws Exception {
        toCustomer();
        // Without CALL_PHONE the click only shows a toast and starts no activity.
        trip.view(R.id.llActionCall).performClick();
        assertEquals("Không thể thực hiện được cuộc gọi do ứng dụng chưa được cấp quyền.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(trip.main).getNextStartedActivity());
        shadowOf(trip.app).grantPermissions(Manifest.permission.CALL_PHONE);
        trip.view(R.id.llActionCall).performClick();
        Intent call = shadowOf(trip.main).getNextStartedActivity();
        // With the permission granted the screen starts ACTION_CALL on a tel: URI of the
        // customer's phone.
        assertEquals(Intent.ACTION_CALL + " tel:0912345678", call.getAction() + " " + call.getData());
    }

    @Test
    public void navigationOpensTheMapsToThePickupThenToTheDestinationOrSaysWhatIsMissing() throws Exception {
        begin();
        // Before any customer there is nothing to navigate to, so only a toast is shown.
        trip.view(R.id.btnNavigationDiemDon).performClick();
        assertEquals("Không có thông tin khách hàng vui lòng liên hệ tổng đài để lấy lại thông tin", ShadowToast.getTextOfLatestToast());
        trip.dispatch(null, 0);
        trip.accept();
        trip.view(R.id.btnNavigationDiemDon).performClick();
        // The link goes from the car's position to the pickup point.
        assertEquals("http://maps.google.com/maps?saddr=21.03,105.85&daddr=21.0288,105.8525",
                shadowOf(trip.main).getNextStartedActivity().getDataString());
        trip.view(R.id.btnNavigationDiemDen).performClick();
        // Until pickUp there is no destination to navigate to.
        assertEquals("Chưa có điểm đến vui lòng nhập điểm đến", ShadowToast.getTextOfLatestToast());
        trip.pickUp();
        // Waits for the destination address to arrive with the sync after pickUp.
        TripFixture.await(() -> !trip.text(R.id.content_address_diemden).isEmpty());
        trip.view(R.id.btnNavigationDiemDen).performClick();
        assertEquals("http://maps.google.com/maps?saddr=21.03,105.85&daddr=21.2187,105.8042",
                shadowOf(trip.main).getNextStartedActivity().getDataString());
    }

    @Test
    public void remindersStopAtTheLimitTrafficIsReportedAndThePickUpIsConfirmed() throws Exception {
        toCustomer();
        // The loop clicks one time past the limit; with the limit at 3, as the message and the
        // three 7s below show, the fourth click is refused and sends nothing.
        for (int i = 0; i <= BuildConfig.SO_LAN_NHACKHACH; i++) {
            trip.view(R.id.ll_nhac_khach).performClick();
        }
        assertEquals("Không thể nhắc khách, Đã quá số lần nhắc khách(3 lần)!", TripFixture.message());
        trip.view(R.id.btn_donkhach_ketxe).performClick();
        assertTrue(loading());
        // The traffic report adds 16 after the three reminders and shows the loading dialog.
        assertEquals(Arrays.asList(7, 7, 7, 16), sent.commands);
        trip.view(R.id.btn_state_donkhach_donduockhach).performClick();
        assertEquals("Bạn xác nhận đón được khách!", TripFixture.message());
        TripFixture.press(BUTTON_POSITIVE);
        // Confirming the pickup brings the trip to state 6.
        trip.synced(6);
    }

    // The destination

    @Test
    public void aSearchedDestinationIsShownRoutedKeptForTheRideAndCleared() throws Exception {
        toCustomer();
        searchDestination("van mieu");
        assertEquals("Văn Miếu Quốc Tử Giám, 58 Quốc Tử Giám, Văn Miếu, Đống Đa, Hà Nội", trip.text(R.id.content_address_diemden));
        // The newest polyline is the route to the chosen destination and ends at its point.
        assertEquals(new LatLng(21.02933, 105.83586), end(line(-1)));
        trip.pickUp();
        // Keeps the current root model so the wait below ends only when a later sync replaces it.
        TaxiModelNew first = trip.app.getRootTaxiModel();
        TripFixture.await(() -> trip.app.getRootTaxiModel() != first);
        // The destination chosen before the pickup is kept for the ride and its route is still
        // drawn.
        assertEquals(21.02933, trip.app.getLocationDiemDen().getLat(), 1e-9);
        assertEquals(new LatLng(21.02933, 105.83586), end(line(-1)));

        trip.view(R.id.btn_clear_address).performClick();
        assertEquals(View.GONE, trip.view(R.id.llAddressDiemDen).getVisibility());
        assertNull(trip.app.getLocationDiemDen());
        assertFalse(icons().contains(R.drawable.location_address));
        // Clearing removes the address row, the stored destination, its marker and every polyline.
        assertEquals(0, map().getPolylines().size());
    }

    @Test
    public void aCustomerWithSeveralDropOffsHasOneChosenFromTheDestinationRowAndTheirMarkersWhileTheTripLasts() throws Exception {
        begin();
        order = trip.dispatch(null, 0);
        // Two drop-off stops are added to the order before it is accepted.
        trip.server.addStop(order, "Văn Miếu", 21.02933, 105.83586);
        trip.server.addStop(order, "Nội Bài", 21.2187, 105.8042);
        trip.accept();
        trip.pickUp();
        // Waits for the drop-off markers that appear after pickUp.
        TripFixture.await(() -> icons().contains(R.drawable.location_address));
        trip.view(R.id.llAddressDiemDen).performClick();
        AbsListView list = sheet().findViewById(com.orhanobut.dialogplus.R.id.dialogplus_list);
        assertEquals(2, list.getAdapter().getCount());
        // Each drop-off marker has icon id 0, so two stops give two 0 entries.
        assertEquals(2, Collections.frequency(icons(), 0));
        View first = list.getAdapter().getView(0, null, list);
        ((CheckBox) first.findViewById(R.id.list_address_check)).setChecked(true);
        assertTrue(trip.app.getHashMapListDiemTra(order).get(0).isSuccess());
        // Clicking the first row selects stop 0, shows it as 1 of 2 and reroutes to it.
        list.performItemClick(first, 0, 0);
        assertEquals("Văn Miếu|1/2|", texts(trip.main.getWindow().getDecorView(), R.id.content_address_diemden, R.id.txtNumber));
        assertEquals(0, trip.app.getHashMapSelectDiemTra(order));
        TripFixture.await(() -> end(line(-1)).equals(new LatLng(21.02933, 105.83586)));
        trip.view(R.id.llAddressDiemDen).performClick();
        // Reopening the list leaves both drop-off markers in place.
        assertEquals(2, Collections.frequency(icons(), 0));
        trip.server.vacate(TripFixture.DRIVER);
        trip.synced(1);
        // Once the car is vacated and the trip is back to state 1, the drop-off markers are
        // removed.
        assertFalse(icons().contains(0));
    }

    // Routes on the map

    @Test
    public void theRoutesToThePickupAndToTheDestinationReplaceTheirDrawings() throws Exception {
        toCustomer();
        Polyline pickup = line(0);
        assertEquals(order, pickup.getTag());
        // Car-state icon, car marker and pickup marker, in that order.
        assertEquals(Arrays.asList(R.drawable.taxi_position_state_4_chokhach, R.drawable.location_car, R.drawable.icon_custome_location), icons());
        // A route the map service refuses once does not hold up the next.
        String config = trip.app.AppConfig.getValue();
        // Taking the map key out of the config makes the next route request fail.
        trip.app.AppConfig.setValue(config.replace("fleetco-vbd-key", ""));
        trip.view(R.id.btn_action_menu_diemdon).performClick();
        choose(R.id.action_reload_route_diemdon);
        // The key is restored before waiting, so only the one request made without it fails.
        trip.app.AppConfig.setValue(config);
        Thread.sleep(500);
        TripFixture.idle();
        // The failed reload leaves the old pickup route drawn.
        assertTrue(map().getPolylines().contains(pickup));
        trip.view(R.id.btn_action_menu_diemdon).performClick();
        choose(R.id.action_reload_route_diemdon);
        // The next reload succeeds and replaces the old line with a new one.
        TripFixture.await(() -> line(0) != pickup);
        assertEquals(1, map().getPolylines().size());
        assertEquals(Arrays.asList(R.drawable.taxi_position_state_4_chokhach, R.drawable.location_car, R.drawable.icon_custome_location), icons());
        trip.pickUp();
        TripFixture.await(() -> icons().contains(R.drawable.location_address));
        // After pickUp the pickup marker gives way to the destination marker.
        assertEquals(Arrays.asList(R.drawable.taxi_position_state_4_chokhach, R.drawable.location_car, R.drawable.location_address), icons());
        assertEquals(1, map().getPolylines().size());
        // The single line now ends at the trip's destination.
        assertEquals(new LatLng(21.2187, 105.8042), end(line(0)));
    }

    @Test
    public void aRouteAskedForWhileAnotherIsComingIsNotRequested() throws Exception {
        toCustomer();
        searchDestination("van mieu");
        Polyline pickup = line(0);
        Polyline destination = line(1);
        // Starts a pickup reload, then asks for a destination reload while it is still coming.
        trip.view(R.id.btn_action_menu_diemdon).performClick();
        choose(R.id.action_reload_route_diemdon);
        trip.view(R.id.btn_action_menu_diemden).performClick();
        choose(R.id.action_reload_route_diemden);
        TripFixture.await(() -> !map().getPolylines().contains(pickup));
        Thread.sleep(500);
        TripFixture.idle();
        // Only the pickup line is replaced; the destination line drawn before is still there.
        assertTrue(map().getPolylines().contains(destination));
        // Once the first request is done, a new destination reload goes through and replaces its
        // line.
        trip.view(R.id.btn_action_menu_diemden).performClick();
        choose(R.id.action_reload_route_diemden);
        TripFixture.await(() -> !map().getPolylines().contains(destination));
    }

    @Test
    public void theCarMarkerFollowsTheSyncAndItsTrailGoesWhenTheCarIsFree() throws Exception {
        toCustomer();
        trip.pickUp();
        // The first move sets where the trail starts, the next draws it.
        for (String lat : new String[]{"21.031", "21.032"}) {
            trip.app.Lat.setValue(lat);
            TripFixture.await(() -> Math.abs(map().getMarkers().get(0).getPosition().latitude - Double.valueOf(lat)) < 1e-5);
        }
        // The trail is the newest line, 10 wide, and it ends at the car's last position.
        TripFixture.await(() -> line(-1).getWidth() == 10);
        assertEquals(new LatLng(21.032, 105.85), end(line(-1)));
        // Server command 15 frees the car; the trail and routes are removed and only the free
        // car-state icon stays.
        trip.book().pushServerCommand(15);
        trip.synced(1);
        assertEquals(0, map().getPolylines().size());
        assertEquals(Arrays.asList(R.drawable.taxi_position_state_4), icons());
    }

    @Test
    public void theCarMarkerAndTheMapTurnTheShortWayAcrossNorth() throws Exception {
        begin();
        Marker car = map().getMarkers().get(0);
        // North-west (a heading of about 349), then north-east (about 11).
        trip.app.Lat.setValue("21.031");
        trip.app.Long.setValue("105.8498");
        TripFixture.await(() -> Math.abs(car.getPosition().latitude - 21.031) < 1e-6);
        trip.app.Lat.setValue("21.032");
        trip.app.Long.setValue("105.85");
        // Checked while the car is still moving: cos above 0.9 means within about 25.8 degrees of
        // north, which holds for 349 and for 11 but not partway along a turn the long way through
        // south.
        TripFixture.await(() -> car.getPosition().latitude > 21.0311);
        assertTrue(Math.cos(Math.toRadians(map().getCameraPosition().bearing)) > 0.9);
        TripFixture.await(() -> car.getPosition().latitude > 21.0315);
        // The marker's own rotation also stays near north while it is turning.
        assertTrue(Math.cos(Math.toRadians(car.getRotation())) > 0.9);
    }

    // Text sizes

    @Test
    public void theRoutePopupOpensTheAddressTextSizeWhichIsStoredAndApplied() throws Exception {
        toCustomer();
        trip.view(R.id.btn_action_menu_diemdon).performClick();
        choose(R.id.action_change_size_diemdon);
        SeekBar bar = sheet().findViewById(R.id.change_size_text);
        // The bar's progress is read when the touch ends, so onStopTrackingTouch is called by hand
        // after setting it.
        bar.setProgress(24);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // One change sets both the pickup and the destination text size, and the pickup address
        // view is resized to 24.
        assertEquals(24, trip.app.getSettingUser().getSizeDonKhach());
        assertEquals(24, trip.app.getSettingUser().getSizeDiemDen());
        assertEquals(24f, ((TextView) trip.view(R.id.content_address_person)).getTextSize(), 0);
    }

    @Test
    public void theCustomerTextSizeFromTheMenuIsStoredAtLeast10() throws Exception {
        // No begin is needed, because the menu item works without a customer.
        trip.start();
        shadowOf(trip.main).clickMenuItem(R.id.action_chage_size_sdt);
        SeekBar bar = sheet().findViewById(R.id.change_size_text);
        bar.setProgress(5);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // Progress 5 is raised to 10 before being stored and applied to the name; the phone keeps
        // its 18.
        assertEquals(10, trip.app.getSettingUser().getSizeNameCustomer());
        assertEquals("10.0|18.0", ((TextView) trip.view(R.id.txt_name)).getTextSize() + "|" + ((TextView) trip.view(R.id.txtPhoneNumber)).getTextSize());
    }

    // The battery

    private static List<AlertDialog> batteryPrompts() {
        // Goes through every dialog shown so far, dismissed ones included, and keeps the alerts
        // whose message mentions battery optimisation.
        List<AlertDialog> prompts = new ArrayList<>();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shadowOf((AlertDialog) shown).getMessage().toString().contains("tối ưu pin")) {
                prompts.add((AlertDialog) shown);
            }
        }
        return prompts;
    }

    @Test
    public void theBatteryPromptShowsOnResumeUntilTheDriverSkipsIt() throws Exception {
        trip.start();
        // One prompt after start.
        assertEquals(1, batteryPrompts().size());
        batteryPrompts().get(0).getButton(BUTTON_NEGATIVE).performClick();
        TripFixture.idle();
        trip.controller.pause().resume();
        TripFixture.idle();
        // Still one after the skip and a pause and resume, so the prompt was not shown again.
        assertEquals(1, batteryPrompts().size());
    }
}
