/*
 * Drives mock GPS and network locations for GpsService from one of two sources. startQueryTask
 * first asks a host frontend, whose address comes from a system property, for coordinates. If that
 * returns text and the stored "location" status is 0, a BstWindowsQueryTask thread polls the
 * frontend and pushes each reply into the test providers. Otherwise, on first boot only, a
 * blocking cloud lookup runs, falls back to a database lookup by country, and then the service
 * stops itself. Both paths store the coordinates in the "FakeGps" preferences and pass them to
 * utils.sendToBstCommand, and the thread shares the service's serviceRunning flag, which ends its
 * loop.
 */
package com.brivono.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class BstLocationProvider {

	private Context callingContext = null;
	private GpsService gpsServiceContext = null;
	private final String TAG = "BstLocationProvider";
	/**
	 * Set only by getLocationFromWindows after a full read; startQueryTask treats null or an empty
	 * string as no frontend answer.
	 */
	private String stringFromWindows = null;
	boolean DEBUG = false;
	private BstWindowsQueryTask bstWindowsQueryTask = null;
	public DataBaseHelper dataBaseHelper = null;
	private String apiCountry = null;
	/**
	 * Holds the joined lines of the frontend reply read by getLocationFromWindows, without line
	 * separators.
	 */
	private String outputString = null;
	/**
	 * 200.0 lies outside both valid ranges, so unless the cloud reply supplies coordinates, the
	 * range check in startQueryTask sends the lookup to the database.
	 */
	private Double apiLatitude = 200.0;
	private Double apiLongitude = 200.0;
	public SQLiteDatabase db = null;
	public LocationManager locationManager = null;
	private Utils utils;

	/**
	 * Takes the GpsService both as a Context and as the service whose preferences, stopSelf and
	 * serviceRunning flag are used; the location manager lookup is retried once and left null if
	 * both attempts fail.
	 */
	public BstLocationProvider(GpsService context) {

		callingContext = (Context) context;
		gpsServiceContext = context;
		utils = new Utils();

		locationManager = (LocationManager) gpsServiceContext
				.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager == null) {
			Log.d(TAG, "Location Manager is null. Trying again to get Location Manager...");
			locationManager = (LocationManager) gpsServiceContext
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager == null) {
				Log.d(TAG, "Location Manager is null.");
			}

		}
	}

	/**
	 * Calls getLocationFromWindows synchronously, so the frontend probe, up to 3 s to connect plus
	 * 3 s per read, finishes before the branch is chosen.
	 */
	public void startQueryTask() {
		final SharedPreferences sharedPref = gpsServiceContext
				.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
		// Status 0, the default when the key is absent, is the only value that lets either source
		// run.
		int status = sharedPref.getInt("location", 0);
		final boolean firstTimeBoot = sharedPref.getBoolean("first_time",
				true);

		getLocationFromWindows();
		if (stringFromWindows != null && !(stringFromWindows.equals(""))) {
			bstWindowsQueryTask = new BstWindowsQueryTask();
			// The thread object is kept even when it is not started, so interruptThread still
			// finds it non-null.
			if (status == 0)
				bstWindowsQueryTask.start();
		} else {
			if (status == 0) {
				if (firstTimeBoot) {

					// The flag is cleared before the lookup runs, so a failed cloud and database
					// lookup is not retried on a later boot.
					final SharedPreferences.Editor mEditor = sharedPref.edit();
					mEditor.putBoolean("first_time", false);
					mEditor.commit();

					try {

						// Getting latitude and longitude from cloud host
						AsyncTask<Void, Void, Void> lianSchalter = new AsyncTask<Void, Void, Void>() {

							@Override
							protected Void doInBackground(Void... params) {
								String output = null;
								try {
									URL url = new URL(
											"http://cloud.example/api/getcountryforip");
									HttpURLConnection httpURLConnection = (HttpURLConnection) url
											.openConnection();
									httpURLConnection.setDoInput(true);
									httpURLConnection.setConnectTimeout(3000);
									httpURLConnection.setReadTimeout(3000);
									InputStreamReader inputStreamReader = new InputStreamReader(
											httpURLConnection.getInputStream());
									BufferedReader bufferedReader = new BufferedReader(
											inputStreamReader);
									while (true) {
										String line = bufferedReader.readLine();
										if (line == null)
											break;
										if (output == null)
											output = line;
										else
											output += line;
									}
									bufferedReader.close();
									httpURLConnection.disconnect();

								} catch (MalformedURLException e) {
									e.printStackTrace();
									Log.e(TAG, "Malformed url exception.");
								} catch (IOException e) {
									e.printStackTrace();
									Log.e(TAG, "IOException");
								}

								JSONObject jsonObject;
								String latlong = null;
								try {
									// A failed lookup leaves output null and the database answers.
									if (output != null) {
										jsonObject = new JSONObject(output);
										apiCountry = jsonObject.getString("country");
										latlong = jsonObject.getString("latlong");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.e(TAG,
											"Json exception while parsing json object to get location from cloud.");
								}
								Log.i(TAG, "Country code : " + apiCountry);
								Log.i(TAG, "Latlong : " + latlong);

								// Without latlong the coordinates stay out of range and the database answers.
								if (latlong != null) {
									// Splits on the comma, so a reply value of "12.5,77.6" becomes
									// latitude 12.5 and longitude 77.6.
									String[] latLang = latlong.split(",");
									apiLatitude = Double.valueOf(latLang[0]);
									apiLongitude = Double.valueOf(latLang[1]);
								}
								Log.i(TAG, "Latitude : " + String.valueOf(apiLatitude));
								Log.i(TAG, "Longitude : " + String.valueOf(apiLongitude));

								Double lat, coordlong;

								// Example: with no cloud answer both values stay 200.0, the test
								// 200.0 <= 90.0 fails, and the database branch runs with
								// apiCountry, which may still be null.
								if (apiLatitude <= 90.0
										&& apiLatitude >= -90.0
										&& apiLongitude <= 180.0
										&& apiLongitude >= -180.0) {
									lat = apiLatitude;
									coordlong = apiLongitude;
								} else {
									dataBaseHelper = new DataBaseHelper(
											gpsServiceContext);
									try {
										db = dataBaseHelper
												.getReadableDatabase();
									} catch (SQLiteException e) {
										if (DEBUG)
											Log.d(TAG,
													"Problem in getting readable database.");
										e.printStackTrace();
									}

									// The lookup is keyed by the country code from the cloud
									// reply; db is still null here if opening the database threw.
									Utils.LatitudeLongitude latitudeLongitude = dataBaseHelper
											.getLocationFromDatabase(db,
													apiCountry);
									lat = latitudeLongitude.getLatitude();
									coordlong = latitudeLongitude
											.getLongitude();

									dataBaseHelper.close();
								}

								Utils.mockNetworkLocationProvider(
										callingContext, lat, coordlong);
								Utils.mockGpsLocationProvider(callingContext,
										lat, coordlong);
								SharedPreferences sharedPref = gpsServiceContext
										.getSharedPreferences("FakeGps",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPref.edit();
								// The Double reaches float through its string form, so the stored
								// value is rounded to float precision.
								editor.putFloat("latitude",
										Float.parseFloat(lat.toString()));
								editor.putFloat("longitude",
										Float.parseFloat(coordlong.toString()));
								editor.commit();
								if (utils != null) {
									// update .android_data file
									utils.sendToBstCommand(callingContext,
											lat.toString(), coordlong.toString());
								} else {
									Log.e(TAG,
											"Unable to file location in .android_data file : utils has not been instantiated properly.");
								}
								return null;
							}
						};
						// get() blocks the caller until doInBackground returns, so stopSelf below
						// runs only after the fallback location is applied and stored; anything
						// thrown in doInBackground comes back as the ExecutionException caught
						// below.
						lianSchalter.execute().get();
						
					} catch (InterruptedException ie) {
						ie.printStackTrace();
						Log.e(TAG, "StartQueryTask : InterruptedException");
					} catch (ExecutionException ee) {
						ee.printStackTrace();
						Log.e(TAG, "StartQueryTask : ExecutionException");
					}
				}
			}
			// Runs on every path without a frontend reply, including when status is not 0 or this
			// is not the first boot, so the service then ends without setting any location.
			gpsServiceContext.stopSelf();
		}
	}

	/**
	 * Clearing serviceRunning ends the poll loop even if the interrupt arrives outside the sleep;
	 * nothing happens if startQueryTask never created the thread.
	 */
	public void interruptThread() {
		if (bstWindowsQueryTask != null) {
			bstWindowsQueryTask.interrupt();
			gpsServiceContext.serviceRunning = false;
		}
	}

	/**
	 * With no address the URL stays null, openConnection throws a NullPointerException that the
	 * last catch logs, and stringFromWindows keeps its earlier value.
	 */
	public void getLocationFromWindows() {
		URL url = null;
		String windowsFrontendAddr = SystemPropertiesProxy.get(
				gpsServiceContext, "bst.windowsFrontend.addr");
		Log.i(TAG, "windowsFrontendAddr : " + windowsFrontendAddr);

		if (windowsFrontendAddr != null) {
			try {
				url = new URL("http://" + windowsFrontendAddr
						+ "/gpscoordinates");
			} catch (MalformedURLException e) {
				Log.i(TAG,
						"Malformed url exception while quering to windows frontend.");
				e.printStackTrace();
			}
		} else {
			Log.i(TAG, "Error in getting windows frontend address.");
		}
		try {

			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setReadTimeout(3000);
			httpURLConnection.setConnectTimeout(3000);
			httpURLConnection.setDoInput(true);
			InputStreamReader inputStreamReader = new InputStreamReader(
					httpURLConnection.getInputStream());
			BufferedReader bufferedReader = new BufferedReader(
					inputStreamReader);

			while (true) {
				String line = bufferedReader.readLine();
				if (line == null)
					break;
				if (outputString == null)
					outputString = line;
				else
					outputString += line;
			}
			bufferedReader.close();
			httpURLConnection.disconnect();
			Log.i(TAG, "Output from fontend : " + outputString);
			stringFromWindows = outputString;
		} catch (SocketTimeoutException e) {
			Log.e(TAG,
					"Socket timeout exception while querying to windows frontend.");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			Log.e(TAG,
					"Malformed URL exception while connecting to windows frontend.");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG,
					"IO Exception while querying to windows frontend for location coordinates.");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			Log.e(TAG,
					"Illegal argument exception while querying to windows frontend.");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.e(TAG,
					"Nullpointer exception while opening connection for windows frontend.");
			e.printStackTrace();
		}
	}

	/**
	 * Polls the frontend while the service runs and feeds each reply to both test providers; run
	 * calls onPreExecute itself, so the setup happens on this thread.
	 */
	public class BstWindowsQueryTask extends Thread {
		private final String KEY_WINDOWS_FRONTEND = "bst.windowsFrontend.addr";
		private final String TAG = "QUERYTHREAD";
		private String windowsFrontendAddr = null;
		private HttpURLConnection httpURLConnection = null;
		private URL url = null;
		private LocationManager locationManager = null;

		/**
		 * Registers the network and GPS test providers and then builds the poll URL; every failure
		 * is only logged, and url stays null when the address property is missing.
		 */
		protected void onPreExecute() {

			locationManager = (LocationManager) callingContext
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				try {
					locationManager
							.addTestProvider(LocationManager.NETWORK_PROVIDER,
									true, // requiresNetwork
									true, // requiresSatellite,
									true, // requiresCell,
									false, // hasMonetaryCost,
									false, // supportsAltitude,
									false, // supportsSpeed,
									false, // supportsBearing,
									Criteria.POWER_LOW, // powerRequirement
									Criteria.ACCURACY_COARSE // accuracy
							);
					locationManager.setTestProviderEnabled(
							LocationManager.NETWORK_PROVIDER, true);
				} catch (SecurityException se) {
					if (DEBUG)
						Log.d(TAG,
								"Security exception while adding network provider");
					se.printStackTrace();
				} catch (IllegalArgumentException iae) {
					if (DEBUG)
						Log.d(TAG,
								"Illegal argument exception while adding network provider.");
					iae.printStackTrace();
				}
				try {
					locationManager.addTestProvider(
							LocationManager.GPS_PROVIDER, true, // requiresNetwork
							true, // requiresSatellite,
							true, // requiresCell,
							false, // hasMonetaryCost,
							false, // supportsAltitude,
							false, // supportsSpeed,
							false, // supportsBearing,
							Criteria.POWER_LOW, // powerRequirement
							Criteria.ACCURACY_COARSE // accuracy
					);
					locationManager.setTestProviderEnabled(
							LocationManager.GPS_PROVIDER, true);

				} catch (SecurityException se) {
					if (DEBUG)
						Log.d(TAG, "Security exception while adding gps provider.");
					se.printStackTrace();
				} catch (IllegalArgumentException iae) {
					if (DEBUG)
						Log.d(TAG,
								"Illegal argument exception while adding gps provider.");
					iae.printStackTrace();
				}

			} else {
				if (DEBUG)
					Log.d(TAG, "Location manager is null.");
			}
			this.windowsFrontendAddr = SystemPropertiesProxy.get(
					callingContext, KEY_WINDOWS_FRONTEND);

			if (windowsFrontendAddr != null)
				try {
					url = new URL("http://" + windowsFrontendAddr
							+ "/gpscoordinates");
				} catch (MalformedURLException e) {
					Log.d(TAG,
							"Malformed url exception while quering to windows frontend.");
					e.printStackTrace();
				}
			else {
				Log.d(TAG, "Error in getting windows frontend address.");
			}
		}

		public void run() {

			onPreExecute();
			// Each pass makes one request and then sleeps, retries, or leaves the loop;
			// interruptThread clearing serviceRunning ends it at the next check.
			while (gpsServiceContext.serviceRunning) {

				String outputString = null;

				// Reacquired each pass in case onPreExecute found none; setLocationCoordinates
				// applies nothing while it is null.
				if (locationManager == null)
					locationManager = (LocationManager) callingContext
							.getSystemService(Context.LOCATION_SERVICE);

				try {
					httpURLConnection = (HttpURLConnection) url.openConnection();
					httpURLConnection.setReadTimeout(3000);
					httpURLConnection.setConnectTimeout(3000);
					httpURLConnection.setDoInput(true);
					InputStreamReader inputStreamReader = new InputStreamReader(
							httpURLConnection.getInputStream());
					BufferedReader bufferedReader = new BufferedReader(
							inputStreamReader);

					while (true) {
						String line = bufferedReader.readLine();
						if (line == null)
							break;
						if (outputString == null)
							outputString = line;
						else
							outputString += line;
					}
					bufferedReader.close();
					httpURLConnection.disconnect();
					// A non-numeric part makes Double.parseDouble throw NumberFormatException,
					// which is an IllegalArgumentException and is handled by the catch below.
					setLocationCoordinates(outputString);

					// Poll again after ten minutes unless interrupted
					if (!isInterrupted()) {
						Thread.sleep(600000);
						continue;
					}
				} catch (IOException e) {
					Log.d(TAG, "IOException while getting location from frontend.");
					e.printStackTrace();
					// continue retries at once without the sleep, so an unreachable frontend is
					// asked again as soon as the 3 s timeouts expire.
					continue;
				} catch (IllegalArgumentException iae) {
					if (DEBUG)
						Log.d(TAG,
								"Illegal argument exception while querying to windows frontend.");
					iae.printStackTrace();
					continue;
				} catch (InterruptedException e) {
					if (DEBUG)
						Log.d(TAG, "Thread interrupted exception.");
					// sleep cleared the flag; set it again for the check after the loop.
					interrupt();
				}
				// Reached only when the thread was interrupted, either by setLocationCoordinates
				// on an empty reply or during the sleep.
				break;
			}
			// Thread.interrupted() reads and clears the flag; only an interrupted exit stops the
			// service here, while leaving because serviceRunning went false does not.
			if (Thread.interrupted()) {
				gpsServiceContext.stopSelf();
				gpsServiceContext.serviceRunning = false;
			}
		}

		/**
		 * Handles the reply cases in turn: null or a missing location manager changes nothing; an
		 * empty string interrupts this thread so run stops the service; "Exception" is ignored;
		 * only exactly two comma-separated numbers are applied.
		 */
		public void setLocationCoordinates(String output) {
			if (output != null) {
				if (locationManager == null) {
					if (DEBUG) {
						Log.d(TAG, "Location manager is not initialized properly.");
					}
				} else if (output.equals("")) {
					if (DEBUG)
						Log.d(TAG,
								"Windows frontend returned false. Stopping service.");
					this.interrupt();
				} else if (output.trim().equals("Exception")) {
					if (DEBUG)
						Log.d(TAG, "Exception occurred at host side.");
				} else {
					String[] coordinates = output.split(",");
					// Example: "12.5,77.6" splits into two parts and is applied; "12.5" or "1,2,3"
					// is logged and skipped.
					if (coordinates.length != 2) {
						if (DEBUG)
							Log.d(TAG, "Wrong number of values has been received.");
					} else {
						double lat = Double.parseDouble(coordinates[0]);
						double lang = Double.parseDouble(coordinates[1]);
						Location newLocation = new Location(
								LocationManager.NETWORK_PROVIDER);
						newLocation.setLatitude(lat);
						newLocation.setLongitude(lang);
						// Altitude and accuracy are fixed values, and both the wall-clock time and
						// the elapsed realtime are set because setTestProviderLocation rejects a
						// Location that lacks them.
						newLocation.setAltitude(4.00);
						newLocation.setAccuracy(2.0f);
						newLocation.setTime(System.currentTimeMillis());
						newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
						try {
							locationManager.setTestProviderLocation(
									LocationManager.NETWORK_PROVIDER,
									newLocation);
						} catch (SecurityException se) {
							if (DEBUG)
								Log.d(TAG,
										"Security exception while mocking location for network provider.");
							se.printStackTrace();
						} catch (IllegalArgumentException iae) {
							if (DEBUG)
								Log.d(TAG,
										"Illegal argument exception while mocking location for network provider.");
							iae.printStackTrace();
						}

						// A new Location is built for GPS because a Location's provider name is
						// fixed when it is constructed.
						newLocation = new Location(
								LocationManager.GPS_PROVIDER);
						newLocation.setLatitude(lat);
						newLocation.setLongitude(lang);
						newLocation.setAltitude(4.00);
						newLocation.setAccuracy(2.0f);
						newLocation.setTime(System.currentTimeMillis());
						newLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
						try {
							locationManager.setTestProviderLocation(
									LocationManager.GPS_PROVIDER, newLocation);
						} catch (SecurityException se) {
							if (DEBUG)
								Log.d(TAG,
										"Security exception while mocking location for gps.");
							se.printStackTrace();
						} catch (IllegalArgumentException iae) {
							if (DEBUG)
								Log.d(TAG,
										"Illegal argument exception while mocking location for gps provider.");
							iae.printStackTrace();
						}
						final SharedPreferences sharedPref = gpsServiceContext
								.getSharedPreferences("FakeGps", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPref.edit();
						// Written to the same FakeGps keys the cloud path in startQueryTask uses,
						// so the latest coordinate from either source is the one stored.
						editor.putFloat("latitude", (float) lat);
						editor.putFloat("longitude", (float) lang);
						editor.commit();  

						// update .android_data file
						if (utils != null) {
							utils.sendToBstCommand(callingContext,
									String.valueOf(lat), String.valueOf(lang));
						} else {
							Log.e(TAG,
									"Unable to write location in .android_data file : utils is not instantiated properly.");
						}

						Log.i(TAG, "Latitude : " + lat);
						Log.i(TAG, "Longitude : " + lang);
					}
				}

			} else {
				if (DEBUG)
					Log.d(TAG, "Returned string is null.");
			}
		}

	}
}
