/*
 * Lets the user type a latitude and longitude and apply them as the mock location. On submit both
 * values are trimmed, checked for emptiness, parsed and range-checked. A valid pair sets the mock
 * network and GPS providers and is saved with MOCK_LOCATION in the preferences. The original
 * strings go to Utils.sendToBstCommand, and the screen then closes. Any failure shows an error
 * message and clears both fields.
 */
package com.brivono.provider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class EnterLocation extends Activity {

    /**
     * Hold the last parsed strings; they are assigned before the range check, so an out-of-range
     * pair such as "95" is kept too.
     */
    static String LATITUDE, LONGITUDE;
    Context activityContext;
    private static final String TAG = EnterLocation.class.getName();

    private Utils utils;

    Button submitButton=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_location);

        activityContext = this;

        utils = new Utils();
        submitButton = findViewById(R.id.button_submit);
        if(submitButton!=null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText latitude = findViewById(R.id.edit_text_latitude);
                    EditText longitude = findViewById(R.id.edit_text_longitude);
                    TextView inputErrorTextView = findViewById(R.id.text_view_error_msg);
                    String stringLatitude = latitude.getText().toString().trim();
                    String stringLongitude = longitude.getText().toString().trim();

                    // trim makes whitespace-only input count as empty.
                    if(stringLatitude == null || stringLongitude == null || stringLatitude.isEmpty() || stringLongitude.isEmpty()){
                        inputErrorTextView.setText(getString(R.string.latitude_or_longitude_null));
                        latitude.setText("");
                        longitude.setText("");
                    } else {
                        try {
                            // "abc" throws NumberFormatException and reaches the format error;
                            // "NaN" parses, but fails both comparisons below and is reported as an
                            // invalid latitude.
                            double doubleLatitude = Double.parseDouble(stringLatitude);
                            double doubleLongitude = Double.parseDouble(stringLongitude);
                            LATITUDE = stringLatitude;
                            LONGITUDE = stringLongitude;
                            // Bounds are inclusive, so 90, -90, 180 and -180 are all accepted.
                            if (doubleLatitude <= 90.0 && doubleLatitude >= -90.0) {
                                if (doubleLongitude <= 180.0 && doubleLongitude >= -180.0) {
                                    Utils.mockNetworkLocationProvider(activityContext, doubleLatitude, doubleLongitude);
                                    Utils.mockGpsLocationProvider(activityContext, doubleLatitude, doubleLongitude);
                                    SharedPreferences sharedPreferences =
                                            getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putInt(Constants.LOCATION, Constants.MOCK_LOCATION); // mock location
                                    editor.putFloat(Constants.LATITUDE, (float) doubleLatitude);
                                    editor.putFloat(Constants.LONGITUDE, (float) doubleLongitude);
                                    editor.apply();

                                    if (utils != null) {
                                        // Sends the trimmed text as typed, not the parsed doubles.
                                        utils.sendToBstCommand(activityContext, stringLatitude, stringLongitude);
                                    } else {
                                        Logger.qaLog(Logger.WARNING, TAG, "Unable to write data in .android_data file : utils object has not been instantiated properly.");
                                    }
                                    latitude.setText("");
                                    longitude.setText("");
                                    inputErrorTextView.setText("");

                                    // The default back handling finishes this activity once the
                                    // location is applied.
                                    onBackPressed();
                                } else {
                                    inputErrorTextView.setText(getString(R.string.error_invalid_longitude));
                                    latitude.setText("");
                                    longitude.setText("");
                                }
                            } else {
                                inputErrorTextView.setText(getString(R.string.error_invalid_latitude));
                                latitude.setText("");
                                longitude.setText("");
                            }
                        } catch (NumberFormatException nfe) {
                            inputErrorTextView.setText(getString(R.string.error_invalid_format));
                            latitude.setText("");
                            longitude.setText("");

                        }
                    }
                }
            });
        }
    }

    /**
     * Returning true is what makes the inflated menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_enter_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
