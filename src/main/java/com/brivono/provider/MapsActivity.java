/*
 * Turns a single map marker into a mocked device location. Tapping the map, clicking the marker or
 * pressing the set button sends the marker's coordinates to the Utils mock methods for the network
 * and GPS providers. The same actions store the coordinates in the "FakeGps" preferences with the
 * "location" flag set to MOCK_LOCATION, and pass them to sendToBstCommand. A CheckNetworkStatus
 * task started from init decides whether the map can load: on success it requests the map, and
 * onMapReady chooses the starting point from the stored flag; on failure an error layout shows a
 * fallback point, which is mocked instead. The reset button stores TRUE_LOCATION and asks Utils
 * for a location from the cloud or the database. The shared status field holds the result of
 * whichever reachability check wrote it last.
 */
package com.brivono.provider;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that launches google maps and sets the mocked location
 * chosen on the map.
 */

public class MapsActivity extends BaseActivity implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        AddressSearchDialogFragment.AddressSearchListener {

    /**
     * Tag passed to every Logger call in this activity, including the calls made from the
     * anonymous tasks and from the inner CheckNetworkStatus class.
     */
    private static final String TAG = MapsActivity.class.getName();

    /**
     * Assigned a fresh dialog by each onSearch call; setMarker dismisses whichever dialog was
     * assigned last, so setMarker relies on onSearch having run first.
     */
    AddressSearchDialogFragment addressSearchDialogFragment = null;
    /**
     * Passed as the country code to getLocationFromDatabase in onMapReady; being final and
     * initialised to null, that call always receives null.
     */
    private final String cloudCountryCode = null;
    // The activity itself, used as context.
    private MapsActivity mContext = null;
    // Progress dialogs for background(async) task
    private ProgressDialog asyncProgressDialog = null;
    // Progress dialog showed when map is loading.
    private ProgressDialog progressDialog = null;
    // Object for location manager.
    private LocationManager locationManager = null;
    // Object to store database available in this application.
    private SQLiteDatabase db = null;
    // Button for resetting the changes done for setting location.
    private Button switchLocation = null;
    // Button for setting the location on the map.
    private Button buttonSetLocation = null;
    // Object for google map.
    private GoogleMap globalGoogleMap = null;
    // Object used to call the methods of Utils class.
    private Utils mUtils = null;
    // Marker located on google map.
    private Marker myMarker = null;
    // Set by init() so that the next resume skips the work init() already did.
    boolean comingFromCreate = false;
    /**
     * Becomes true only at the end of init. Until then onResume does nothing beyond the superclass
     * call, so no reachability check runs on resume before init has finished.
     */
    private boolean isPermissionChecked = false;
    // Integer variable denoting status code for network connectivity check.
    //
    // status = 0 -> Everything is fine. Google maps are available.
    // status = 1 -> No internet connection.
    // status = 2 -> Google play service not installed.
    // status = 3 -> Google maps not reachable.
    int status = -1;

    @Override
    protected void onResume() {
        super.onResume();
        // The guard keeps resumeAfterPermissionCheck from reading locationManager and the layouts
        // before init has set up the activity.
        if (isPermissionChecked) {
            resumeAfterPermissionCheck();
        }
    }

