/*
 * Reads and writes single strings in the app's private preferences file, and passes a latitude and
 * longitude to either the network or the GPS test provider. Both mock methods route through
 * Utils.mockLocationProvider, so they differ only in the provider name.
 */
package com.brivono.provider;

import android.content.Context;
import android.location.LocationManager;

public class AMapUtil {

    /**
     * @return the string stored under aKey in the "FakeGps" preferences, or null when none is
     * stored.
     */
    public static String getSPStringString(Context context, String aKey) {
        return context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).getString(aKey, null);
    }

    public static void setSPStringString(Context context, String aKey, String aValue) {
        // commit() writes synchronously, so a getSPStringString call made right after this one
        // already sees the new value.
        context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE).edit().putString(aKey, aValue).commit();
    }

    public static void mockNetworkLocationProvider(LocationManager locationManager, double latitude, double longitude) {
        Utils.mockLocationProvider(locationManager, LocationManager.NETWORK_PROVIDER, latitude, longitude);
    }

    public static void mockGpsLocationProvider(LocationManager locationManager, double latitude, double longitude) {
        Utils.mockLocationProvider(locationManager, LocationManager.GPS_PROVIDER, latitude, longitude);
    }
}
