/*
 * Sends real broadcasts to GpsServiceStartReceiver and BstLocationProviderReceiver and checks the
 * outcome through AppTest's helpers: commands sent, points mocked or saved, and activities
 * started. Each case seeds preferences and permissions first, because the receivers pick their
 * path from them. They take no action without every runtime permission and fetch from the cloud on
 * the first boot. On later boots they send the saved point, then fetch only when the location
 * preference is 0.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** GpsServiceStartReceiver and BstLocationProviderReceiver, as the manifest registers them. */
public class ReceiversTest extends AppTest {

    private static final String PROVIDER = Constants.PACKAGE_NAME + ".BST_LOCATION_PROVIDER_INTENT";
    private static final String SET_LOCATION = Constants.PACKAGE_NAME + ".BST_SET_LOCATION_INTENT";

    /**
     * Robolectric queues the broadcast, and idling the main looper runs onReceive, so every
     * assertion after broadcast sees the receiver's work.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void bootDoesNothingWithoutEveryPermission() {
        // With permissions held, these preferences would send the saved point, so the empty
        // command list shows that the permission check comes first.
        prefs().edit().putBoolean("first_time", false).putInt("location", 1).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(sentCommands().isEmpty());
    }

    @Test
    public void firstBootFetchesFromTheCloud() throws Exception {
        grantAll();
        hostAnswers("DE", "52.5,13.4");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertFalse(prefs().getBoolean("first_time", true));
        // The cloud answer arrives after the broadcast returns, so the test waits for the single
        // command instead of asserting at once. first_time is already cleared before that.
        await(() -> sentCommands().size() == 1);
        assertSent(52.5, 13.4);
        assertMocked(52.5, 13.4);
    }

    @Test
    public void laterBootSendsTheSavedPointAndFetchesOnlyWhileNotMocked() throws Exception {
        grantAll();
        hostAnswers("DE", "52.5,13.4");
        prefs().edit().putBoolean("first_time", false).putInt("location", 1)
                .putFloat("latitude", 10.5f).putFloat("longitude", 20.5f).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The pause gives any cloud fetch time to appear, so exactly one command shows that
        // location 1 sends the saved point without fetching.
        Thread.sleep(500);
        assertEquals(1, sentCommands().size());
        assertSent(10.5, 20.5);
        assertMocked(10.5, 20.5);

        prefs().edit().putInt("location", 0).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // That makes three: one from the first boot, then the saved point and the fetched point
        // from this boot, with the fetched point last.
        await(() -> sentCommands().size() == 3);
        assertSent(52.5, 13.4);
    }

    @Test
    public void providerIntentOpensTheMapScreen() throws Exception {
        grantAll();
        broadcast(new Intent(PROVIDER));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void setLocationIntentMocksSendsAndSaves() throws Exception {
        grantAll();
        broadcast(new Intent(SET_LOCATION).putExtra("latitude", 12.5).putExtra("longitude", -3.25));
        assertMocked(12.5, -3.25);
        assertSent(12.5, -3.25);
        // The mode is saved as 1, which the boot receiver treats as a saved point.
        assertSaved(1, 12.5, -3.25);

        broadcast(new Intent(SET_LOCATION));
        // Without extras the receiver falls back to the New York constants.
        assertSent(Constants.NEW_YORK_LATITUDE, Constants.NEW_YORK_LONGITUDE);
    }

    @Test
    public void providerReceiverDoesNothingWithoutEveryPermission() {
        broadcast(new Intent(PROVIDER));
        broadcast(new Intent(SET_LOCATION).putExtra("latitude", 12.5).putExtra("longitude", -3.25));
        // Robolectric's getNextStartedActivity gives null when no activity was started.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(sentCommands().isEmpty());
    }
}
