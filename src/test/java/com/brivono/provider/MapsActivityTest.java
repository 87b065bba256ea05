/*
 * Tests the map screen built on Google Play services. It covers the permission flow and the error
 * panel shown when Play services or the map servers are unavailable. It also covers how a ready
 * map chooses its marker from the saved flag, the device location or the country database, and the
 * taps, buttons, address search and manual entry that move the marker. A static URL handler
 * answers every https request, PlayServices reports Play services as present where a test asks for
 * it, and MapSurface is the view inside the map fragment whose markers and camera the tests read
 * directly.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

import standin.MapSurface;

public class MapsActivityTest extends AppTest {

    /** Play services installed, which Robolectric's device lacks. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            // 0 is the success code of the availability check, so the screen goes on to test
            // whether the map servers are reachable.
            return 0;
        }
    }

    /** Google's servers: every https request answers the code in google.answer, or fails without it. */
    static {
        try {
            // Only https gets the fake handler. Returning null for other protocols leaves the
            // JVM's default handlers in place, so the loopback http server still works.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpsURLConnection(url) {
                        public void connect() throws IOException {
                            // The property is read on every connect, so each test can switch the
                            // answer without installing a new factory.
                            if (System.getProperty("google.answer") == null) {
                                throw new IOException("unreachable");
                            }
                        }

                        public int getResponseCode() throws IOException {
                            connect();
                            // connect() runs first, so with no answer set this throws IOException
                            // instead of parsing a null value.
                            return Integer.parseInt(System.getProperty("google.answer"));
                        }

                        public void disconnect() {
                        }

                        public boolean usingProxy() {
                            return false;
                        }

                        public String getCipherSuite() {
                            return null;
                        }

                        public Certificate[] getLocalCertificates() {
                            return null;
                        }

                        public Certificate[] getServerCertificates() {
                            return null;
                        }
                    };
                }
            });
        } catch (Error alreadySetInAnotherSandbox) {
            // The JVM keeps the first factory, which reads the same property.
        }
    }

    private ActivityController<MapsActivity> controller;
    private MapsActivity activity;

    private MapsActivity open(int textId) throws Exception {
        // Permissions are granted first, so setup goes straight past the permission request.
        grantAll();
        controller = Robolectric.buildActivity(MapsActivity.class).setup();
        activity = controller.get();
        final String expected = activity.getString(textId);
        // The status text is set by background checks, so the test waits for it instead of reading
        // it at once.
        await(() -> expected.equals(text(R.id.textView)));
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private SupportMapFragment fragment() {
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
    }

    private MapSurface readyMap() {
        // Hands the activity to the fragment's map callback again. Each call reruns the activity's
        // map-ready logic against the current preferences and device state.
        fragment().getMapAsync(activity);
        // The surface is the first child of the fragment's view; another test clicks the second
        // child to recentre the camera.
        return (MapSurface) ((ViewGroup) fragment().getView()).getChildAt(0);
    }

    private static double[] marker(MapSurface surface) {
        // The newest entry is the current marker; each entry holds latitude then longitude, as the
        // assertions read them.
        return surface.markers.get(surface.markers.size() - 1);
    }

    @Test
    public void permissionsAreAskedWithARationaleForOnesDeniedBeforeAndCancelFinishes() {
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1083, request.requestCode);
        // The request asks for exactly the permissions Utils.getDeniedPermissions reports, and no
        // dialog is shown when no rationale is needed.
        assertEquals(Utils.getDeniedPermissions(app).size(), request.requestedPermissions.length);
        assertNull(ShadowDialog.getLatestDialog());

        // Once the fine location permission needs a rationale, the screen shows a dialog before
        // asking, and the dialog's negative button finishes the screen.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Permission is required for mocking location",
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantedRequestRunsInitAndADeniedOneAsksAgain() throws Exception {
        activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        String[] permissions = {android.Manifest.permission.ACCESS_FINE_LOCATION};
        // A denial shows the rationale again, and its positive button asks for the permission once
        // more.
        activity.onRequestPermissionsResult(1083, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A grant runs the screen's setup. Without Play services this reaches the not-installed
        // message and stores location flag 0.
        activity.onRequestPermissionsResult(1083, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        final String expected = activity.getString(R.string.error_google_play_services_not_installed);
        await(() -> expected.equals(text(R.id.textView)));
        assertEquals(0, prefs().getInt("location", -1));
    }

    @Test
    public void withoutPlayServicesTheSavedPointIsShownMockedAndSent() throws Exception {
        // Saved coordinates without a location flag are still shown, mocked and sent when Play
        // services are missing.
        prefs().edit().putFloat("latitude", 10.5f).putFloat("longitude", 20.5f).commit();
        open(R.string.error_google_play_services_not_installed);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLinearLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mapLinearLayout).getVisibility());
        assertTrue(text(R.id.textlat).endsWith("10.5"));
        assertMocked(10.5, 20.5);
        assertSent(10.5, 20.5);
    }

    @Test
    public void retryWithoutNetworkShowsTheLastKnownPoint() throws Exception {
        open(R.string.error_google_play_services_not_installed);
        setDeviceLocation(LocationManager.PASSIVE_PROVIDER, -33.9, 18.4);
        // With no active network the retry reports no network, yet the passive provider's last
        // point is still sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.button_retry).performClick();
        final String expected = activity.getString(R.string.error_no_network);
        await(() -> expected.equals(text(R.id.textView)));
        assertSent(-33.9, 18.4);
    }

    @Test
    @Config(instrumentedPackages = "com.google.android.gms.common", shadows = PlayServices.class)
    public void mapsUnreachableOrShownByGooglesAnswer() throws Exception {
        // Clears any answer left by another test, so the first check finds the map servers
        // unreachable.
        System.clearProperty("google.answer");
        open(R.string.error_google_map_not_reachable);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorLinearLayout).getVisibility());

        // The host answers DE and 52.5,13.4. With the https request answering 200, the retry shows
        // the map and sends the host's point.
        hostAnswers("DE", "52.5,13.4");
        System.setProperty("google.answer", "200");
        try {
            // Calls the activity's click handler directly with no view, which reruns the checks.
            activity.onClick(null);
            await(() -> activity.findViewById(R.id.mapLinearLayout).getVisibility() == View.VISIBLE);
        } finally {
            // Cleared in finally, so a failed await cannot leave the answer set for later tests.
            System.clearProperty("google.answer");
        }
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.errorLinearLayout).getVisibility());
        assertSent(52.5, 13.4);
        // The dialog stays open until the map is ready, and readyMap closes it.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        readyMap();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Pausing and resuming reruns the reachability check, which now fails because the property
        // was cleared.
        controller.pause().resume(); // Google no longer answers
        await(() -> activity.findViewById(R.id.errorLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.error_google_map_not_reachable), text(R.id.textView));
    }

    @Test
    public void readyMapPlacesTheMarkerByTheLocationFlag() throws Exception {
        open(R.string.error_google_play_services_not_installed);
        // Flag 0, stored during setup, plus a passive-provider point puts the marker on that
        // point.
        setDeviceLocation(LocationManager.PASSIVE_PROVIDER, -33.9, 18.4);
        MapSurface surface = readyMap();
        assertEquals(-33.9, marker(surface)[0], 1e-9);

        // Flag 1 uses the saved pair even with no device location, and sends it.
        prefs().edit().putInt("location", 1).putFloat("latitude", 10.5f).putFloat("longitude", 20.5f).commit();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        readyMap();
        assertEquals(10.5, marker(surface)[0], 1e-4);
        assertSent(10.5, 20.5);

        // With no flag and no device location, the country property picks the database point,
        // which is then mocked and sent.
        prefs().edit().remove("location").commit();
        ShadowSystemProperties.override("bst.config.country", "BR");
        readyMap();
        assertEquals(-10, marker(surface)[0], 1e-9);
        assertMocked(-10, -55);
        assertSent(-10, -55);
    }

    @Test
    public void tapsOnTheMapAndOnTheMarkerSetTheirPoint() throws Exception {
        open(R.string.error_google_play_services_not_installed);
        MapSurface surface = readyMap();
        double[] start = marker(surface).clone();

        // A tap 100 px right of centre keeps the latitude and raises the longitude. The new point
        // is mocked, saved with flag 1, sent and confirmed by a toast.
        tap(surface, surface.getWidth() / 2f + 100, surface.getHeight() / 2f);
        double[] moved = marker(surface);
        assertEquals(start[0], moved[0], 1e-6);
        assertTrue(moved[1] > start[1]);
        assertMocked(moved[0], moved[1]);
        assertSaved(1, moved[0], moved[1]);
        assertSent(moved[0], moved[1]);
        assertEquals(activity.getString(R.string.toast_location_set), ShadowToast.getTextOfLatestToast());

        // Setting flag 0 first shows that tapping the marker itself writes flag 1 again and
        // resends the same point.
        prefs().edit().putInt("location", 0).commit();
        tap(surface, surface.getWidth() / 2f, surface.getHeight() / 2f); // the camera is on the marker
        assertEquals(1, prefs().getInt("location", 0));
        assertSent(moved[0], moved[1]);
    }

    @Test
    public void setLocationResetMyLocationAndExit() throws Exception {
        open(R.string.error_google_play_services_not_installed);
        MapSurface surface = readyMap();
        // The returned array is the marker's own array, so writing into it makes the set button
        // save 12.5.
        marker(surface)[0] = 12.5;
        activity.findViewById(R.id.button_set_location).performClick();
        assertSaved(1, 12.5, marker(surface)[1]);
        assertMocked(12.5, marker(surface)[1]);

        hostAnswers("DE", "52.5,13.4");
        // Reset writes flag 0, and the marker moves to the host's point once the host's answer
        // arrives.
        activity.findViewById(R.id.button_reset_location).performClick();
        assertEquals(0, prefs().getInt("location", -1));
        await(() -> marker(surface)[0] == 52.5);
        assertSent(52.5, 13.4);

        // Moves the camera away first, so the click is seen bringing it back to the marker at zoom
        // 11.
        surface.moveCamera(0.0, 0.0, 3f, 0);
        ((ViewGroup) fragment().getView()).getChildAt(1).performClick();
        assertEquals(52.5, surface.getCameraLatitude(), 1e-9);
        assertEquals(11, surface.getZoom(), 0);

        activity.findViewById(R.id.button_exit).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressSearchListsAddressesAndMovesTheMarker() throws Exception {
        open(R.string.error_google_play_services_not_installed);
        MapSurface surface = readyMap();
        // An empty query only shows the enter_valid_address toast.
        search(activity, "");
        assertEquals(activity.getString(R.string.enter_valid_address), ShadowToast.getTextOfLatestToast());

        Address berlin = new Address(Locale.US);
        berlin.setAddressLine(0, "Berlin");
        berlin.setLatitude(52.52);
        berlin.setLongitude(13.405);
        // The geocoder shadow now answers one address; clicking its row moves the marker there and
        // closes the dialog.
        Addresses.answer.add(berlin);
        android.app.AlertDialog dialog = search(activity, "Berlin");
        ListView list = dialog.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(52.52, marker(surface)[0], 1e-9);
        assertFalse(dialog.isShowing());

        // An empty answer shows the address_not_found toast and leaves the list empty.
        Addresses.answer.clear();
        list = search(activity, "Nowhere").findViewById(R.id.list_view);
        assertEquals(activity.getString(R.string.address_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void manualEntryIsShownOnceBackOnTheMapScreen() throws Exception {
        open(R.string.error_google_play_services_not_installed);
        activity.findViewById(R.id.button_manual).performClick();
        // The manual button opens EnterLocation, which is then run with the same intent it was
        // started with.
        Intent manual = shadowOf(activity).getNextStartedActivity();
        assertEquals(EnterLocation.class.getName(), manual.getComponent().getClassName());
        EnterLocationTest.submit(Robolectric.buildActivity(EnterLocation.class, manual).setup().get(), "12.5", "-3.25");

        // The first resume after the entry shows the entered latitude and clears EnterLocation's
        // static pair.
        controller.pause().resume();
        await(() -> EnterLocation.LATITUDE == null);
        assertEquals(activity.getString(R.string.latitude) + " 12.5", text(R.id.textlat));
        // The second resume has no pending entry. It reruns the reachability check and writes the
        // label and value with no space between them.
        controller.pause().resume();
        final String unreachable = activity.getString(R.string.error_google_map_not_reachable);
        await(() -> unreachable.equals(text(R.id.textView)));
        assertEquals(activity.getString(R.string.latitude) + 12.5, text(R.id.textlat));
    }
}
