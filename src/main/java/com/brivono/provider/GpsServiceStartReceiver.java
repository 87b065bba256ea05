/*
 * Reapplies a stored mock location when a broadcast arrives and decides whether to fetch a new
 * one. It does nothing unless every permission checked by Utils.getDeniedPermissions is granted.
 * After the first run, it pushes the last saved coordinates to the network and GPS test providers
 * and forwards them through sendToBstCommand. On the first run, or when the stored "location" mode
 * equals Constants.TRUE_LOCATION, it fetches coordinates from the cloud on a background thread. It
 * then clears the "first_time" flag, so later broadcasts take the saved-coordinates path.
 */
package com.brivono.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

public class GpsServiceStartReceiver extends BroadcastReceiver {
    private static final String TAG = GpsServiceStartReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Utils.isAllRuntimePermissionGranted(context)) {
            Logger.releaseLog(Logger.ERROR, TAG, "Not all runtime permissions granted, returning");
            return;
        }

        final Utils utils = new Utils();

        // A missing key counts as TRUE_LOCATION, so with no stored mode the cloud lookup below
        // runs.
        int mockStatus = utils.getIntegerFromSharedPreference(context, "location", Constants.TRUE_LOCATION);
        boolean tempIsFirstTimeRun = utils.getBooleanFromSharedPreference(context, "first_time", true);

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Skipped on the first run, when no point has been saved yet and only the fallback
        // defaults below could be applied.
        if (lm != null && !tempIsFirstTimeRun) {
            final double latitude = utils.getFloatFromSharedPreference(context, "latitude", 43.29943f);
            final double longitude = utils.getFloatFromSharedPreference(context, "longitude", -74.21793f);

            Logger.qaLog(Logger.INFO, TAG, "Last Latitude : " + latitude);
            Logger.qaLog(Logger.INFO, TAG, "Last Longitude : " + longitude);

            Utils.mockNetworkLocationProvider(context, latitude, longitude);
            Utils.mockGpsLocationProvider(context, latitude, longitude);
            utils.sendToBstCommand(context, String.valueOf(latitude), String.valueOf(longitude));
        }

        /*
           First time run boot, i.e. reboot after install, or while the location is not mocked: get location from cloud
        */
        if (tempIsFirstTimeRun || Constants.TRUE_LOCATION == mockStatus) {
            Logger.qaLog(Logger.VERBOSE, TAG, "starting GpsService.");
            // The HTTP request cannot run on the main thread that onReceive uses, so it gets its
            // own thread; onReceive returns without waiting for it.
            new Thread() {
                @Override
                public void run() {
                    utils.setLocationFromCloud(context);
                }
            }.start();
        }

        // This clears the flag whether or not the cloud lookup succeeds; setLocationFromCloud also
        // clears it, but only on success.
        if (tempIsFirstTimeRun)
            utils.saveBooleanInSharedPreference(context, "first_time", false);
    }
}
