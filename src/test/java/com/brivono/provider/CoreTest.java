/*
 * Unit tests for three pieces of core code: the country database that is copied into place on
 * first use, the logger that gates QA output on a system property and rejects unknown levels, and
 * S2PHelper's message builders and setup checks. Each test starts from the reset state AppTest
 * provides. Results are read from Robolectric's log shadow, the preferences and the package
 * manager.
 */
package com.brivono.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.mirino.utils.S2PHelper;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

/** DataBaseHelper, Logger and S2PHelper. */
public class CoreTest extends AppTest {

    @Test
    public void databaseIsCopiedOnFirstUseAndLooksUpACountry() {
        DataBaseHelper helper = new DataBaseHelper(app);
        // Constructing the helper is enough to copy the database file and record that in
        // preferences; no query is needed first.
        assertTrue(new File(DataBaseHelper.DATABASE_PATH + Constants.DATABASE_NAME).length() > 0);
        assertTrue(prefs().getBoolean(Constants.DATABASE_FILE_CREATED, false));

        SQLiteDatabase db = helper.getReadableDatabase();
        Utils.LatitudeLongitude point = helper.getLocationFromDatabase(db, "BR");
        // The BR row gives -10, -55, and a code with no row falls back to
        // Constants.NEW_YORK_LATITUDE, as checked below.
        assertEquals(-10, point.getLatitude(), 1e-6);
        assertEquals(-55, point.getLongitude(), 1e-6);

        point = helper.getLocationFromDatabase(db, "XX");
        assertEquals(Constants.NEW_YORK_LATITUDE, point.getLatitude(), 1e-6);
        helper.close();
    }

    @Test
    public void qaLogOnlyWithTheDebugPropertyAndUnknownLevelsThrow() throws Exception {
        // Logger caches the debug property in a static field; setting that field to null by
        // reflection forces the next call to read the property again.
        Field cache = Logger.class.getDeclaredField("debugProp");
        cache.setAccessible(true);
        cache.set(null, null);
        // Without the debug property the QA line is dropped, while the release line still logs at
        // WARN.
        Logger.qaLog(Logger.INFO, "qa", "hidden");
        Logger.releaseLog(Logger.WARNING, "release", "shown");
        assertTrue(ShadowLog.getLogsForTag("qa").isEmpty());
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("release").get(0).type);

        cache.set(null, null);
        // With the property set to true, qaLog writes its line, and the error level maps to
        // Log.ERROR.
        ShadowSystemProperties.override("bst.debug.bstfakegps", "true");
        Logger.qaLog(Logger.ERROR, "qa", "shown", new RuntimeException());
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("qa").get(0).type);
        // Cleared again so the cached true value does not carry into later tests.
        cache.set(null, null);

        try {
            // An unknown level throws IllegalArgumentException before anything is logged, so the
            // release tag still has only its earlier line.
            Logger.releaseLog(9, "release", "level 9");
            throw new AssertionError("level 9 logged");
        } catch (IllegalArgumentException expected) {
            assertEquals(1, ShadowLog.getLogsForTag("release").size());
        }
    }

    @Test
    public void packageMessagesReadBack() {
        Message hide = S2PHelper.getPackageHideMessage("a.b", true);
        assertEquals(S2PHelper.HIDE_PACKAGE, hide.what);
        assertEquals("a.b", S2PHelper.getPackageFromMessage(hide));
        // Only a hide message built with true asks for a forced launch; a forced delete and a
        // force-launch message do not.
        assertTrue(S2PHelper.needToForceLaunch(hide));

        Message delete = S2PHelper.getPackageDeleteMessage("c.d", true);
        assertEquals(S2PHelper.DELETE_PACKAGE, delete.what);
        assertTrue(S2PHelper.getIsForcedFromMessage(delete));
        assertFalse(S2PHelper.needToForceLaunch(delete));

        Message show = S2PHelper.getPackageShowMessage("e.f");
        assertEquals(S2PHelper.SHOW_PACKAGE, show.what);
        assertFalse(S2PHelper.getIsForcedFromMessage(show));

        Message launch = S2PHelper.getPackageForceLaunchMessage("g.h");
        assertEquals(S2PHelper.ADD_TO_FORCED_LAUNCH, launch.what);
        assertEquals("g.h", S2PHelper.getPackageFromMessage(launch));
        assertFalse(S2PHelper.needToForceLaunch(launch));

        // A message with no package data gives null.
        assertNull(S2PHelper.getPackageFromMessage(Message.obtain()));
    }

    @Test
    public void s2pSetupStopsWithoutItsPackagesAndWhenMappingIsDone() {
        String tag = "Mirino.S2PHelper";
        // Without its required packages installed, setup logs one error and stops.
        new S2PHelper(app).startS2PGPSetup("a.b", "title");
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag(tag).get(0).type);

        // Installs both packages the setup checks for, so it gets past that check.
        for (String name : new String[]{"com.mirino.s2p", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        ShadowLog.clear();
        // The empty third argument ends setup with a single debug line and no started service.
        new S2PHelper(app).startS2PGPSetup("a.b", "title", "");
        assertEquals(1, ShadowLog.getLogsForTag(tag).size());
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag(tag).get(0).type);
        assertTrue(shadowOf(app).getAllStartedServices().isEmpty());
    }
}