    /**
     * On the resume right after init, this method only clears comingFromCreate, because the
     * CheckNetworkStatus task that init started handles the first display. On later resumes it
     * runs isGoogleMapsReachable, and the callback changes the screen only when the map is not
     * available. If EnterLocation left coordinates in its static fields, those are shown and
     * cleared. Otherwise the error layout is shown with a fallback point. When the map is
     * available the callback does nothing, so the map and marker stay as they were.
     */
    private void resumeAfterPermissionCheck() {
        if (comingFromCreate) {
            // Clearing the flag means only one resume is skipped; every later resume takes the
            // else branch and runs the reachability check.
            comingFromCreate = false;
        } else {
            // The display waits for the check that it starts, so status holds that check's result.
            isGoogleMapsReachable(new Runnable() {
                @Override
                public void run() {
                    // Only GOOGLE_MAPS_AVAILABLE leaves the screen untouched. Every other value
                    // written by isGoogleMapsReachable, which in practice is
                    // GOOGLE_MAPS_UNREACHABLE, enters the error handling.
                    if (status != Constants.GOOGLE_MAPS_AVAILABLE) {
                        // Both static fields must be non-null. They are set back to null after
                        // being shown, so one manual entry is displayed once and a later resume
                        // falls through to the error branch unless EnterLocation sets them again.
                        if (EnterLocation.LATITUDE != null
                                && EnterLocation.LONGITUDE != null) {
                            TextView textlatitude = findViewById(R.id.textlat);
                            TextView textlongitude = findViewById(R.id.textlang);
                            // String.format puts a space between the label and the value; the
                            // error branch below concatenates them with no separator.
                            String tvLatitude = String.format("%s %s",
                                    getString(R.string.latitude),
                                    EnterLocation.LATITUDE);
                            textlatitude.setText(tvLatitude);
                            String tvLongitude = String.format("%s %s",
                                    getString(R.string.longitude),
                                    EnterLocation.LONGITUDE);
                            textlongitude.setText(tvLongitude);
                            EnterLocation.LONGITUDE = null;
                            EnterLocation.LATITUDE = null;
                        } else {
                        /*  * Enable the layout that represent the network error.
                            * Disable other layouts.
        					*/
                            LinearLayout errorLinearLayout = findViewById(R.id.errorLinearLayout);
                            // This mirrors the failure branch of CheckNetworkStatus.onPostExecute
                            // with three differences: it does not disable the reset button, it
                            // does not mock the fallback point, and it always shows the
                            // unreachable message instead of choosing one by status.
                            errorLinearLayout.setVisibility(View.VISIBLE);
                            LinearLayout mapLinearLayout = findViewById(R.id.mapLinearLayout);
                            mapLinearLayout.setVisibility(View.INVISIBLE);
                            LinearLayout byIdLinearLayout = findViewById(R.id.linear_layout);
                            byIdLinearLayout.setVisibility(View.INVISIBLE);
                            TextView tv = findViewById(R.id.textView);
                            TextView textlongitude = findViewById(R.id.textlang);
                            TextView textlatitude = findViewById(R.id.textlat);
                            // These boxed zeros are overwritten on every path below: by the last
                            // known device location, by the stored preference floats, or by the
                            // NEW_YORK constants when an exception is caught.
                            Double lati = 0.0;
                            Double longi = 0.0;
                            try {
                                // Check last available location of the device
                                Location lastLocation = locationManager
                                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                                // PASSIVE_PROVIDER returns the last fix any app received and does
                                // not request a new one. When no fix exists it returns null, and
                                // the stored preference floats are used instead.
                                if (lastLocation != null) {
                                    // Set the location from device's location if
                                    // available
                                    lati = lastLocation.getLatitude();
                                    longi = lastLocation.getLongitude();
                                } else {
                                    // If not available set the last available location
                                    // from shared preferences
                                    SharedPreferences sharedPreferences = getSharedPreferences(
                                            "FakeGps", MODE_PRIVATE);
                                    // The second argument of getFloat is returned only when the
                                    // key was never written, for example before any point was set
                                    // on this screen. The float is widened to double, so a stored
                                    // value has only float precision.
                                    lati = ((double) sharedPreferences.getFloat(
                                            "latitude", 43.29943F));
                                    longi = ((double) sharedPreferences.getFloat(
                                            "longitude", -74.21793F));
                                }
                            } catch (SecurityException securityException) {
                                // SecurityException is thrown when location permission is missing.
                                // The NullPointerException handler covers a null locationManager.
                                // Both handlers fall back to the NEW_YORK constants.
                                Logger.releaseLog(Logger.ERROR, TAG,
                                        "SecurityException while getting location.",
                                        securityException);
                                lati = Constants.NEW_YORK_LATITUDE;
                                longi = Constants.NEW_YORK_LONGITUDE;
                            } catch (NullPointerException e) {
                                Logger.releaseLog(Logger.ERROR, TAG,
                                        "NullPointerException while accessing location.", e);
                                lati = Constants.NEW_YORK_LATITUDE;
                                longi = Constants.NEW_YORK_LONGITUDE;
                            }
                            // The label and the Double are concatenated directly, so the text
                            // reads as the label followed by, for example, "40.5", with any space
                            // supplied only by the string resource.
                            textlatitude
                                    .setText(getString(R.string.latitude) + lati);
                            textlongitude.setText(getString(R.string.longitude)
                                    + longi);
                            tv.setText(getString(R.string.error_google_map_not_reachable));
                        }
                    }
                }
            });
        }
    } // End of resumeAfterPermissionCheck() method

