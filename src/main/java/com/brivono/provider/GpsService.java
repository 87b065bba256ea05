/*
 * Runs on the IntentService worker thread for each start intent: it marks itself running, creates
 * the database helper if the "database_file" preference is false, and then picks a location
 * source. The Windows source is tried every time. The cloud and database sources are tried only
 * while the "first_time" preference is still true, and that flag is then cleared. If the Windows
 * source succeeded, the worker thread stays in a polling loop until the running flag is cleared,
 * which onDestroy does.
 */
package com.brivono.provider;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;

public class GpsService extends IntentService {

	private Context myContext;
	private String countryCode = null;
	private LocationManager locationManager = null;
	/**
	 * Volatile because it is written on the worker thread and in onDestroy on the main thread, and
	 * read by the polling loop.
	 */
	private static volatile boolean isServiceRunning;
	private Utils utils;
	private final String TAG = "BstFakeGps.GpsService";
	private boolean DEBUG = true;
	
	public GpsService()
	{
		super("GpsService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
			if(intent != null){
				isServiceRunning = true;
				myContext = this;
				utils = getUtilsInstance();
				locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
								
				if(!utils.getBooleanFromSharedPreference(myContext, "database_file", false))
				{
					// Created only for its constructor's side effects and closed at once.
					DataBaseHelper dbHelper = new DataBaseHelper(myContext);
					dbHelper.close();
				}
				
				if(locationManager == null)
				{
					Log.d(TAG,"Location Manager is null.");
				}
				setLocation();
			}
	}
	
	// Tries Windows first; on first boot falls back to the cloud and then the database
	private void setLocation()
	{
		boolean result = false;
		
		if(utils == null)
			utils = getUtilsInstance();
		
		boolean isFirstTime = utils.getBooleanFromSharedPreference(myContext, "first_time", true);
		
		result = utils.setLocationFromWindows(myContext);
		// Kept separately because result is overwritten by the fallbacks, and only a Windows
		// success should start the refresh loop.
		boolean isWindowService = result;
		
		if(!result && isFirstTime)
			result = utils.setLocationFromCloud(myContext);
		
		if(!result && isFirstTime)
			result = utils.setLocationFromDatabase(myContext);
		
		// Cleared even when every source failed, so later runs never retry the cloud or database.
		if(isFirstTime)
			utils.saveBooleanInSharedPreference(myContext, "first_time", false);
		
		if(!result)
		{
			Log.e(TAG,"Unable to set location.");
		}
		
		// Blocks the worker thread, so later intents queued to this service wait until the loop
		// ends.
		if(isWindowService)
			setLocationRecursively();
	}

	private Utils getUtilsInstance()
	{
		return utils==null? new Utils(): utils ;
	}

	public static boolean isServiceRunning() {
		return isServiceRunning;
	}

	@Override
	public void onDestroy() {
		isServiceRunning = false;
		super.onDestroy();
	}
	
	// Refreshes the location from Windows every five minutes while the service runs
	private void setLocationRecursively()
	{
		while(isServiceRunning())
		{
			utils.setLocationFromWindows(myContext);
			
			try {
				Thread.sleep(Constants.THREAD_SLEEP_TIME);
			} catch (InterruptedException e) {
				// An interrupt is only logged, and the loop keeps going while the flag stays true.
				e.printStackTrace();
			}
		}
	}
}
