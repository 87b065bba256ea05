package com.brivono.provider;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This service takes in a street address (usually user input) and fetches the
 * lat/long coordinates with a {@link Geocoder}.
 *
 * <p>
 * The service sends back the coordinates as a {@link android.location.Address}
 * using a {@link android.os.ResultReceiver}.
 */
public class FetchLocationService extends IntentService {
    private static final String TAG = FetchLocationService.class.getName();

    ResultReceiver mResultReceiver = null;
    String errorMessage = "";

    /**
     * This constructor is required, and calls the super {@link IntentService#IntentService(String)}
     * constructor with the name for a worker thread.
     */
    public FetchLocationService() {
        super("FetchLocationService");
    }

    /**
     * Handles the request on the worker thread.
     *
     * @param intent Service intent containing the data to pass to {@link ResultReceiver}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Nothing to resolve and no receiver to answer, so the request is dropped without sending
        // any result.
        if (intent == null) {
            return;
        }

        // Get the receiver and the street address passed to this service through extras.
        mResultReceiver = intent.getParcelableExtra("com.uncube.locationprovider.RECEIVER");
        String locationAddress = intent.getStringExtra("com.uncube.locationprovider.ADDRESS");

        // Results are localised to the device's default locale at the time of each request.
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());

        Logger.qaLog(Logger.INFO, TAG, "Street address received by service : " + locationAddress);

        List<Address> addresses = null;

        try {
            // getFromLocationName() returns up to 5 Addresses matching the given street address.
            // The results are a best guess and are not guaranteed to be accurate.
            addresses = geocoder.getFromLocationName(locationAddress, 5);

        } catch (IOException ioException) {
            // Catch network or other I/O problems.
            errorMessage = getString(R.string.service_not_available);
            Logger.releaseLog(Logger.ERROR, TAG, errorMessage, ioException);
        }

        // Handle case where no address was found.
        Bundle bundle = new Bundle();
        // Reached both when the lookup threw IOException and when it matched nothing. Either way
        // the receiver gets code 1 with the address_not_found text, which overwrites the
        // service_not_available message set in the catch.
        if (addresses == null || addresses.size() == 0) {
            errorMessage = getString(R.string.address_not_found);
            Logger.releaseLog(Logger.WARNING, TAG, errorMessage);
            bundle.putString("com.uncube.locationprovider.RECEIVER_KEY_MESSAGE", errorMessage);
            deliverResultToReceiver(Constants.RESULT_FAILURE, bundle);
        } else {
            // Send the addresses back and also send along the original request.
            bundle.putParcelableArrayList("com.uncube.locationprovider.RECEIVER_KEY_ADDRESSES", new ArrayList<>(addresses));
            // The REQUEST extra is echoed back unchanged, or null if the caller omitted it, so the
            // receiver can match the reply to its request.
            bundle.putString("com.uncube.locationprovider.REQUEST", intent.getStringExtra("com.uncube.locationprovider.REQUEST"));
            Logger.qaLog(Logger.VERBOSE, TAG, getString(R.string.address_found));
            deliverResultToReceiver(Constants.RESULT_SUCCESS, bundle);
        }
    }

    /**
     * Sends a response to {@link ResultReceiver}
     *
     * @param resultCode 0 on success, 1 on failure.
     * @param message    Data to be passed in {@link android.os.Bundle}
     */
    public void deliverResultToReceiver(int resultCode, Bundle message) {
        // Precondition: the caller must pass the RECEIVER extra. Every handled intent ends here
        // and calls send on it.
        mResultReceiver.send(resultCode, message);
    }
}