    /**
     * AddressSearchDialogFragment calls this through AddressSearchListener with the chosen
     * coordinates. It moves the camera and the existing marker, then dismisses the search dialog.
     * It does not mock the location or write preferences; the location changes only when
     * onSetLocation or a marker click later reads the marker's position. It needs onMapReady to
     * have run so that globalGoogleMap and myMarker exist.
     */
    @Override
    public void setMarker(Double lati, Double longi) {

        LatLng latLng = new LatLng(lati, longi);
        // The zoom is five levels below the map's maximum. For a map whose maximum is 21 this
        // gives 16, the same value getCurrentZoomLevel returns.
        globalGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,
                globalGoogleMap.getMaxZoomLevel() - 5));
        myMarker.setPosition(latLng);
        Toast.makeText(this, getString(R.string.toast_set_location),
                Toast.LENGTH_LONG).show();
        // Dismisses the dialog created by the most recent onSearch call, which is the dialog that
        // delivered this callback.
        addressSearchDialogFragment.dismiss();
    }

    /**
     * Creates a new dialog on every call. In the same transaction it removes any fragment already
     * tagged "AddressSearch", so at most one search dialog is shown. Adding the transaction to the
     * back stack lets Back undo it. The new instance replaces the field that setMarker dismisses.
     */
    public void onSearch(View view) {
        addressSearchDialogFragment = new AddressSearchDialogFragment();
        FragmentTransaction fragmentTransaction = getFragmentManager()
                .beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("AddressSearch");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);
        addressSearchDialogFragment.show(fragmentTransaction, "AddressSearch");
    }

    /**
     * Shares the maximum-minus-five zoom with setGoogleMap and setMarker. It reads
     * globalGoogleMap, so it is valid only after onMapReady.
     */
    float getCurrentZoomLevel() {
        return (globalGoogleMap.getMaxZoomLevel() - 5);
    }

    /**
     * Wires the reset and exit buttons, restores the reset button's pressed look from the stored
     * flag, and then calls checkForPermissions from the base class. The network check and the
     * LocationManager are not set up here; init starts them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Set mContext to context of the activity
        mContext = this;
        mUtils = new Utils();
        setContentView(R.layout.activity_maps);
        // Get an object of switch location button
        switchLocation = findViewById(R.id.button_reset_location);
        // Assign an on click listener to the switch location button
        switchLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Set the flag for mock location enabled to false.
                Logger.releaseLog(Logger.INFO, TAG, "Mock location disabled.");
                mUtils.saveIntegerInSharedPreference(mContext,
                        "location",
                        Constants.TRUE_LOCATION);
                // Call on toggle function to set system location.
                onMockLocationDisabled();
            } // End of onClick() method
        });
        // Set the state of the switch location button based on the value stored
        // in the shared preferences.
        if (mUtils.getIntegerFromSharedPreference(mContext,
                "location",
                Constants.TRUE_LOCATION) == Constants.TRUE_LOCATION) {
            // setPressed changes only the visual state. The button looks pressed for any stored
            // value other than TRUE_LOCATION, and onSetLocation and the map listeners press it
            // again after each mock.
            switchLocation.setPressed(false);
        } else {
            switchLocation.setPressed(true);
        }
        Button exitButton = findViewById(R.id.button_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Kept in a field so enableSetLocationButton can change its pressed state later.
        buttonSetLocation = findViewById(R.id.button_set_location);
        checkForPermissions();
    } // End of OnCreate() method
    /**
     * On the first run, "location" is absent and FIRST_TIME comes back as the default, so
     * TRUE_LOCATION is written. init then gets the LocationManager that every location fallback
     * needs and starts CheckNetworkStatus. isPermissionChecked is set only after that, so onResume
     * checks do not start before this setup.
     */
    @Override
    protected void init() {
        comingFromCreate = true;
        SharedPreferences sharedPreferences = getSharedPreferences("FakeGps", MODE_PRIVATE);
        // FIRST_TIME is only the default passed to getInt. Once any value is stored, the branch
        // below never runs again.
        int checkInteger = sharedPreferences.getInt(
                "location", Constants.FIRST_TIME);
        // check if saved integer variable is left empty
        // therefore this is the first run of the application
        if (checkInteger == Constants.FIRST_TIME) {
            // apply writes in the background. The CheckNetworkStatus task started below reads the
            // same key through SharedPreferences, which already holds the new value in memory.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // put false in the variable mocked, to tell that the location is not yet mocked
            editor.putInt("location", Constants.TRUE_LOCATION);
            // commit changes to the shared preferences
            editor.apply();
        } // End of if statement
        // Initialise instance of location manager
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The serial executor runs queued tasks one at a time. The one-element array passes a
        // single null parameter, which doInBackground ignores.
        new CheckNetworkStatus().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
                new Void[]{null});
        // Set last, so a resume that arrives while init is still running does not reach
        // resumeAfterPermissionCheck.
        isPermissionChecked = true;
        // comingFromCreate stays set, so the resume that follows leaves the first display to the
        // CheckNetworkStatus task started above. Later resumes run the full check.

    }

    // Function to set system location when mock location is disabled
    public void onMockLocationDisabled() {
        // Create an asynchronous task
        new AsyncTask<Void, Void, LatLng>() {
            // Tries setLocationFromCloud and, only if that reports failure,
            // setLocationFromDatabase. Then, whether or not either call succeeded, it reads
            // whatever latitude and longitude are stored in preferences at that moment. If neither
            // key exists, getFloatFromSharedPreference is given the same default floats used
            // elsewhere.
            @Override
            protected LatLng doInBackground(Void... params) {
                Logger.qaLog(Logger.DEBUG, TAG, "Unmocked location is enabled.");
                // Set unmocked latitudes and longitudes in System settings
                if (mUtils == null) {
                    // getUtils creates a Utils instance if none exists, so the calls below never
                    // run on a null helper.
                    mUtils = getUtils();
                }
                boolean success = mUtils
                        .setLocationFromCloud(mContext);
                if (!success) {
                    success = mUtils.setLocationFromDatabase(mContext);
                }
                if (!success) {
                    Logger.qaLog(Logger.DEBUG, TAG, "Unable to set unmocked system location.");
                }

                // The stored float is widened to double here. This pair is what onPostExecute uses
                // to place the marker.
                double lati = mUtils.getFloatFromSharedPreference(
                        mContext, "latitude",
                        43.29943F);
                double longi = mUtils.getFloatFromSharedPreference(
                        mContext, "longitude",
                        -74.21793F);
                return new LatLng(lati, longi);
            } // End of doInBackground() method

            // Runs on the UI thread. It needs myMarker and globalGoogleMap, which exist only after
            // onMapReady. The camera is animated rather than moved, using the same zoom offset as
            // getCurrentZoomLevel.
            @Override
            protected void onPostExecute(LatLng newLatLng) {
                super.onPostExecute(newLatLng);
                myMarker.setPosition(newLatLng);
                globalGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        newLatLng, getCurrentZoomLevel()));
            } // End of onPostExecute() method
        }.execute();
    } // End of onMockLocationDisabled() method

    /**
     * Retry handler taking a View, like the other view handlers here. It starts CheckNetworkStatus
     * again with execute(). A successful result calls getMapAsync again, so onMapReady and
     * setGoogleMap run once more.
     */
    public void onClick(View view) {
        // Call an async task to check the networking status
        new CheckNetworkStatus().execute();
    }

    /**
     * Opens EnterLocation. When the map is unavailable, the next resume shows the coordinates that
     * screen leaves in its static fields.
     */
    public void onManual(View view) {
        Intent enter = new Intent(MapsActivity.this, EnterLocation.class);
        startActivity(enter);
    }

    /**
     * Called when set location button is pressed.
     */
    public void onSetLocation(View view) {
        // Get the position of the marker
        LatLng position = myMarker.getPosition();

/*  Mock network location provider   */
        Utils.mockNetworkLocationProvider(mContext, position.latitude,
                position.longitude);

/*  Mock GPS location provider  */
        Utils.mockGpsLocationProvider(mContext, position.latitude,
                position.longitude);

        // Setting the mock location flag in shared preferences to true
        SharedPreferences sharedPreferences = getSharedPreferences("FakeGps", MODE_PRIVATE);
        // Writes the same record that map taps and marker clicks write: the MOCK_LOCATION flag
        // plus the coordinates narrowed to float. onMapReady and the fallbacks start from this
        // point later. A float keeps about seven significant digits, so 12.3456789 reads back as
        // about 12.345679.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("location", Constants.MOCK_LOCATION);
        editor.putFloat("latitude", (float) position.latitude);
        editor.putFloat("longitude", (float) position.longitude);
        // commit writes synchronously on the UI thread before the toast appears, whereas init uses
        // apply.
        editor.commit();

        // String.valueOf turns each double into its decimal text, so 12.5 is sent as "12.5".
        if (mUtils != null) {
            mUtils.sendToBstCommand(mContext,
                    String.valueOf(position.latitude),
                    String.valueOf(position.longitude));
        } else {
            Logger.releaseLog(Logger.ERROR, TAG,
                    "Unable to write location in .android_data file : utils has not been " +
                            "instantiated properly.");
        }

        // The pressed state shows that a mocked location is in effect, the same rule onCreate uses
        // when it restores the button from the flag.
        if (null != switchLocation && !switchLocation.isPressed()) {
            switchLocation.setPressed(true);
        }
        Toast.makeText(this, getString(R.string.toast_location_set),
                Toast.LENGTH_LONG).show();
    } // End of onSetLocation() method

    /**
     * Called once the map fragment finishes loading after CheckNetworkStatus calls getMapAsync. It
     * dismisses the loading dialog and configures the map, then chooses the first point from the
     * stored "location" flag. A value other than MOCK_LOCATION uses the device's last known
     * location or the stored floats. A missing key uses the database location, which is also
     * mocked and sent. MOCK_LOCATION uses the last known location or the stored floats, which are
     * sent but not mocked again here. Every branch ends in setGoogleMap.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        // Dismiss the progress dialog after the map is loaded
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Enabling my location button
        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setZoomControlsEnabled(true); // Enabling zoom controls
        googleMap.getUiSettings().setRotateGesturesEnabled(false);
        // This must be assigned before setGoogleMap runs, because setGoogleMap reads the maximum
        // zoom level from globalGoogleMap rather than from its parameter.
        globalGoogleMap = googleMap;
        LatLng latlang = null;

        SharedPreferences sharedPreferences = getSharedPreferences("FakeGps", MODE_PRIVATE);

        // if the mock location flag was turned off use actual location of the device
        if (sharedPreferences.getInt("location",
                Constants.MOCK_LOCATION)
                != Constants.MOCK_LOCATION) {
            // Reached for any stored value except MOCK_LOCATION; a missing key yields the
            // MOCK_LOCATION default and goes to the branches below.
            try {
                // Get last available location of the device
                Location lastLocation = locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                // With no fix available, the stored floats are used, or the default floats when
                // nothing was ever stored.
                if (lastLocation == null) {
                    Logger.qaLog(Logger.DEBUG, TAG,
                            "lastLocation is null.");
                    latlang = new LatLng(
                            sharedPreferences.getFloat(
                                    "latitude",
                                    43.29943F),
                            sharedPreferences.getFloat(
                                    "longitude",
                                    -74.21793F));
                } else {
                    latlang = new LatLng(lastLocation.getLatitude(),
                            lastLocation.getLongitude());
                } // End of else block of if-else statement for lastLocation
            } catch (SecurityException securityException) {
                // Every handler in this branch only logs at debug level and falls back to the
                // NEW_YORK constants.
                Logger.qaLog(Logger.DEBUG, TAG,
                        "App does not have permmission to access location from network " +
                                "provider.", securityException);
                // Default location in case no location is received through network provider.
                latlang = new LatLng(Constants.NEW_YORK_LATITUDE, Constants.NEW_YORK_LONGITUDE);
            } catch (IllegalArgumentException illegalArgumentException) {
                Logger.qaLog(Logger.DEBUG, TAG,
                        "Illegal argument exception while accessing location from network " +
                                "provider.");
                latlang = new LatLng(Constants.NEW_YORK_LATITUDE, Constants.NEW_YORK_LONGITUDE);
            } catch (NullPointerException nullPointerException) {
                Logger.qaLog(Logger.DEBUG, TAG,
                        "NullPointerException");
                latlang = new LatLng(Constants.NEW_YORK_LATITUDE, Constants.NEW_YORK_LONGITUDE);
            } finally {
                // Because this call sits in finally, setGoogleMap runs whichever handler ran, with
                // the point that handler chose.
                setGoogleMap(googleMap, latlang);
            }


            /* No mock flag stored yet: take the location from the database. */
        } else if (sharedPreferences.getInt("location", Constants.TRUE_LOCATION) == Constants.TRUE_LOCATION) {
            // Allocating memory for an instance of DataBaseHelper class.
            DataBaseHelper cloudDataBaseHelper = new DataBaseHelper(
                    mContext);
            // Getting an instance of database available in the application's directory.
            try {
                // If getReadableDatabase throws, db keeps its previous value, which is null on
                // first use, and that value is still passed to getLocationFromDatabase below.
                db = cloudDataBaseHelper.getReadableDatabase();
            } catch (SQLiteException e) {
                Logger.qaLog(Logger.DEBUG, TAG,
                        "Problem in getting readable database.", e);
            }
            // The second argument is cloudCountryCode, which is always null.
            Utils.LatitudeLongitude latitudeLongitude = cloudDataBaseHelper
                    .getLocationFromDatabase(db, cloudCountryCode);
            Double lati = latitudeLongitude.getLatitude();
            Double longi = latitudeLongitude.getLongitude();
            // The helper is closed once the coordinates have been read; the db field still refers
            // to the database obtained above.
            cloudDataBaseHelper.close();
            Logger.qaLog(Logger.DEBUG, TAG, "Using LatLang from database.");
            latlang = new LatLng(lati, longi);

            // Unlike the first branch, this branch mocks the database point on both providers
            // immediately and sends it, so the device reports it before the user taps anything.
            Utils.mockNetworkLocationProvider(mContext, lati, longi);

            Utils.mockGpsLocationProvider(mContext, lati, longi);
            if (mUtils != null) {
                mUtils.sendToBstCommand(mContext, String.valueOf(lati),
                        String.valueOf(longi));
            } else {
                Logger.releaseLog(Logger.WARNING, TAG,
                        "Unable to write location in .android_data file : utils has not " +
                                "been instantiated properly.");
            }
            setGoogleMap(googleMap, latlang);
        } else {
            // Reached when MOCK_LOCATION is stored. The point is chosen the same way as in the
            // first branch, but lati and longi are also kept for sendToBstCommand.
            Double lati = 0.0;
            Double longi = 0.0;
            try {
                Location lastLocation = locationManager
                        .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                // A null fix leads to the stored floats, which hold the last point set through
                // this screen.
                if (lastLocation == null) {
/*	Use latitude longitude of last location of device in the sharedpreferences  */
                    Logger.qaLog(Logger.VERBOSE, TAG,
                            "last location is null.");
                    // This re-reads the same "FakeGps" preferences already held in
                    // sharedPreferences.
                    sharedPreferences = getSharedPreferences(
                            "FakeGps",
                            MODE_PRIVATE);
                    latlang = new LatLng(
                            sharedPreferences.getFloat(
                                    "latitude",
                                    43.29943F),
                            sharedPreferences.getFloat(
                                    "longitude",
                                    -74.21793F));

                    // The same two floats are read again into lati and longi, so both
                    // representations hold the stored point.
                    lati = (double) sharedPreferences.getFloat(
                            "latitude",
                            43.29943F);
                    longi = (double) sharedPreferences.getFloat(
                            "longitude",
                            -74.21793F);

                } else {
                    latlang = new LatLng(lastLocation.getLatitude(),
                            lastLocation.getLongitude());
                    lati = lastLocation.getLatitude();
                    longi = lastLocation.getLongitude();
                } // End of else block of if-else statement for lastLocation
            } catch (SecurityException securityException) {
                Logger.releaseLog(Logger.ERROR, TAG,
                        "App does not have permmission to access location from network " +
                                "provider.", securityException);
                // Default location in case no location is received through network provider.
                latlang = new LatLng(Constants.NEW_YORK_LATITUDE, Constants.NEW_YORK_LONGITUDE);
                // Each handler sets both representations to the NEW_YORK constants, so the map and
                // the sent values agree.
                lati = Constants.NEW_YORK_LATITUDE;
                longi = Constants.NEW_YORK_LONGITUDE;
            } catch (IllegalArgumentException illegalArgumentException) {
                Logger.releaseLog(Logger.ERROR, TAG,
                        "Illegal argument exception while accessing location from network " +
                                "provider.");
                latlang = new LatLng(Constants.NEW_YORK_LATITUDE, Constants.NEW_YORK_LONGITUDE);
                lati = Constants.NEW_YORK_LATITUDE;
                longi = Constants.NEW_YORK_LONGITUDE;
            } catch (NullPointerException e) {
                Logger.releaseLog(Logger.ERROR, TAG,
                        "NullPointerException while getting mock location." +
                                "Setting default location.");
                latlang = new LatLng(Constants.NEW_YORK_LATITUDE, Constants.NEW_YORK_LONGITUDE);
                lati = Constants.NEW_YORK_LATITUDE;
                longi = Constants.NEW_YORK_LONGITUDE;
            }
            // latlang is rebuilt from lati and longi, so the map and sendToBstCommand use
            // identical values on every path.
            latlang = new LatLng(lati, longi);

            // This branch sends the point but does not call the Utils mock methods, unlike the
            // database branch.
            if (mUtils != null) {
                mUtils.sendToBstCommand(mContext, String.valueOf(lati),
                        String.valueOf(longi));
            } else {
                Logger.qaLog(Logger.WARNING, TAG,
                        "Unable to write location in .android_data file : utils has not been " +
                                "instantiated properly.");
            }
            setGoogleMap(googleMap, latlang);
        } // End of else block of if-else statement of sharedPreferences

    } // End of onMapReady() method

    /**
     * Moves the camera, adds the marker that all later handlers move, and installs three
     * listeners. The marker-click and map-click listeners both mock the clicked point on both
     * providers, animate to it, store it with MOCK_LOCATION, send it, and press the reset button;
     * the map-click listener first moves the marker to the tap. The my-location button is
     * redirected to the marker.
     */
    @SuppressWarnings("deprecation")
    public void setGoogleMap(final GoogleMap googleMap, LatLng latlang) {

        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlang,
                globalGoogleMap.getMaxZoomLevel() - 5));
        // myMarker always refers to the marker added by the latest call; setMarker, onSetLocation,
        // the reset task and the tap handler all act on that one.
        myMarker = googleMap.addMarker(new MarkerOptions().position(latlang));
        Toast.makeText(this, getString(R.string.toast_set_location),
                Toast.LENGTH_LONG).show();
        googleMap
                .setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // The clicked marker's own position is used, so clicking it re-applies the
                        // point it already shows.
                        LatLng markerPosition = marker.getPosition();

