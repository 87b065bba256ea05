/*
 * Values shared across the app: int codes for the saved location mode, result codes passed between
 * the address service and AddressSearchDialogFragment, intent and bundle keys formed by prefixing
 * PACKAGE_NAME, the table and column names DataBaseHelper queries, and default coordinates.
 */
package com.brivono.provider;

import com.amap.api.maps2d.model.LatLng;

public class Constants {

    /**
     * Codes saved under the LOCATION preference key; MOCK_LOCATION is written by both the
     * broadcast receiver and EnterLocation.
     */
    public static final int TRUE_LOCATION = 0;
    public static final int MOCK_LOCATION = 1;
    public static final int FIRST_TIME = -1;
    public static final int TIME_OUT = 3000;
    public static final boolean isLogable = true;

    /**
     * Fallback coordinates used when no location comes from a database row or an intent extra.
     */
    public static final double NEW_YORK_LATITUDE = 43.299429;
    public static final double NEW_YORK_LONGITUDE = -74.21793260000004;
    /**
     * LatLng here is the type from the amap maps2d library.
     */
    public static final LatLng BEIJING = new LatLng(39.909139, 116.39747);

    public static final long THREAD_SLEEP_TIME = 300000;
    /**
     * Used both as the asset file name and as the on-device database file name in DataBaseHelper.
     */
    public static final String DATABASE_NAME = "country_database";
    /**
     * Preference key for whether the last database copy completed.
     */
    public static final String DATABASE_FILE_CREATED = "database_file";
    public static final String TABLE_NAME = "country_data";
    /**
     * The _id column holds the country code that DataBaseHelper matches against.
     */
    public static final String COLUMN_NAME_ID = "_id";
    public static final String COLUMN_NAME_LATITUDE = "latitude";
    public static final String COLUMN_NAME_LONGITUDE = "longitude";

    public static final String LOCATION = "location";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String FIRST_TIME_BOOT = "first_time";
    /**
     * DataBaseHelper passes the same literal "FakeGps", so its flag and the location values share
     * one preferences file.
     */
    public static final String PREF_NAME = "FakeGps";

    /**
     * Differs from the application id in BuildConfig; it only prefixes action names and extra
     * keys.
     */
    public static final String PACKAGE_NAME =
            "com.uncube.locationprovider";
    public static final String GTAG = "com.brivono.provider";
    public static final String WINDOWS_API_TOKEN_KEY = "x_api_token";
    public static final String CONTEXT =
            PACKAGE_NAME + ".CONTEXT";
    public static final int NETWORK_NOT_AVAILABLE = 1;
    public static final int GOOGLE_MAPS_AVAILABLE = 0;
    /**
     * AddressSearchDialogFragment tests only RESULT_FAILURE, so any other code counts as success.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;
    public static final int GOOGLE_PLAY_SERVICES_NOT_INSTALLED = 2;
    public static final int GOOGLE_MAPS_UNREACHABLE = 3;
    public static final int POWER_REQUIREMENT = 1;
    public static final int ACCURACY = 2;
    public static final int ALTITUDE = 4;

    public static final String RECEIVER_KEY_ADDRESSES =
            PACKAGE_NAME + ".RECEIVER_KEY_ADDRESSES";
    public static final String RECEIVER_KEY_MESSAGE =
            PACKAGE_NAME + ".RECEIVER_KEY_MESSAGE";
    public static final String QUERY_DATA_RECEIVER =
            PACKAGE_NAME + ".RECEIVER";
    public static final String QUERY_DATA_ADDRESS =
            PACKAGE_NAME + ".ADDRESS";
    /**
     * The mode string sent under QUERY_DATA_REQUEST when the user searches.
     */
    public static final String SEARCH = PACKAGE_NAME + ".SEARCH";

    public static final String QUERY_DATA_REQUEST =
            PACKAGE_NAME + ".REQUEST";

    public static final int REQUEST_CODE_EXTERNAL_PERMISSION = 1083;
}
