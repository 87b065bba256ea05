/*
 * Calls Utils directly, with AppTest controlling the host's answers and the preferences. The cases
 * cover the cloud and windows setters, the country-database fallback, coordinate parsing and range
 * checks, the runtime-permission list and the typed preference getters. Each one checks the return
 * value together with what was mocked, saved and sent, so a false result must leave the command
 * list empty.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

public class UtilsTest extends AppTest {

    /**
     * JUnit builds a new test instance for each case, so each case starts with a fresh Utils.
     */
    private final Utils utils = new Utils();

    @Test
    public void cloudAnswerIsMockedSavedSentAndClearsFirstTime() throws Exception {
        hostAnswers("DE", "52.5,13.4");

        // A true result means the cloud's point was used: it was mocked, saved and sent, and
        // first_time was cleared.
        assertTrue(utils.setLocationFromCloud(app));

        assertMocked(52.5, 13.4);
        assertEquals(52.5, prefs().getFloat("latitude", 0), 1e-4);
        assertSent(52.5, 13.4);
        assertFalse(prefs().getBoolean("first_time", true));
    }

    @Test
    public void windowsAnswerIsSet() throws Exception {
        hostAnswers("DE", "48.1,11.6");

        assertTrue(utils.setLocationFromWindows(app));

        assertMocked(48.1, 11.6);
        assertSent(48.1, 11.6);
    }

    @Test
    public void hostDownSetsNothing() {
        hostDown();

        // Both setters return false when there is no answer. first_time stays true, so a later
        // first run still falls back.
        assertFalse(utils.setLocationFromCloud(app));
        assertFalse(utils.setLocationFromWindows(app));

        assertTrue(sentCommands().isEmpty());
        assertTrue(prefs().getBoolean("first_time", true));
    }

    @Test
    public void databaseTakesTheCloudsCountryThenTheConfiguredOneThenNewYork() throws Exception {
        // The cloud gives JP but coordinates that cannot be parsed. This Utils keeps the country,
        // so the database answers with JP's point.
        hostAnswers("JP", "not,numbers");
        utils.setLocationFromCloud(app);
        assertTrue(utils.setLocationFromDatabase(app));
        assertSent(36, 138);

        ShadowSystemProperties.override("bst.config.country", "FR");
        // A new Utils has no cloud country, so the configured bst.config.country, FR, decides.
        assertTrue(new Utils().setLocationFromDatabase(app));
        assertSent(46, 2);

        ShadowSystemProperties.override("bst.config.country", "");
        // An empty configured country falls through to the New York constants.
        assertTrue(new Utils().setLocationFromDatabase(app));
        assertSent(Constants.NEW_YORK_LATITUDE, Constants.NEW_YORK_LONGITUDE);
    }

    @Test
    public void parseRejectsExceptionAndWrongPartCountsAndFallsBackOnBadNumbers() {
        // Each of these is rejected before anything is sent: the literal Exception, one part,
        // three parts and null.
        assertFalse(utils.parseAndSetLocationCoordinates(app, "Exception"));
        assertFalse(utils.parseAndSetLocationCoordinates(app, "12.5"));
        assertFalse(utils.parseAndSetLocationCoordinates(app, "1,2,3"));
        assertFalse(utils.parseAndSetLocationCoordinates(app, null));
        assertTrue(sentCommands().isEmpty());

        utils.saveLocationInSharedPreference(app, 10.5f, 20.5f);
        // Two parts that are not numbers still give false, but the saved point 10.5, 20.5 is sent
        // in place of the answer.
        assertFalse(utils.parseAndSetLocationCoordinates(app, "north,east"));
        assertSent(10.5, 20.5);
    }

    @Test
    public void coordinatesOutsideTheRangesAreRejected() {
        // Latitude must lie in [-90, 90] and longitude in [-180, 180]. NaN fails every comparison,
        // so it is rejected too.
        assertFalse(utils.setLocationCoordinates(app, 90.5, 0.0));
        assertFalse(utils.setLocationCoordinates(app, -90.5, 0.0));
        assertFalse(utils.setLocationCoordinates(app, 0.0, 180.5));
        assertFalse(utils.setLocationCoordinates(app, 0.0, -180.5));
        assertFalse(utils.setLocationCoordinates(app, Double.NaN, 0.0));
        assertTrue(sentCommands().isEmpty());

        // The bounds themselves are accepted.
        assertTrue(utils.setLocationCoordinates(app, -90.0, 180.0));
        assertMocked(-90, 180);
    }

    @Test
    public void deniedPermissionsAreListedInOrder() throws Exception {
        // Nothing is granted yet, so all five permissions come back, in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE), Utils.getDeniedPermissions(app));
        assertFalse(Utils.isAllRuntimePermissionGranted(app));

        grantAll();
        assertTrue(Utils.getDeniedPermissions(app).isEmpty());
        assertTrue(Utils.isAllRuntimePermissionGranted(app));
    }

    @Test
    public void preferenceOfAnotherTypeGivesTheDefault() {
        utils.saveBooleanInSharedPreference(app, "location", true);
        // SharedPreferences.getInt throws ClassCastException when a boolean is stored under the
        // key, so getting 7 back shows Utils returns the default on a type mismatch.
        assertEquals(7, utils.getIntegerFromSharedPreference(app, "location", 7));

        utils.saveIntegerInSharedPreference(app, "first_time", 1);
        assertTrue(utils.getBooleanFromSharedPreference(app, "first_time", true));
        assertEquals(3f, utils.getFloatFromSharedPreference(app, "first_time", 3f), 0);

        utils.saveIntegerInSharedPreference(app, "location", 1);
        // Storing the right type again makes the value readable.
        assertEquals(1, utils.getIntegerFromSharedPreference(app, "location", 7));
    }
}