/* Mock network provider  */
                        Utils.mockNetworkLocationProvider(mContext,
                                markerPosition.latitude, markerPosition.longitude);

/*  Mock GPS location provider   */
                        Utils.mockGpsLocationProvider(mContext,
                                markerPosition.latitude, markerPosition.longitude);

                        globalGoogleMap.animateCamera(CameraUpdateFactory
                                .newLatLng(markerPosition));
                        // Writes the same three keys as onSetLocation, which keeps the stored flag
                        // consistent with the button's pressed state.
                        SharedPreferences sharedPreferences = getSharedPreferences("FakeGps", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("location",
                                Constants.MOCK_LOCATION);
                        editor.putFloat("latitude",
                                (float) markerPosition.latitude);
                        editor.putFloat("longitude",
                                (float) markerPosition.longitude);
                        editor.commit();

/* Writing location to .android_data file */
                        if (mUtils != null) {
                            mUtils.sendToBstCommand(mContext,
                                    String.valueOf(markerPosition.latitude),
                                    String.valueOf(markerPosition.longitude));
                        } else {
                            Logger.qaLog(Logger.WARNING, TAG,
                                    "Unable to write location in" +
                                            " .android_data file : utils has not been " +
                                            "instantiated properly.");
                        }

                        if ((null != switchLocation) && !switchLocation.isPressed()) {
                            switchLocation.setPressed(true);
                        }
                        Toast.makeText(mContext,
                                getString(R.string.toast_location_set),
                                Toast.LENGTH_LONG).show();
                        // Returning false lets the map's default marker behaviour run after this
                        // handler, such as centring on the marker.
                        return false;
                    } // End of onMarkerClick() method of the anonymous class
                });

        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                // The marker moves before anything else, so a later onSetLocation reads the tapped
                // point.
                myMarker.setPosition(latLng);

