package it.mahd.taxidriver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import fleet.FleetServer;
import it.mahd.taxidriver.activity.Book;
import it.mahd.taxidriver.event.ServiceCMDEvent;
import it.mahd.taxidriver.event.ServiceEvent;
import it.mahd.taxidriver.event.ServiceToBookEvent;
import it.mahd.taxidriver.model.TaxiModelNew;
import it.mahd.taxidriver.network.Url;
import it.mahd.taxidriver.network.WebApiManager;

/** The service's sync loop and commands, against the fleet server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsunServiceTest {
    private static final String DRIVER = "0900000001";
    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    private final List<ServiceCMDEvent> answers = new CopyOnWriteArrayList<>();
    private FleetServer server;
    private ServiceController<AdsunService> service;

    @Before
    public void setUp() throws Exception {
        server = FleetServer.start("stubs/fleet/accounts.json");
        // The token of a signed-in driver, stored as the login screen does.
        Map<String, String> login = new HashMap<>();
        login.put("user", DRIVER);
        login.put("password", "matkhau1");
        login.put("imei", "a1b2c3d4e5f60001");
        login.put("sotai", "101");
        app.Token.setValue(WebApiManager.requestPostServer(app, Url.getLogin3(app), null, login).content.getString("message"));
        EventBus.getDefault().register(this);
        service = Robolectric.buildService(AdsunService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().removeAllStickyEvents();
        server.stop();
    }

    @Subscribe
    public void onEvent(ServiceCMDEvent event) {
        answers.add(event);
    }

    private static TaxiModelNew model() {
        return EventBus.getDefault().getStickyEvent(TaxiModelNew.class);
    }

    private static int bookEvent() {
        ServiceToBookEvent event = EventBus.getDefault().getStickyEvent(ServiceToBookEvent.class);
        return event == null ? 0 : event.getCommand();
    }

    // Waits up to about 8 s: longer than one interval of the loop.
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static void screen(Integer command, Boolean running) {
        ServiceEvent event = new ServiceEvent();
        event.setCommand(command);
        event.setRunning(running);
        EventBus.getDefault().post(event);
    }

    // Sends a command and waits for its answer; gives the answer's status.
    private int command(int command) throws InterruptedException {
        int count = answers.size();
        screen(command, null);
        await(() -> answers.size() > count);
        return answers.get(count).getStatus();
    }

    @Test
    public void aCommandMovesTheStateOnTheServerAndOneThatDoesNotFitIsRefused() throws Exception {
        await(() -> model() != null);
        assertEquals(1, model().getState());
        assertEquals("Nguyễn Văn An", model().getDriverName());
        assertEquals("TX101", model().getDriverId());

        assertEquals(2, command(2));
        assertEquals(2, model().getState());
        assertSame(model(), app.getRootTaxiModel());
        // The customer can't be picked up while busy: the server refuses, the state stays.
        assertEquals(1, command(9));
        assertEquals(2, model().getState());
        assertEquals(2, command(4));
        assertEquals(1, model().getState());
    }

    @Test
    public void anOfferReachesThePausedScreenByTheLoopAndATungDiemAcceptIsAnsweredWithItsOutcome() throws Exception {
        await(() -> model() != null);
        screen(null, false);
        int order = server.dispatch("Hồ Gươm", 21.0288, 105.8525, "Nội Bài", 21.2187, 105.8042, "Minh",
                "0912345678", "cửa số 2", "KM10", 1, DRIVER, "0900000002");
        await(() -> model().getState() == 4);
        assertEquals(String.valueOf(order), model().getId());
        assertEquals(order, model().getThongTinKhachHang().getId());
        assertEquals("Hồ Gươm", model().getThongTinKhachHang().getLocation().getAddr());
        assertEquals("Nội Bài", model().getThongTinKhachHang().getEnd().getAddr());
        assertTrue(model().getThongTinKhachHang().getIsselloff());
        assertEquals("Hà Nội - Nội Bài", model().getThongTinKhachHang().getBangGiaTuyen().getTenTuyen());
        assertEquals(1, model().getSoCuocDuocDieu());

        assertEquals(2, command(100));
        assertEquals(Book.TUNG_DIEM_SUCCESS, bookEvent());
        assertEquals(5, model().getState());
        assertEquals(1, model().getSoCuocNhan());
        // The offer is no longer open: "another driver took it first".
        assertEquals(1, command(100));
        assertEquals(Book.TUNG_DIEM_FAILURE, bookEvent());
    }

    @Test
    public void withNoReplyTheModelIsMarkedInErrorUntilTheNextGoodReply() throws Exception {
        await(() -> model() != null);
        server.setAnswering(false);
        screen(100, null);
        await(() -> bookEvent() == Book.TUNG_DIEM_ERROR);
        assertTrue(model().isError());
        assertTrue(answers.isEmpty());

        server.setAnswering(true);
        await(() -> !model().isError());
        assertEquals(1, model().getState());
    }
}
