/*
 * Mocks device location and persists it. Coordinate strings are fetched over HTTP, then checked
 * and applied to the network and GPS test providers of LocationManager. Each accepted point is
 * stored in the "FakeGps" shared preferences and forwarded to an external service. Remote data
 * flows setLocationFromCloud or setLocationFromWindows → getStringFromHTTPRequest →
 * parseAndSetLocationCoordinates → setLocationCoordinates. The instance field countryCode links
 * setLocationFromCloud to setLocationFromDatabase, so both must be called on the same Utils for
 * the database lookup to see a country. The static permission helpers report which of five runtime
 * permissions are still denied.
 */
package com.brivono.provider;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = Utils.class.getName();

    /**
     * Set from the cloud JSON "country" value in setLocationFromCloud; null until then, and passed
     * unchanged to the database lookup.
     */
    private String countryCode = null;

    /**
     * Non-static inner class, so instances need an enclosing Utils; it carries the point returned
     * by DataBaseHelper.getLocationFromDatabase.
     */
    class LatitudeLongitude {
        private double latitude;
        private double longitude;

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public double getLatitude() {
            return this.latitude;
        }

        public double getLongitude() {
            return this.longitude;
        }
    }

    /**
     * Starts a service in another package by explicit component, with action "setBstLocation" and
     * both coordinates as String.valueOf text, e.g. 12.5 becomes "12.5".
     */
    void sendToBstCommand(Context context, String latitude, String longitude) {
        Intent i = new Intent();

        ComponentName cn = new ComponentName("com.mirino.BstCommandProcessor",
                "com.mirino.BstCommandProcessor.BstCommandProcessorService");

        i.setComponent(cn);
        i.setAction("setBstLocation");
        i.putExtra("latitude", latitude);
        i.putExtra("longitude", longitude);
        context.startService(i);
    }

    /**
     * mocks location provider with given Latitude and Longitude
     *
     * @param latitude  latitude at which location will be set
     * @param longitude longitude at which location will be set
     */
    static void mockNetworkLocationProvider(Context context, final Double latitude, final Double longitude) {
        mockLocationProvider((LocationManager) context.getSystemService(Context.LOCATION_SERVICE),
                LocationManager.NETWORK_PROVIDER, latitude, longitude);
    }

    static void mockGpsLocationProvider(Context context, final Double latitude, final Double longitude) {
        mockLocationProvider((LocationManager) context.getSystemService(Context.LOCATION_SERVICE),
                LocationManager.GPS_PROVIDER, latitude, longitude);
    }

    /**
     * mocks the given test provider of locationManager with given Latitude and Longitude
     */
    static void mockLocationProvider(LocationManager locationManager, String providerName,
                                     final double latitude, final double longitude) {

        // Positional flags: requires network and supports altitude are true, the rest false. A
        // SecurityException from this call, as when the app may not mock locations, is not caught
        // and reaches the caller.
        locationManager.addTestProvider(
                providerName,
                true,
                false,
                false,
                false,
                true,
                false,
                false,
                Criteria.POWER_LOW,
                Criteria.ACCURACY_FINE);

        // Enabled before a location is pushed, so the provider is active when
        // setTestProviderLocation runs.
        locationManager.setTestProviderEnabled(providerName, true);

        Location l = new Location(providerName);
        l.setLatitude(latitude);
        l.setLongitude(longitude);
        l.setAltitude(Constants.ALTITUDE);
        // Accuracy, wall time and elapsed-realtime nanos are all set because
        // setTestProviderLocation rejects an incomplete Location with IllegalArgumentException.
        l.setAccuracy(1);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

        // Only failures of this one call are caught and printed; the method returns normally
        // either way.
        try {
            locationManager.setTestProviderLocation(providerName, l);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole body as one string with line breaks removed, e.g. lines "a" and "b" give
     * "ab". Returns null for an empty body or any caught exception, including an error HTTP
     * status, where getInputStream throws an IOException.
     */
    String getStringFromHTTPRequest(String weburl, String authToken) {
        String output = null;
        try {
            URL url = new URL(weburl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            // max time for connecting to host
            urlConnection.setConnectTimeout(Constants.TIME_OUT);
            urlConnection.setReadTimeout(Constants.TIME_OUT);
            // The token header is sent only when non-empty; both callers here pass "".
            if (!TextUtils.isEmpty(authToken)) {
                urlConnection.setRequestProperty("x_api_token", authToken);
            }
            InputStream inStream = urlConnection.getInputStream();
            InputStreamReader inputStream = new InputStreamReader(inStream);
            BufferedReader bufferedReader = new BufferedReader(inputStream);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // The first line starts the string, so an empty response leaves output null rather
                // than "".
                if (output == null)
                    output = line;
                else
                    output += line;
            }
            bufferedReader.close();
            urlConnection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Asks the Windows frontend for its "latitude,longitude" and sets it.
     *
     * @return true if the coordinates from Windows were set
     */
    boolean setLocationFromWindows(Context context) {
        String windowsFrontendAddr = SystemPropertiesProxy.get(context, "bst.windowsFrontend.addr");
        // No token is sent; a null from a failed request reaches the parser, which then returns
        // false.
        String locationString = getStringFromHTTPRequest("http://" + windowsFrontendAddr + "/gpscoordinates", "");
        return parseAndSetLocationCoordinates(context, locationString);
    }

    String getLocationCloudUrl(Context context) {
        String BLUESTACKS_CLOUD_URL = "bst.bluestacks_cloud_url";
        // The API path is appended to the property value, or to the fallback base when the
        // property is absent.
        String cloudUrl = SystemPropertiesProxy.get(context, BLUESTACKS_CLOUD_URL, "https://cloud.example");
        return cloudUrl + "/api/getcountryforip";
    }

    /**
     * Sets mocked location based on latitude and longitude
     *
     * @param latitude  latitude at which location will be set
     * @param longitude longitude at which location will be set
     */

    boolean setLocationCoordinates(Context context, final Double latitude, final Double longitude) {
        boolean iResult = false;

        // Inclusive bounds, so 90 and -180 pass, while (91, 0) returns false and changes nothing.
        // Null arguments would throw on unboxing.
        if (latitude <= 90 && latitude >= -90 && longitude <= 180 && longitude >= -180) {

            Utils.mockNetworkLocationProvider(context, latitude, longitude);
            Utils.mockGpsLocationProvider(context, latitude, longitude);
            // Stored as float, so precision drops, e.g. 12.3456789 is saved as 12.345679. The
            // receiver reapplies these saved values after the first run.
            saveLocationInSharedPreference(context, latitude.floatValue(), longitude.floatValue());
            // The full double text is forwarded, not the rounded float that was saved.
            sendToBstCommand(context, String.valueOf(latitude), String.valueOf(longitude));

            iResult = true;
        }

        return iResult;
    }


    /**
     * Parses url request response, which is a string in the form
     * "latitude,longitude" and sets them as Mocked GPS coordinates
     *
     * @param locationString latitude and longitude in the form "Latitude,Longitude"
     */
    boolean parseAndSetLocationCoordinates(Context context, final String locationString) {
        // Result is true only when a well-formed pair passes the range check in
        // setLocationCoordinates.
        boolean iLocationReceived = false;
        if (null != locationString) {
            // A body of exactly "Exception", ignoring surrounding whitespace, is treated as a
            // host-side failure and returns false.
            if (locationString.trim().equals("Exception")) {
                Logger.releaseLog(Logger.ERROR, TAG, "Exception occurred at host side.");
                return false;
            }

            // "12.5,7.25" gives two parts. "1,2,3" gives three, and "12.5," gives one because
            // split drops trailing empty strings; both fail the length check.
            String[] tempLatitudeLongitude = locationString.split(",");

            if (2 != tempLatitudeLongitude.length) {
                Logger.qaLog(Logger.WARNING, TAG, "More than two coordinates have been received.");
                return iLocationReceived;
            }

            Logger.qaLog(Logger.DEBUG, TAG, "Latitude : " + tempLatitudeLongitude[0]);
            Logger.qaLog(Logger.DEBUG, TAG, "Longitude : " + tempLatitudeLongitude[1]);

            // parseDouble trims whitespace, so "12.5, 7.25" is accepted.
            try {
                iLocationReceived = setLocationCoordinates(context, Double.parseDouble(tempLatitudeLongitude[0]), Double.parseDouble
                        (tempLatitudeLongitude[1]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                // Falls back to the stored floats, or to the defaults when nothing was saved yet;
                // the method still returns false.
                double latitude = getFloatFromSharedPreference(context, "latitude", 43.29943f);
                double longitude = getFloatFromSharedPreference(context, "longitude", -74.21793f);

                // The saved point is applied again, but no location was received.
                setLocationCoordinates(context, latitude, longitude);
            }

        } else {
            Logger.releaseLog(Logger.WARNING, TAG, "Unable to set location coordinates. locationString is null.");
        }
        return iLocationReceived;
    }

    void saveLocationInSharedPreference(Context context, float aLatitude, float aLongitude) {
        // Every save and get method uses this same "FakeGps" file. commit writes synchronously,
        // and its boolean result is ignored.
        SharedPreferences settings = context.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("latitude", aLatitude);
        editor.putFloat("longitude", aLongitude);
        editor.commit();
    }

    void saveBooleanInSharedPreference(Context context, String aKey, boolean aValue) {
        SharedPreferences settings = context.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(aKey, aValue);
        editor.commit();
    }

    void saveIntegerInSharedPreference(Context context, String aKey, int aValue) {
        SharedPreferences settings = context.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(aKey, aValue);
        editor.commit();
    }

    /**
     * Like the boolean and float getters, this returns the default when the key is absent or holds
     * another type, which triggers a ClassCastException that is logged through qaLog.
     */
    int getIntegerFromSharedPreference(Context context, String aKey, int aDefValue) {
        SharedPreferences settings = context.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
        int value = aDefValue;
        try {
            value = settings.getInt(aKey, aDefValue);
        } catch (ClassCastException ex) {
            Logger.qaLog(Logger.ERROR, TAG, "ClassCastException: ", ex);
        }
        return value;
    }

    boolean getBooleanFromSharedPreference(Context context, String aKey, boolean aDefValue) {
        SharedPreferences settings = context.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
        boolean flag = aDefValue;
        try {
            flag = settings.getBoolean(aKey, aDefValue);
        } catch (ClassCastException ex) {
            Logger.qaLog(Logger.ERROR, TAG, "ClassCastException: ", ex);
        }
        return flag;
    }

    float getFloatFromSharedPreference(Context context, String aKey, float aDefValue) {
        SharedPreferences settings = context.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
        float value = aDefValue;
        try {
            value = settings.getFloat(aKey, aDefValue);
        } catch (ClassCastException ex) {
            Logger.qaLog(Logger.ERROR, TAG, "ClassCastException: ", ex);
        }

        return value;
    }

    /**
     * Uses web service URL to get location coordinates
     *
     * @return true if the location coordinates received from the cloud were set
     */
    boolean setLocationFromCloud(Context context) {

        // A null or empty body skips parsing and returns false.
        String locationString = getStringFromHTTPRequest(getLocationCloudUrl(context), "");
        boolean iErrorFree = false;

        if (locationString != null && !locationString.equals("")) {
            try {
                // Expects a JSON object with "country" and "latlong"; if either key is missing,
                // getString throws JSONException, which is printed, and the method returns false.
                JSONObject json = new JSONObject(locationString);
                // Assigned before "latlong" is read, so countryCode keeps the country even when
                // the coordinates are missing or rejected.
                countryCode = json.getString("country");
                String latlong = json.getString("latlong");
                Logger.releaseLog(Logger.INFO, TAG, "Country code : " + countryCode);
                Logger.releaseLog(Logger.INFO, TAG, "Latlong : " + latlong);
                iErrorFree = parseAndSetLocationCoordinates(context, latlong);
                // The first-run flag is cleared here only when the coordinates were accepted.
                if (iErrorFree) {
                    saveBooleanInSharedPreference(context, "first_time", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return iErrorFree;
    }

    boolean setLocationFromDatabase(Context context) {
        Logger.qaLog(Logger.VERBOSE, TAG, "reading location from database.");
        boolean iResult = false;

        DataBaseHelper dbhelper = new DataBaseHelper(context);
        try {
            // Uses countryCode as this instance holds it, which is null unless
            // setLocationFromCloud ran first on the same object.
            LatitudeLongitude latlong = dbhelper.getLocationFromDatabase(dbhelper.getReadableDatabase(), countryCode);
            iResult = setLocationCoordinates(context, latlong.getLatitude(), latlong.getLongitude());
            dbhelper.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
            dbhelper.close();
        }
        return iResult;
    }

    /**
     * Checks the runtime permissions
     *
     * @param context context used for the permission checks
     * @return boolean which will be true if all the permissions are granted else false.
     */
    public static boolean isAllRuntimePermissionGranted(Context context) {
        // True only when none of the five checks failed, i.e. the denied list is empty.
        return getDeniedPermissions(context).size() == 0;
    }

    /**
     * Checks if all necessary permissions are allowed or not.
     *
     * @param context context used for the permission checks
     * @return List of the permissions that are not granted
     */
    public static List<String> getDeniedPermissions(Context context) {
        // The five checks run independently and in a fixed order, so the list keeps that order.
        // Each denial is logged with releaseLog and so appears even when debug logging is off.
        List<String> permissionList = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Logger.releaseLog(Logger.DEBUG, TAG, "WRITE_EXTERNAL_STORAGE not granted");
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            Logger.releaseLog(Logger.DEBUG, TAG, "READ_EXTERNAL_STORAGE not granted");
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            Logger.releaseLog(Logger.DEBUG, TAG, "ACCESS_FINE_LOCATION not granted");
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            Logger.releaseLog(Logger.DEBUG, TAG, "ACCESS_COARSE_LOCATION not granted");
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);
            Logger.releaseLog(Logger.DEBUG, TAG, "READ_PHONE_STATE not granted");
        }
        return permissionList;
    }

}
