/*
 * Base class for the app's Robolectric tests. It installs two shadows: one records the locations
 * the app gives the test providers, and the other controls the geocoder's answers. Their static
 * state is reset before every test. Helpers steer the host side through system property overrides,
 * run the main looper while background work finishes, and check what the app mocked, saved in
 * preferences and sent as command intents. Subclasses drive a screen and then call the assert
 * helpers; stopServer shuts down any server that hostAnswers started.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import standin.HostServer;

/**
 * The host's part for the tests: the device's test providers, the geocoder, the host's servers
 * (standin.HostServer on loopback) and what the app sends to the host's command service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.TestProviders.class, AppTest.Addresses.class})
public abstract class AppTest {

    /** Keeps the locations that the app gives the test providers, which Robolectric drops. */
    @Implements(LocationManager.class)
    public static class TestProviders extends ShadowLocationManager {
        /**
         * Keyed by provider name and static, so the assert helpers can read it without the shadow
         * instance; setUpHost clears it before every test.
         */
        static final Map<String, Location> mocked = new HashMap<>();

        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            // Stores a copy, so later changes to the caller's Location object cannot alter what
            // assertMocked compares.
            mocked.put(provider, new Location(location));
        }
    }

    /** The device's geocoder: answers the addresses given, or throws when answer is null. */
    @Implements(Geocoder.class)
    public static class Addresses {
        /**
         * A test sets this to null to make every lookup throw IOException; setUpHost puts back an
         * empty list before each test.
         */
        static List<Address> answer = new ArrayList<>();
        /**
         * Records the limit the app last asked for, for tests to inspect.
         */
        static int maxResults;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            Addresses.maxResults = maxResults;
            if (answer == null) {
                throw new IOException("no geocoder");
            }
            return answer;
        }
    }

    protected Application app;
    private HttpServer server;

    @Before
    public void setUpHost() {
        app = RuntimeEnvironment.getApplication();
        TestProviders.mocked.clear();
        Addresses.answer = new ArrayList<>();
        // Clears EnterLocation's static pair, which the map screen checks on resume, so each test
        // starts with no pending manual entry.
        EnterLocation.LATITUDE = EnterLocation.LONGITUDE = null;
    }

    @After
    public void stopServer() {
        // Only tests that called hostAnswers have a server; stop(0) closes it without waiting.
        if (server != null) {
            server.stop(0);
        }
    }

    void grantAll() throws PackageManager.NameNotFoundException {
        // Grants every permission the manifest requests, so screens that check permissions go
        // straight on to their main flow.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(
                app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** Starts the host's cloud and Windows frontend, answering country and "lat,long". */
    void hostAnswers(String country, String latlong) throws IOException {
        // Port 0 lets the system pick a free port, and the real port is read back from the bound
        // address.
        server = HostServer.start(0, country, latlong);
        String address = "127.0.0.1:" + server.getAddress().getPort();
        // The cloud property gets an http URL and the frontend property gets a bare host:port;
        // both point at the same loopback server.
        ShadowSystemProperties.override("bst.bluestacks_cloud_url", "http://" + address);
        ShadowSystemProperties.override("bst.windowsFrontend.addr", address);
    }

    /** Points the app at a port where no host answers. */
    void hostDown() {
        // Both properties point at the same loopback port with no listener, so the cloud lookup
        // and the frontend lookup both fail.
        ShadowSystemProperties.override("bst.bluestacks_cloud_url", "http://127.0.0.1:9");
        ShadowSystemProperties.override("bst.windowsFrontend.addr", "127.0.0.1:9");
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the name must match the file the app writes its location flag
        // and coordinates to.
        return app.getSharedPreferences("FakeGps", 0);
    }

    void setDeviceLocation(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Changes only the shadow's last known location for that provider, so no test provider is
        // touched and assertMocked is not affected.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).setLastKnownLocation(provider, location);
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of 10 ms, about five seconds in all. This gives background threads
        // real time to finish while their posted results run on the main looper.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that became true during the last round
        // still passes.
        assertTrue("timed out", condition.call());
    }

    /** The intents sent to the host's command service, oldest first. */
    List<Intent> sentCommands() {
        List<Intent> sent = new ArrayList<>();
        // Filters by the command package, so other services the app starts, such as
        // FetchLocationService, are left out.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent() != null
                    && "com.mirino.BstCommandProcessor".equals(intent.getComponent().getPackageName())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    void assertSent(double latitude, double longitude) {
        List<Intent> sent = sentCommands();
        assertTrue("nothing sent", sent.size() > 0);
        // Only the newest command counts, because a screen may send several during one test.
        Intent last = sent.get(sent.size() - 1);
        assertEquals("setBstLocation", last.getAction());
        // The extras are strings, so they are parsed; the 1e-4 tolerance absorbs any rounding in
        // how the app formats them.
        assertEquals(latitude, Double.parseDouble(last.getStringExtra("latitude")), 1e-4);
        assertEquals(longitude, Double.parseDouble(last.getStringExtra("longitude")), 1e-4);
    }

    void assertMocked(double latitude, double longitude) {
        // Both the network and the GPS provider must carry the point, and a missing one fails with
        // that provider's name.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            Location location = TestProviders.mocked.get(provider);
            assertNotNull(provider + " not mocked", location);
            assertEquals(latitude, location.getLatitude(), 1e-4);
            assertEquals(longitude, location.getLongitude(), 1e-4);
        }
    }

    void assertSaved(int flag, double latitude, double longitude) {
        // The defaults -1 and NaN make a missing key fail instead of matching. Coordinates are
        // compared within 1e-4 because they are stored as floats.
        assertEquals(flag, prefs().getInt("location", -1));
        assertEquals(latitude, prefs().getFloat("latitude", Float.NaN), 1e-4);
        assertEquals(longitude, prefs().getFloat("longitude", Float.NaN), 1e-4);
    }

    /**
     * Opens the screen's address search, searches for the address and runs the
     * FetchLocationService that the search starts.
     */
    android.app.AlertDialog search(BaseActivity screen, String address) {
        // The two screens have no shared onSearch, so the cast picks the matching one; null is
        // passed as the clicked view.
        if (screen instanceof MapsActivity) {
            ((MapsActivity) screen).onSearch(null);
        } else {
            ((ShowMapsActivity) screen).onSearch(null);
        }
        // Lets the dialog fragment's transaction commit before the fragment is looked up by its
        // "AddressSearch" tag.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ((AddressSearchDialogFragment)
                screen.getFragmentManager().findFragmentByTag("AddressSearch")).getDialog();
        ((TextView) dialog.findViewById(R.id.edit_text_search)).setText(address);
        // The positive button starts FetchLocationService, but Robolectric only records started
        // services. The loop below therefore runs each recorded one by hand.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (FetchLocationService.class.getName().equals(started.getComponent().getClassName())) {
                // onHandleIntent is called directly on this thread, so the geocoder shadow has
                // answered before the loop moves on.
                Robolectric.buildIntentService(FetchLocationService.class, started).create().get().onHandleIntent(started);
            }
        }
        // Clearing the list keeps a later search from running this intent a second time.
        shadowOf(app).clearStartedServices();
        // Runs whatever the service posted to the main looper before the dialog is handed back.
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, 50 ms apart, make a tap; meta state 0 means no
        // modifier keys are held.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
