/*
 * Handles two broadcast actions, but only once all runtime permissions are granted. One action
 * opens MapsActivity in a new task. The other sets the mock GPS and network providers to
 * coordinates from the intent's extras, forwards them through Utils.sendToBstCommand, and saves
 * them in the preferences under the same keys and MOCK_LOCATION flag that EnterLocation writes.
 */
package com.brivono.provider;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Objects;

public class BstLocationProviderReceiver extends BroadcastReceiver {

    Utils utils;

    String TAG = BstLocationProviderReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Both actions are ignored until permissions are granted.
        if (!Utils.isAllRuntimePermissionGranted(context)) {
            Logger.releaseLog(Logger.ERROR, TAG, "Not all permissions granted, returning from BstLocationProvider Receiver");
            return;
        }

        utils = new Utils();

        // Objects.equals tolerates a null action, which matches neither branch; both actions are
        // prefixed with PACKAGE_NAME, not the application id.
        if(Objects.equals(intent.getAction(), Constants.PACKAGE_NAME + ".BST_LOCATION_PROVIDER_INTENT")) {
            Intent activityIntent = new Intent();
            // A BroadcastReceiver context is not an activity, so the new-task flag is needed to
            // start one from here.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.setComponent(new ComponentName(
                    "com.brivono.provider",
                    "com.brivono.provider.MapsActivity"));
            context.startActivity(activityIntent);
        } else if (Objects.equals(intent.getAction(), Constants.PACKAGE_NAME + ".BST_SET_LOCATION_INTENT")) {
            Logger.qaLog(Logger.VERBOSE, TAG, "silently mocking location.");

            // Missing extras fall back to the NEW_YORK constants, so a broadcast with no
            // coordinates still sets a location.
            double latitude = intent.getDoubleExtra("latitude", Constants.NEW_YORK_LATITUDE);
            double longitude = intent.getDoubleExtra("longitude", Constants.NEW_YORK_LONGITUDE);

            Utils.mockGpsLocationProvider(context, latitude, longitude);
            Utils.mockNetworkLocationProvider(context, latitude, longitude);
            utils.sendToBstCommand(context, String.valueOf(latitude), String.valueOf(longitude));

            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(Constants.LOCATION, Constants.MOCK_LOCATION); // mock location
            // Saved as float, so a value read back may differ in its last digits from the double
            // given to the providers.
            editor.putFloat(Constants.LATITUDE, (float) latitude);
            editor.putFloat(Constants.LONGITUDE, (float) longitude);
            editor.apply();
        }
    }
}