/*  Mock network provider   */
                Utils.mockNetworkLocationProvider(mContext, latLng.latitude,
                        latLng.longitude);

/* Mock GPS provider    */
                Utils.mockGpsLocationProvider(mContext, latLng.latitude,
                        latLng.longitude);

                // The camera is animated without changing the zoom, unlike the fixed zooms used by
                // setMarker and the my-location button.
                globalGoogleMap.animateCamera(CameraUpdateFactory
                        .newLatLng(latLng));

                SharedPreferences sharedPreferences = getSharedPreferences("FakeGps", MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putInt("location",
                        Constants.MOCK_LOCATION);
                // Narrowed to float, the same precision used by every other writer of these keys.
                editor.putFloat("latitude", (float) latLng.latitude);
                editor.putFloat("longitude",
                        (float) latLng.longitude);
                editor.commit();

/* Writing location to .android_data file */
                if (mUtils != null) {
                    mUtils.sendToBstCommand(mContext,
                            String.valueOf(latLng.latitude),
                            String.valueOf(latLng.longitude));
                } else {
                    Logger.releaseLog(Logger.WARNING, TAG,
                            "Unable to write location in .android_data file : utils has not " +
                                    "been instantiated properly.");
                }
                if ((null != switchLocation) && !switchLocation.isPressed()) {
                    switchLocation.setPressed(true);
                }
                Toast.makeText(mContext,
                        getString(R.string.toast_location_set),
                        Toast.LENGTH_LONG).show();
            }
        });

        // Replaces the default my-location behaviour with a jump to the marker.
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Fixed zoom of 11, unlike the maximum-minus-five zoom used when the map first
                // loads.
                googleMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(
                                myMarker.getPosition(), 11));
                // Returning true consumes the click, so the map does not also centre on the
                // device's own location.
                return true;
            }
        });
    }

    /**
     * Sends a GET to the geocode endpoint in the background, with Constants.TIME_OUT for both the
     * connect and read timeouts. It writes GOOGLE_MAPS_AVAILABLE to the shared status field for
     * 200 or 302, and GOOGLE_MAPS_UNREACHABLE for any other code or exception. onChecked runs in
     * onPostExecute on the UI thread, after the background write. Unlike CheckNetworkStatus, it
     * does not check the network or Play services and does not reset status first.
     */
    void isGoogleMapsReachable(final Runnable onChecked) {
        AsyncTask<Void, Void, Void> checkGoogleMapsStatus = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(
                            "https://maps.googleapis.com/maps/api/geocode/json?address=1600+Amphitheatre+Parkway,+Mountain+View,+CA");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(Constants.TIME_OUT);
                    connection.setReadTimeout(Constants.TIME_OUT);
                    connection.connect();
                    int responseCode = connection.getResponseCode();
                    // Any code other than these two, for example 403 or 500, counts as
                    // unreachable. A 302 counts as available.
                    if (responseCode != HttpURLConnection.HTTP_OK
                            && responseCode != HttpURLConnection.HTTP_MOVED_TEMP) {
                        status = Constants.GOOGLE_MAPS_UNREACHABLE;
                    } else {
                        status = Constants.GOOGLE_MAPS_AVAILABLE;
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    status = Constants.GOOGLE_MAPS_UNREACHABLE;
                } catch (ProtocolException e) {
                    e.printStackTrace();
                    status = Constants.GOOGLE_MAPS_UNREACHABLE;
                } catch (IOException e) {
                    e.printStackTrace();
                    status = Constants.GOOGLE_MAPS_UNREACHABLE;
                } catch (Exception e) {
                    e.printStackTrace();
                    status = Constants.GOOGLE_MAPS_UNREACHABLE;
                } finally {
                    // Runs on every path, disconnecting whenever openConnection succeeded.
                    if (null != connection)
                        connection.disconnect();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onChecked.run();
            }
        };
        // Started with execute(), so it waits on the serial executor behind any other queued task.
        checkGoogleMapsStatus.execute();
    }

    /**
     * Only changes the pressed appearance of the set button; its click handling is unaffected.
     */
    public void enableSetLocationButton() {
        buttonSetLocation.setPressed(true);
    }

    /**
     * Expects "latitude,longitude"; "12.5,-3.25" stores 12.5 and -3.25. Float.valueOf ignores
     * surrounding whitespace. Fewer than two parts throws ArrayIndexOutOfBoundsException, and
     * non-numeric text throws NumberFormatException. Only the two floats are written: the
     * "location" flag is unchanged and no provider is mocked, so the values are used the next time
     * a fallback reads preferences.
     */
    public void parseString(String location) {
        String[] parCode = location.split(",");
        Float latitude = Float.valueOf(parCode[0]);
        Float longitude = Float.valueOf(parCode[1]);
        Logger.qaLog(Logger.DEBUG, TAG, "Location from windows:");
        Logger.qaLog(Logger.DEBUG, TAG, "Latitude: " + latitude + " , Longitude: "
                + longitude);
        SharedPreferences sharedPreferences = getSharedPreferences("FakeGps", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("latitude", latitude);
        editor.putFloat("longitude", longitude);
        editor.commit();
    } // End of parseString() method

    /*
     * Worker Class
     * This is an asynchronous task implemented as inner class to determine
     * the connectivity status and whether google maps are accessible.
     * It also determines whether the user has installed google play services.
     */
    private class CheckNetworkStatus extends AsyncTask<Void, Void, Integer> {
        /**
         * Fetched in onPreExecute on the UI thread and read in doInBackground.
         */
        private ConnectivityManager connectivityManager = null;

        /**
         * Shows a spinner dialog that cannot be cancelled, with the whole message enlarged to
         * twice its size by RelativeSizeSpan(2f). The dialog is kept in the outer field so
         * onPostExecute can dismiss it.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            asyncProgressDialog = new ProgressDialog(mContext);
            String loadingMessage = getString(R.string.loading_map);
            SpannableString spannableString = new SpannableString(
                    loadingMessage);
            spannableString.setSpan(new RelativeSizeSpan(2f), 0,
                    spannableString.length(), 0);
            asyncProgressDialog.setMessage(spannableString);
            asyncProgressDialog.setCancelable(false);
            asyncProgressDialog.setCanceledOnTouchOutside(false);
            asyncProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            asyncProgressDialog.show();
        }

        /**
         * Checks in order: an active network, Play services, then the geocode endpoint; the first
         * step that fails sets status. When the endpoint answers 200 or 302 and the flag is
         * TRUE_LOCATION, it also fetches the location cloud URL, reads "country" and "latlong"
         * from the JSON reply, and hands "latlong" to parseAndSetLocationCoordinates. A mocked
         * location is never overwritten by that refresh.
         */
        @Override
        protected Integer doInBackground(Void... arg0) {
            // Reset the status before checking
            status = -1;
            // A null NetworkInfo means there is no default network, which ends the check with
            // NETWORK_NOT_AVAILABLE.
            if (connectivityManager.getActiveNetworkInfo() != null) {
                // Device is connected to a network
                Logger.qaLog(Logger.DEBUG, TAG,
                        "Network info available");
                GoogleApiAvailability availability = GoogleApiAvailability
                        .getInstance();
                if (availability
                        .isGooglePlayServicesAvailable(getApplicationContext()) == ConnectionResult.SUCCESS) {

                    Logger.qaLog(Logger.DEBUG, TAG,
                            "Google Play Services installed.");

                    try {
                        URL url = new URL(
                                "https://maps.googleapis.com/maps/api/geocode/json?address=1600+Amphitheatre+Parkway,+Mountain+View,+CA");
                        HttpsURLConnection urlConnection = (HttpsURLConnection) url
                                .openConnection();
                        urlConnection.setDoInput(true);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setConnectTimeout(Constants.TIME_OUT);
                        urlConnection.setReadTimeout(Constants.TIME_OUT);
                        urlConnection.connect();
                        // Google maps counts as available on 200 or 302
                        int responseCode = urlConnection.getResponseCode();
                        // Disconnecting right after reading the code releases the connection
                        // before the follow-up cloud request.
                        urlConnection.disconnect();
                        if (responseCode == HttpURLConnection.HTTP_OK
                                || responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                            status = Constants.GOOGLE_MAPS_AVAILABLE;
                            Logger.qaLog(Logger.DEBUG, TAG,
                                    "Google maps available.");
                            /* Checking if the location is already
                        mocked or not. */
                            SharedPreferences sharedPreferences = getSharedPreferences(
                                    "FakeGps",
                                    MODE_PRIVATE);
                            int mocked = sharedPreferences.getInt(
                                    "location", Constants.TRUE_LOCATION);
                            // The default is TRUE_LOCATION, so a missing key also allows the cloud
                            // refresh.
                            if (mocked == Constants.TRUE_LOCATION) {

/*	Getting url of the cloud from which location was downloaded.    */
                                String testUrl = mUtils
                                        .getLocationCloudUrl(mContext);
                                String response = mUtils.getStringFromHTTPRequest(testUrl, "");
                                // A null or empty reply skips parsing, and status stays
                                // GOOGLE_MAPS_AVAILABLE.
                                if (response != null && !response.equals("")) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        String countryCode = jsonObject
                                                .getString("country");
                                        String latlong = jsonObject
                                                .getString("latlong");
                                        Logger.releaseLog(Logger.INFO, TAG, "Country code : " +
                                                "" +
                                                countryCode);
                                        Logger.releaseLog(Logger.INFO, TAG, "Latlong : " +
                                                "" + latlong);
                                        // The result is only logged. A JSONException from a
                                        // missing key is printed and also leaves status unchanged.
                                        boolean isSuccessful = mUtils
                                                .parseAndSetLocationCoordinates(mContext,
                                                        latlong);
                                        Logger.qaLog(Logger.DEBUG, TAG,
                                                "isSuccessful "
                                                        + isSuccessful);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } // End of if statement mocked == 0
                        } // End of responseCode
                    } catch (MalformedURLException e) {
                        Logger.releaseLog(Logger.WARNING, TAG,
                                "Malformed url exception.");
                        e.printStackTrace();
                    } catch (IOException e) {
                        Logger.releaseLog(Logger.WARNING, TAG,
                                "IO exception.");
                        // Timeouts and other I/O failures on the endpoint mark Google Maps as
                        // unreachable.
                        status = Constants.GOOGLE_MAPS_UNREACHABLE;
                    }
                } else {
                    status = Constants.GOOGLE_PLAY_SERVICES_NOT_INSTALLED;
                    Logger.releaseLog(Logger.WARNING, TAG,
                            "Google Play Services not installed.");
                }
            } else {
                status = Constants.NETWORK_NOT_AVAILABLE;
                Logger.qaLog(Logger.WARNING, TAG,
                        "Network not available.");
            }
            // The returned value becomes the status parameter of onPostExecute, which hides the
            // field of the same name there.
            return status;
        }

        /**
         * Dismisses the first dialog. On GOOGLE_MAPS_AVAILABLE it shows the map layouts, enables
         * the reset button, requests the map and opens a second dialog that onMapReady dismisses.
         * For any other status it shows the error layout, disables the reset button and picks a
         * fallback point the same way resumeAfterPermissionCheck does. It then shows, mocks and
         * sends that point, and chooses the message from status.
         */
        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            asyncProgressDialog.dismiss();
            if (status == Constants.GOOGLE_MAPS_AVAILABLE) {
                // Enable the layout containing google map
                LinearLayout mapLayout = findViewById(R.id.mapLinearLayout);
                mapLayout.setVisibility(View.VISIBLE);
                LinearLayout errorLayout = findViewById(R.id.errorLinearLayout);
                errorLayout.setVisibility(View.INVISIBLE);
                LinearLayout byIdLinearLayout = findViewById(R.id.linear_layout);
                byIdLinearLayout.setVisibility(View.VISIBLE);
                if (null != switchLocation) {
                    switchLocation.setEnabled(true);
                }
                // Obtain an instance of SupportMapFragment
                SupportMapFragment supportMapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                // Set async method for getting ready map to be used on device
                supportMapFragment.getMapAsync(MapsActivity.this);
                // Assigned to the field that onMapReady checks and dismisses once the map has
                // loaded.
                progressDialog = new ProgressDialog(MapsActivity.this);
                String loadingMessage = getString(R.string.loading_map);
                SpannableString spannableString = new SpannableString(
                        loadingMessage);
                spannableString.setSpan(new RelativeSizeSpan(2f), 0,
                        spannableString.length(), 0);
                progressDialog.setMessage(spannableString);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            } else {
                // Enable the layout that represent the network error.
                // Disable other layouts.
                LinearLayout errorLinearLayout = findViewById(R.id.errorLinearLayout);
                errorLinearLayout.setVisibility(View.VISIBLE);
                LinearLayout mapLinearLayout = findViewById(R.id.mapLinearLayout);
                mapLinearLayout.setVisibility(View.INVISIBLE);
                LinearLayout byIdLinearLayout = findViewById(R.id.linear_layout);
                byIdLinearLayout.setVisibility(View.INVISIBLE);
                if (null != switchLocation) {
                    // The reset task's result handler uses myMarker and globalGoogleMap, which
                    // exist only after onMapReady, so the button is disabled while no map is
                    // shown.
                    switchLocation.setEnabled(false);
                }
                /*
                 * Show the last known location and mock it.
				 */
                TextView tv = findViewById(R.id.textView);
                TextView textlongitude = findViewById(R.id.textlang);
                TextView textlatitude = findViewById(R.id.textlat);
                // Overwritten on every path below, with the NEW_YORK constants as the last resort.
                Double lati = 0.0;
                Double longi = 0.0;
                try {
                    // Check lastLocation of the device
                    Location lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

                    if (lastLocation != null) {
                        lati = lastLocation.getLatitude();
                        longi = lastLocation.getLongitude();
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences(
                                "FakeGps",
                                MODE_PRIVATE);
                        lati = (double) sharedPreferences
                                .getFloat(
                                        "latitude",
                                        43.29943F);
                        longi = (double) sharedPreferences
                                .getFloat(
                                        "longitude",
                                        -74.21793F);
                    } // End of else block of if-else statement for lastLocation
                } catch (SecurityException securityException) {
                    Logger.releaseLog(Logger.ERROR, TAG,
                            "SecurityException while getting location.", securityException);
                    lati = Constants.NEW_YORK_LATITUDE;
                    longi = Constants.NEW_YORK_LONGITUDE;
                } catch (NullPointerException npe) {
                    Logger.qaLog(Logger.ERROR, TAG,
                            "NullPointerException while accessing location.");
                    lati = Constants.NEW_YORK_LATITUDE;
                    longi = Constants.NEW_YORK_LONGITUDE;
                }
                textlatitude.setText(getString(R.string.latitude) + lati);
                textlongitude.setText(getString(R.string.longitude) + longi);
                // Unlike the success path, the fallback point itself becomes the mocked location
                // on both providers, with no tap needed.
                Utils.mockGpsLocationProvider(mContext, lati, longi);
                Utils.mockNetworkLocationProvider(mContext, lati, longi);

				/*	Sending to Bst commands for mocking location.   */

                if (mUtils != null) {
                    mUtils.sendToBstCommand(mContext, String.valueOf(lati),
                            String.valueOf(longi));
                } else {
                    Logger.qaLog(Logger.WARNING, TAG,
                            "Unable to write location in .android_data file : utils has not been " +
                                    "instantiated properly.");
                }
                // Any other value, including -1, leaves the message text unchanged.
                if (status == Constants.NETWORK_NOT_AVAILABLE) {
                    tv.setText(getString(R.string.error_no_network));
                } else if (status == Constants.GOOGLE_PLAY_SERVICES_NOT_INSTALLED) {
                    tv.setText(getString(R.string.error_google_play_services_not_installed));
                } else if (status == Constants.GOOGLE_MAPS_UNREACHABLE) {
                    tv.setText(getString(R.string.error_google_map_not_reachable));
                }
            } // End of else block of if-else statement for displaying error messages according to network status

        } // End of onPostExecute of CheckNetworkStatus async task.
    }

    /**
     * Required by GoogleApiClient.OnConnectionFailedListener; does nothing.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Required by GoogleApiClient.ConnectionCallbacks; does nothing.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    /**
     * Required by GoogleApiClient.ConnectionCallbacks; does nothing.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Creates the helper on first use and returns the same instance afterwards.
     * onMockLocationDisabled calls it when mUtils is null.
     */
    Utils getUtils() {
        if (mUtils == null) {
            mUtils = new Utils();
        }
        return mUtils;
    }

}
