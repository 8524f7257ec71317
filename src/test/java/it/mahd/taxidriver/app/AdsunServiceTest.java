/*
 * Robolectric test of AdsunService's sync loop while the fleet server stops and then resumes
 * answering. It signs a driver in over WebApiManager to get a real token, creates the service, and
 * then watches the sticky TaxiModelNew and ServiceToBookEvent on the default EventBus. Any
 * ServiceCMDEvent posted to the bus is collected in answers by onEvent. The await helper polls a
 * condition until it holds or times out, and tearDown destroys the service, unregisters, clears
 * sticky events and stops the server.
 */
package it.mahd.taxidriver.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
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

/**
 * The service's sync loop without replies, against the fleet server stand-in (its commands and
 * replies through the trip screen: activity.BookSyncTest).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsunServiceTest {
    private final DDApplication app = (DDApplication) RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because events arrive on the posting thread, which need not be the
     * test thread.
     */
    private final List<ServiceCMDEvent> answers = new CopyOnWriteArrayList<>();
    private FleetServer server;
    private ServiceController<AdsunService> service;

    @After
    public void tearDown() {
        // The service is destroyed first so it stops posting; sticky events are removed so the
        // next test does not see this test's model.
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
        // Returns 0 when no sticky event has been posted yet.
        return event == null ? 0 : event.getCommand();
    }

    // Waits up to about 8 s: longer than one interval of the loop.
    private static void await(BooleanSupplier done) throws InterruptedException {
        // 400 polls of 20 ms make the 8 s limit.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void withNoReplyFromTheFirstSyncOnTheModelIsInErrorAndTheLoopGoesOnToTheNextGoodReply() throws Exception {
        server = FleetServer.start("stubs/fleet/accounts.json");
        // The token of a signed-in driver, stored as the login screen does.
        Map<String, String> login = new HashMap<>();
        login.put("user", "0900000001");
        login.put("password", "matkhau1");
        login.put("imei", "a1b2c3d4e5f60001");
        login.put("sotai", "101");
        // The token is taken from the "message" field of the login reply.
        app.Token.setValue(WebApiManager.requestPostServer(app, Url.getLogin3(app), null, login).content.getString("message"));
        // Registers before the service starts so that no command event is missed.
        EventBus.getDefault().register(this);
        // The server is silent from the very first sync on.
        server.setAnswering(false);
        service = Robolectric.buildService(AdsunService.class).create();
        await(() -> model() != null && model().isError());
        ServiceEvent accept = new ServiceEvent();
        // With the server silent, this command reaches the book screen as TUNG_DIEM_ERROR, and no
        // ServiceCMDEvent is posted.
        accept.setCommand(100);
        EventBus.getDefault().post(accept);
        await(() -> bookEvent() == Book.TUNG_DIEM_ERROR);
        assertTrue(answers.isEmpty());

        // Once replies resume, the loop clears the error and the model takes state 1 from the next
        // good reply.
        server.setAnswering(true);
        await(() -> !model().isError());
        assertEquals(1, model().getState());
    }
}
