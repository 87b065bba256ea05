/*
 * Exercises the three services directly rather than through the system. Intent services are built
 * with Robolectric, and onHandleIntent is called on the test thread or on a worker; MyService is
 * created, bound and started through a ServiceController. The GpsService cases steer the host's
 * answers and the bst.* system properties to walk its fallback order: windows, then the cloud,
 * then the country database. The first_time preference decides how far down that order a run may
 * go. FetchLocationService is checked through a ResultReceiver whose callback stores the code and
 * bundle in fields for the assertions.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** GpsService, FetchLocationService and MyService, as the host starts or binds them. */
public class ServicesTest extends AppTest {

    /**
     * The service is named by strings, as an outside caller would name it, so renaming the class
     * or package breaks this intent.
     */
    private final Intent gpsIntent = new Intent().setClassName("com.brivono.provider", "com.brivono.provider.GpsService");

    @Test
    public void gpsServiceTakesWindowsAndRefreshesUntilDestroyed() throws Exception {
        hostAnswers("DE", "48.1,11.6");
        final GpsService service = Robolectric.buildIntentService(GpsService.class, gpsIntent).create().get();
        // onHandleIntent does not return while the service lives, so it runs on a worker and the
        // test watches it from outside.
        Thread worker = new Thread(() -> service.onHandleIntent(gpsIntent));
        worker.start();
        await(() -> sentCommands().size() == 2); // set, then the first refresh
        assertMocked(48.1, 11.6);
        assertFalse(prefs().getBoolean("first_time", true));
        // After the first refresh the service waits. The pause and the unchanged count show that
        // no refresh comes early and that the worker is still waiting.
        Thread.sleep(200);
        assertEquals(2, sentCommands().size());
        assertTrue(worker.isAlive());

        worker.interrupt(); // cuts the five-minute wait short: the next refresh runs
        await(() -> sentCommands().size() == 3);
        // Destroying alone leaves the worker in its wait. The second interrupt wakes it so it sees
        // the destroyed service and ends, and join's five-second limit turns a hang into a failed
        // assertion.
        service.onDestroy();
        worker.interrupt();
        worker.join(5000);
        assertFalse(worker.isAlive());
    }

    @Test
    public void gpsServiceFirstRunFallsBackToTheCloudThenTheDatabase() throws Exception {
        // The cloud gives the country DE but coordinates that cannot be parsed, so the point must
        // come from the database.
        hostAnswers("DE", "Exception");
        // Pointing the windows frontend at this local address leaves that step without an answer,
        // so the run moves on to the cloud.
        ShadowSystemProperties.override("bst.windowsFrontend.addr", "127.0.0.1:9");
        Robolectric.buildIntentService(GpsService.class, gpsIntent).create().get().onHandleIntent(gpsIntent);
        // This is the database point for the cloud's country, DE.
        assertSent(51, 9);
        assertFalse(prefs().getBoolean("first_time", true));

        hostDown();
        // With the host down no country comes from the cloud, so the configured country BR picks
        // the database point.
        ShadowSystemProperties.override("bst.config.country", "BR");
        // The first run cleared first_time, and only a first run falls back, so the flag is set
        // again.
        prefs().edit().putBoolean("first_time", true).commit();
        Robolectric.buildIntentService(GpsService.class, gpsIntent).create().get().onHandleIntent(gpsIntent);
        assertSent(-10, -55);
        assertMocked(-10, -55);
    }

    @Test
    public void gpsServiceLaterRunTriesWindowsOnly() throws Exception {
        hostDown();
        prefs().edit().putBoolean("first_time", false).commit();
        Robolectric.buildIntentService(GpsService.class, gpsIntent).create().get().onHandleIntent(gpsIntent);
        // A later run stops after the windows attempt: with the host down, nothing is sent and no
        // fallback is tried.
        assertTrue(sentCommands().isEmpty());
    }

    /**
     * The receiver's callback writes these on the main looper, so they are read only after fetch
     * has idled it.
     */
    private int resultCode;
    private Bundle resultData;

    private void fetch(String address) {
        Intent intent = new Intent(app, FetchLocationService.class)
                .putExtra(Constants.QUERY_DATA_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        resultCode = code;
                        resultData = data;
                    }
                })
                .putExtra(Constants.QUERY_DATA_ADDRESS, address)
                .putExtra(Constants.QUERY_DATA_REQUEST, Constants.SEARCH);
        // onHandleIntent runs on the test thread, but the result is posted to the main looper,
        // hence the idle below.
        Robolectric.buildIntentService(FetchLocationService.class, intent).create().get().onHandleIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fetchLocationServiceAnswersAddressesOrNotFound() {
        Address berlin = new Address(Locale.US);
        berlin.setLatitude(52.52);
        // An address placed in Addresses.answer comes back in the result list, and the lookup must
        // ask for at most five results.
        Addresses.answer.add(berlin);
        fetch("Berlin");
        // Code 0 carries the address list and echoes the request type; code 1 carries the
        // not-found message.
        assertEquals(0, resultCode);
        assertEquals(5, Addresses.maxResults);
        ArrayList<Address> found = resultData.getParcelableArrayList(Constants.RECEIVER_KEY_ADDRESSES);
        assertEquals(52.52, found.get(0).getLatitude(), 1e-9);
        assertEquals(Constants.SEARCH, resultData.getString(Constants.QUERY_DATA_REQUEST));

        Addresses.answer.clear();
        fetch("Nowhere");
        assertEquals(1, resultCode);
        assertEquals(app.getString(R.string.address_not_found), resultData.getString(Constants.RECEIVER_KEY_MESSAGE));

        // A null answer gives the same not-found result as an empty list.
        Addresses.answer = null;
        fetch("Berlin");
        assertEquals(1, resultCode);
        assertEquals(app.getString(R.string.address_not_found), resultData.getString(Constants.RECEIVER_KEY_MESSAGE));
    }

    @Test
    public void myServiceSetsTheBoundPointAndSendsItWhenStarted() throws Exception {
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();
        assertEquals("Service Created", ShadowToast.getTextOfLatestToast());
        // onBind on the created service gives the binder a caller would receive, and asInterface
        // wraps it as a client.
        IBinder binder = controller.get().onBind(new Intent());
        MyAIDLService.Stub.asInterface(binder).setLocation(30.5, 60.25);
        assertMocked(30.5, 60.25);
        // Binding only mocks and saves. The latitude is stored as a string under MyService.SPLA,
        // and nothing is sent until the service is started.
        assertEquals("30.5", prefs().getString(MyService.SPLA, null));
        assertTrue(sentCommands().isEmpty());
        controller.destroy();
        assertEquals("Service Destory", ShadowToast.getTextOfLatestToast());

        // A fresh service, once started, sends the point the earlier one saved, so the point lives
        // in preferences rather than in the instance.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        assertSent(30.5, 60.25);
    }

    @Test
    public void myServiceStartsAtBeijingWithNothingSaved() {
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        assertSent(Constants.BEIJING.latitude, Constants.BEIJING.longitude);
        // These literals pin the value of Constants.BEIJING, which is used as the start point when
        // nothing is saved.
        assertMocked(39.909139, 116.39747);
    }
}
