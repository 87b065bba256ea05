/*
 * Runs ShowMapsActivity on the MapSurface view. open() grants permissions, sets the activity up
 * and waits until a marker exists, so the start path has run. Each test then reads the last marker
 * and the camera off the surface. The cases cover the start point from preferences or a device
 * fix, taps, the set and reset buttons, address search and manual entry. Each one checks what was
 * saved, mocked and sent.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.MapSurface;

public class ShowMapsActivityTest extends AppTest {

    private ActivityController<ShowMapsActivity> controller;
    private ShowMapsActivity activity;
    /**
     * The view under R.id.map is a MapSurface. It holds markers and the my-location point as
     * arrays whose first element is the latitude.
     */
    private MapSurface map;

    private void open() throws Exception {
        grantAll();
        controller = Robolectric.buildActivity(ShowMapsActivity.class).setup();
        activity = controller.get();
        map = activity.findViewById(R.id.map);
        // A marker exists only once the start point is placed, so waiting for one means setup has
        // finished. Idling afterwards runs posted work such as the toast.
        await(() -> !map.markers.isEmpty());
        ShadowLooper.idleMainLooper();
    }

    private double[] marker() {
        // Markers stay in the list as they are added, and the last one is the current marker.
        return map.markers.get(map.markers.size() - 1);
    }

    @Test
    public void loadedMapIsShownWithTheMarkerAtTheSavedPoint() throws Exception {
        // Location 1 makes the activity start from the saved point instead of a device fix.
        prefs().edit().putInt("location", 1).putFloat("latitude", 10.5f).putFloat("longitude", 20.5f).commit();
        open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mapLinearLayout).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.errorLinearLayout).getVisibility());
        assertEquals(10.5, marker()[0], 1e-4);
        assertEquals(10.5, map.myLocation[0], 1e-4);
        assertSent(10.5, 20.5);
        assertEquals(activity.getString(R.string.toast_set_location), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationFixMovesTheMarkerAndRelocateAsksAgain() throws Exception {
        // The fix is set before open so the first location request finds it. The activity then
        // saves it with mode 0.
        setDeviceLocation(LocationManager.GPS_PROVIDER, 31.2, 121.5);
        open();
        assertEquals(31.2, marker()[0], 1e-9);
        assertEquals(31.2, map.getCameraLatitude(), 1e-9);
        assertSaved(0, 31.2, 121.5);

        setDeviceLocation(LocationManager.GPS_PROVIDER, 22.3, 114.2);
        // Retry asks for a fix again, and the marker and the saved point follow the new one.
        activity.findViewById(R.id.button_retry).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(22.3, marker()[0], 1e-9);
        assertSaved(0, 22.3, 114.2);
    }

    @Test
    public void tapSetLocationAndReset() throws Exception {
        open();
        // A tap 100 pixels above the centre lands north of the start point, so the latitude grows
        // past 39.909139.
        MainActivityTest.tapCentre(map, 0, -100);
        assertTrue(marker()[0] > 39.909139);
        assertSaved(1, marker()[0], marker()[1]);
        assertMocked(marker()[0], marker()[1]);
        assertSent(marker()[0], marker()[1]);

        // This array belongs to the marker, so writing it moves the marker, and the set button
        // then saves and sends the changed latitude.
        marker()[0] = 12.5;
        activity.findViewById(R.id.button_set_location).performClick();
        assertSaved(1, 12.5, marker()[1]);
        assertSent(12.5, marker()[1]);

        hostAnswers("DE", "52.5,13.4");
        activity.findViewById(R.id.button_reset_location).performClick();
        // Reset writes mode 0 at once, but the marker moves only when the host's answer arrives,
        // hence the wait.
        assertEquals(0, prefs().getInt("location", -1));
        await(() -> marker()[0] == 52.5);
        assertMocked(52.5, 13.4);
    }

    @Test
    public void addressSearchMovesTheMarker() throws Exception {
        open();
        Address shanghai = new Address(Locale.US);
        shanghai.setAddressLine(0, "Shanghai");
        shanghai.setLatitude(31.23);
        shanghai.setLongitude(121.47);
        Addresses.answer.add(shanghai);
        ListView list = search(activity, "Shanghai").findViewById(R.id.list_view);
        shadowOf(list).performItemClick(0);
        assertEquals(31.23, marker()[0], 1e-9);
        // Picking a result moves the marker and leaves the set button pressed.
        assertTrue(activity.findViewById(R.id.button_set_location).isPressed());
    }

    @Test
    public void manualEntryIsShownOnceWithoutTheMap() throws Exception {
        open();
        // onManual starts EnterLocation, and that screen is built from the started intent and
        // given the values to submit.
        activity.onManual(null);
        EnterLocationTest.submit(Robolectric.buildActivity(EnterLocation.class,
                shadowOf(activity).getNextStartedActivity()).setup().get(), "12.5", "-3.25");
        // With status 1 the resume shows the entered latitude. EnterLocation.LATITUDE is null
        // afterwards, so the entry is shown only once.
        activity.status = 1;
        controller.pause().resume();
        assertEquals(activity.getString(R.string.latitude) + " 12.5",
                ((TextView) activity.findViewById(R.id.textlat)).getText().toString());
        assertNull(EnterLocation.LATITUDE);
    }
}
