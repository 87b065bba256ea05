/*
 * Tests the marker-tap map screen. On start it mocks and sends a fixed point. A tap moves the
 * marker and shows a coordinate toast without committing the point. The set button then mocks and
 * sends the tapped point.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.amap.api.maps2d.MapView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /** Taps the view at dx, dy from its centre. */
    static void tapCentre(View view, float dx, float dy) {
        // Adding offsets to the view's centre keeps the tap inside the view whatever its size.
        tap(view, view.getWidth() / 2f + dx, view.getHeight() / 2f + dy);
    }

    @Test
    public void opensMockedAndATapMovesTheMarkerThatTheButtonConfirms() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertMocked(39.963175, 116.400244);
        assertSent(39.963175, 116.400244);
        MapView map = activity.findViewById(R.id.map);
        assertEquals(1, map.getMap().getMapScreenMarkers().size());

        tapCentre(map, 60, 60);
        // Advances the looper by one second so any delayed handling of the tap runs before the
        // marker is read.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(activity.ll.latitude, map.getMap().getMapScreenMarkers().get(0).getPosition().latitude, 1e-9);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("lat:[-0-9.]+ lng: [-0-9.]+"));
        assertNotEquals(39.963175, activity.ll.latitude, 1e-6);
        // Until the button is clicked, finalLL keeps the start point while ll follows the tap.
        assertEquals(39.963175, activity.finalLL.latitude, 1e-6);

        activity.setButton.performClick();
        // The click copies ll into finalLL and shows a fixed toast text.
        assertEquals(activity.ll, activity.finalLL);
        assertMocked(activity.ll.latitude, activity.ll.longitude);
        assertSent(activity.ll.latitude, activity.ll.longitude);
        assertEquals("确认", ShadowToast.getTextOfLatestToast());
    }
}
