/*
 * Shows an AMap map with one marker and lets the user choose a point that is pushed into the
 * platform's mock GPS and network providers, saved in the "FakeGps" shared preferences, and passed
 * to sendToBstCommand. onCreate wires the buttons and forwards the MapView lifecycle, then calls
 * checkForPermissions; init sets up the map and fills locationManager, then sets
 * isPermissionChecked so onResume can refresh the screen. onMapLoaded picks a starting point from
 * the saved mode, and the one-shot AMap location client reports a real fix through
 * locationListener. Map taps, marker taps and onSetLocation each apply a point with mode
 * MOCK_LOCATION; the reset button goes back to TRUE_LOCATION through onMockLocationDisabled.
 */
package com.brivono.provider;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.google.android.gms.common.ConnectionResult;

/**
 * Acts as the map's load listener, the address search dialog's callback target and the map's own
 * LocationSource, so the blue location dot is driven by fixes this class pushes into
 * mLocationChangedListener.
 */
public class ShowMapsActivity extends BaseActivity
		implements AMap.OnMapLoadedListener,
		AddressSearchDialogFragment.AddressSearchListener, LocationSource {
	private static final String TAG = "com.brivono.provider." + MapsActivity.class.getSimpleName();
	AddressSearchDialogFragment addressSearchDialogFragment = null;
	/**
	 * Stays null; onMapLoaded passes it as the country code to getLocationFromDatabase.
	 */
	private final String cloudCountryCode = null;
	private ShowMapsActivity mContext = null;
	private ProgressDialog asyncProgressDialog = null;
	private ProgressDialog progressDialog = null;
	private LocationManager locationManager = null;
	private SQLiteDatabase db = null;
	private Button switchLocation = null;
	private Button buttonSetLocation = null;
	/**
	 * AMap taken once from mMapView in initAMap; every camera move, marker and listener in this
	 * class goes through it.
	 */
	private AMap globalGoogleMap = null;
	private Utils mUtils = null;
	/**
	 * Null until setGoogleMap adds a marker; locationListener uses the null check to choose
	 * between creating and moving it, while setMarker, onSetLocation and the post step of
	 * onMockLocationDisabled expect it to exist already.
	 */
	private Marker myMarker = null;
	/**
	 * Set by activate and cleared by deactivate; changeLocation feeds synthetic fixes into it so
	 * the blue dot follows the chosen point.
	 */
	private OnLocationChangedListener mLocationChangedListener;
	boolean comingFromCreate = false;
	/**
	 * Becomes true only at the end of init, so onResume skips the refresh until locationManager
	 * and the map exist.
	 */
	private boolean isPermissionChecked = false;
	/**
	 * Stays -1 until onMapLoaded or a successful fix sets GOOGLE_MAPS_AVAILABLE;
	 * resumeAfterPermissionCheck picks its branch from it.
	 */
	int status = -1;
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	@Override
	protected void onResume() {
		super.onResume();
		if (isPermissionChecked) {
			resumeAfterPermissionCheck();
		}
	}

	/**
	 * Has three outcomes: the first resume after init only clears comingFromCreate; when the map
	 * is not available and EnterLocation holds both coordinates, they are shown and then cleared
	 * so they show once; otherwise, still without a map, the error layout shows the best known
	 * coordinates. When status is GOOGLE_MAPS_AVAILABLE and the flag is clear, nothing changes.
	 */
	private void resumeAfterPermissionCheck() {
		Logger.qaLog(Log.INFO, TAG, "-------------- qaLog resumeAfterPermissionCheck -------------- " + isPermissionChecked);
		if (comingFromCreate) {
			comingFromCreate = false;
		} else if (status != Constants.GOOGLE_MAPS_AVAILABLE && EnterLocation.LATITUDE != null && EnterLocation.LONGITUDE != null) {
			TextView tvlat = findViewById(R.id.textlat);
			TextView tvlang = findViewById(R.id.textlang);
			tvlat.setText(String.format("%s %s", this.getString(R.string.latitude), EnterLocation.LATITUDE));
			tvlang.setText(String.format("%s %s", this.getString(R.string.longitude), EnterLocation.LONGITUDE));
			EnterLocation.LONGITUDE = null;
			EnterLocation.LATITUDE = null;
		} else if (status != Constants.GOOGLE_MAPS_AVAILABLE) {
			LinearLayout errorlayout = findViewById(R.id.errorLinearLayout);
			errorlayout.setVisibility(LinearLayout.VISIBLE);
			LinearLayout mapviewlayout = findViewById(R.id.mapLinearLayout);
			mapviewlayout.setVisibility(LinearLayout.INVISIBLE);
			LinearLayout buttonslayout = findViewById(R.id.linear_layout);
			buttonslayout.setVisibility(LinearLayout.INVISIBLE);
			TextView title = findViewById(R.id.textView);
			TextView tvlang = findViewById(R.id.textlang);
			TextView tvlat = findViewById(R.id.textlat);
			Double latitude, longitude;
			try {
				// Tries the passive provider's last fix first, then the saved pair with the
				// class's default values; the NullPointerException catch also covers a
				// locationManager that is still null.
				Location lastLocation = locationManager.getLastKnownLocation("passive");
				if (lastLocation != null) {
					latitude = lastLocation.getLatitude();
					longitude = lastLocation.getLongitude();
				} else {
					SharedPreferences sharedPrefs = getSharedPreferences("FakeGps", MODE_PRIVATE);
					// The pair is stored as float, so a double fix keeps only about seven
					// significant digits, roughly four decimals for a three-digit longitude.
					latitude = (double) sharedPrefs.getFloat("latitude", 39.909138F);
					longitude = (double) sharedPrefs.getFloat("longitude", 116.39747F);
				}
			} catch (SecurityException se) {
				Logger.releaseLog(Log.INFO, TAG, "SecurityException while getting location.", se);
				latitude = Constants.BEIJING.latitude;
				longitude = Constants.BEIJING.longitude;
			} catch (NullPointerException npe) {
				Logger.releaseLog(Log.INFO, TAG, "NullPointerException while accessing location.", npe);
				latitude = Constants.BEIJING.latitude;
				longitude = Constants.BEIJING.longitude;
			}
			tvlat.setText(this.getString(R.string.latitude) + latitude);
			tvlang.setText(this.getString(R.string.longitude) + longitude);
			title.setText(this.getString(R.string.error_google_map_not_reachable));
		}
	}

	/**
	 * Called by the address search dialog; it recentres the camera and moves the existing marker
	 * but does not mock the providers or save anything, so the point takes effect only after
	 * onSetLocation or a tap on the marker.
	 */
	@Override
	public void setMarker(Double latitude, Double longitude) {
		LatLng latLng = new LatLng(latitude, longitude);
		globalGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getCurrentZoomLevel()));
		myMarker.setPosition(latLng);
		Toast.makeText(this, getString(R.string.toast_set_location), Toast.LENGTH_LONG).show();

		// addressSearchDialogFragment is set in onSearch, which must have run before the dialog
		// can call back here.
		addressSearchDialogFragment.dismiss();

	}
	/**
	 * Removes any earlier "AddressSearch" dialog in the same transaction before showing a new one,
	 * so only one search dialog exists at a time; the back stack entry lets Back pop it.
	 */
	public void onSearch(View view) {
		addressSearchDialogFragment = new AddressSearchDialogFragment();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("AddressSearch");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		// Create and show the dialog.
		addressSearchDialogFragment.show(ft, "AddressSearch");
	}


	/**
	 * Works relative to the map's maximum, so with a maximum of 20 the camera zooms to 15.
	 */
	float getCurrentZoomLevel() {
		return globalGoogleMap.getMaxZoomLevel() - 5;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView has to come before every findViewById below, and mMapView.onCreate must
		// receive the saved state before initAMap calls getMap.
		super.onCreate(savedInstanceState);
		mContext = this;
		mUtils = new Utils();
		Logger.qaLog(Log.INFO, TAG, "-------------- qaLog onCreate --------------");
		setContentView(R.layout.activity_show_maps);

		switchLocation = findViewById(R.id.button_reset_location);

		switchLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Logger.releaseLog(Log.DEBUG, TAG, "Mock location disabled.");
				// Stores TRUE_LOCATION first, so the restore in onMockLocationDisabled runs with
				// the mock mode already switched off.
				mUtils.saveIntegerInSharedPreference(mContext, "location", Constants.TRUE_LOCATION);
				onMockLocationDisabled();

			}
		});

		// The pressed state works as an indicator: the button looks pressed whenever the stored
		// mode is anything other than TRUE_LOCATION, meaning a mock point is active.
		switchLocation.setPressed(!((mUtils.getIntegerFromSharedPreference(mContext, "location", Constants.TRUE_LOCATION) == Constants.TRUE_LOCATION)));


		Button exit = findViewById(R.id.button_exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ShowMapsActivity.this.finish();
			}
		});

		buttonSetLocation = findViewById(R.id.button_set_location);

		mMapView = findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);

		// checkForPermissions comes from the base class; init, which finishes setup, is a
		// base-class override.
		checkForPermissions();
	}

	@Override
	protected void init() {
		Logger.qaLog(Log.INFO, TAG, "-------------- qaLog init --------------");
		// 同意隐私协议
		AMapLocationClient.updatePrivacyAgree(getApplicationContext(), true);
		// 设置隐私协议的包含与展示状态
		AMapLocationClient.updatePrivacyShow(getApplicationContext(), true, true);
		initAMap();
		// The onResume that follows clears this flag, so only later ones reach the coordinate or
		// error branches.
		comingFromCreate = true;

		// On a first run the key is missing, so TRUE_LOCATION is written, but the local mockStatus
		// keeps FIRST_TIME for the call below.
		SharedPreferences mockGps = getSharedPreferences("FakeGps", MODE_PRIVATE);
		int mockStatus = mockGps.getInt("location", Constants.FIRST_TIME);
		if (mockStatus == Constants.FIRST_TIME) {
			SharedPreferences.Editor editor = mockGps.edit();
			editor.putInt("location", Constants.TRUE_LOCATION);
			editor.apply();
		}
		// locationManager must be set before checkNetworkStatus, which reads the last passive fix
		// from it.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// A location-mode value is passed as the status; unless it equals GOOGLE_MAPS_AVAILABLE
		// this shows the error layout, which stays until onMapLoaded or a fix calls again with
		// GOOGLE_MAPS_AVAILABLE.
		checkNetworkStatus(mockStatus);
		isPermissionChecked = true;
	}

	private MapView mMapView;

	/**
	 * The null check keeps repeated calls from fetching the map again or registering its listeners
	 * twice; zoomBy is relative to the current zoom.
	 */
	private void initAMap() {
		Logger.qaLog(Log.INFO, TAG, "-------------- qaLog initAMap --------------");
		if (globalGoogleMap == null) {
			globalGoogleMap = mMapView.getMap();
			UiSettings mUiSettings = globalGoogleMap.getUiSettings();
			mUiSettings.setRotateGesturesEnabled(false);// true旋转手势可以  false旋转手势不可以
			globalGoogleMap.moveCamera(CameraUpdateFactory.zoomBy(6f));
			setUpMap();
		}
	}
	/**
	 * Registers this activity as the load listener and as the LocationSource; the transparent
	 * stroke and fill hide the accuracy circle, so only the dot icon shows.
	 */
	private void setUpMap() {

		globalGoogleMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		// 设置定位监听
		globalGoogleMap.setLocationSource(this);
		// 设置默认定位按钮是否显示，非必需设置。
		globalGoogleMap.getUiSettings().setMyLocationButtonEnabled(true);

		MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
				fromResource(R.mipmap.gps_point));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.strokeWidth(0);
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置定位蓝点精度圆圈的填充颜色的方法。
		myLocationStyle.myLocationType(1);
		myLocationStyle.showMyLocation(true);


		globalGoogleMap.setMyLocationStyle(myLocationStyle);
	}
	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mLocationChangedListener = listener;
		if (locationClient == null) {
			try {
				Logger.qaLog(Log.INFO, TAG, "-------------- qaLog activate --------------");
				locationClient = new AMapLocationClient(this);
				locationOption = getDefaultOption();
				//设置定位监听
				locationClient.setLocationListener(locationListener);
				//设置定位参数
				locationClient.setLocationOption(locationOption);
				//启动定位
				locationClient.startLocation();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mLocationChangedListener = null;
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
		}
		locationClient = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Destroys the client only if deactivate has not already released it.
		if (locationClient != null) {
			locationClient.onDestroy();
		}
	}

	/**
	 * 默认的定位参数
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式
		mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效
		mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间
		mOption.setInterval(6000);//可选，设置定位间隔
		mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
		mOption.setOnceLocation(true);//可选，设置是否单次定位
		//可选，设置是否只使用一次最新定位缓存
		mOption.setOnceLocationLatest(true);
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选，设置网络请求的协议，可选HTTP或者HTTPS
		mOption.setSensorEnable(true);//可选是否需要设备方向
		mOption.setWifiScan(true); //可选，设置是否开启wifi扫描
		mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位
		mOption.setGeoLanguage(AMapLocationClientOption.GeoLanguage.DEFAULT);//可选，设置逆地理地址的语言
		return mOption;
	}

	/**
	 * 定位结果回调
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			Logger.qaLog(Log.INFO, TAG, "-------------- qaLog locationListener --------------");
			if (aMapLocation != null) {

				if (aMapLocation.getErrorCode() == 0) {
					Logger.qaLog(Log.INFO, TAG, "-------------- qaLog locationListener success--------------：" + aMapLocation.getLatitude() + " , " + aMapLocation.getLongitude());
					mLocationChangedListener.onLocationChanged(aMapLocation);
					LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
					if (myMarker != null) {
						globalGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, getCurrentZoomLevel()));
						myMarker.setPosition(latLng);
					} else
						setGoogleMap(globalGoogleMap, new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));

					// A successful fix means the map service is reachable, so the map layout is
					// shown even if onMapLoaded has not fired yet.
					status = Constants.GOOGLE_MAPS_AVAILABLE;
					checkNetworkStatus(status);
					SharedPreferences sharedPrefs = getSharedPreferences("FakeGps", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPrefs.edit();
					// A real fix switches the mode back to TRUE_LOCATION and overwrites the saved
					// pair, which then serves as the fallback in onMapLoaded and
					// checkNetworkStatus.
					editor.putInt("location", Constants.TRUE_LOCATION);
					// Store current Latitude and Longitude.
					editor.putFloat("latitude", (float) aMapLocation.getLatitude());
					editor.putFloat("longitude", (float) aMapLocation.getLongitude());
					editor.commit();
				} else {
					Logger.qaLog(Log.INFO, TAG, "-------------- qaLog locationListener failed --------------：" + aMapLocation.getErrorCode());
				}
			}
		}
	};

	/**
	 * Returns early when neither fine nor coarse location is granted; otherwise a background task
	 * restores a real position and the UI thread applies it.
	 */
	public void onMockLocationDisabled() {

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		locationManager.getLastKnownLocation("passive");
		new AsyncTask<Void, Void, LatLng>() {
			@Override
			protected LatLng doInBackground(Void... params) {
				Logger.qaLog(Logger.DEBUG, TAG, "Unmocked location is enabled.");
				if (mUtils == null) {
					mUtils = getUtils();
				}
				// Tries the cloud source first and the database second; if both fail the saved
				// pair, or its defaults, is used anyway.
				boolean locationFromCloud = mUtils.setLocationFromCloud(mContext);
				if (!locationFromCloud)
					locationFromCloud = mUtils.setLocationFromDatabase(mContext);
				if (!locationFromCloud)
					Logger.qaLog(Logger.DEBUG, TAG, "Unable to set unmocked system location.");

				double latitude = mUtils.getFloatFromSharedPreference(mContext, "latitude", 39.909138F);
				double longitude = mUtils.getFloatFromSharedPreference(mContext, "longitude", 116.39747F);
				return new LatLng(latitude, longitude);
			}

			// onPostExecute runs on the UI thread, which is why the blue dot, marker and camera
			// are updated here and not in doInBackground.
			protected void onPostExecute(LatLng point) {
				super.onPostExecute(point);
				changeLocation(point.latitude, point.longitude);
				myMarker.setPosition(point);
				globalGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, getCurrentZoomLevel()));
			}
		}.execute();
	}

	/**
	 * Starts another one-shot fix when a client exists; the result arrives in locationListener,
	 * which moves the marker there.
	 */
	public void onClick(View view) {

		if (locationClient != null) {
			Logger.qaLog(Log.INFO, TAG, "-------------- qaLog ReLocation --------------");
			locationClient.startLocation();
		}
	}

	/**
	 * EnterLocation's static LATITUDE and LONGITUDE are read on the next resume, but only while
	 * status is not GOOGLE_MAPS_AVAILABLE.
	 */
	public void onManual(View view) {
		startActivity(new Intent(this, EnterLocation.class));
	}

	/**
	 * Applies wherever the marker currently sits, for example after setMarker from the search
	 * dialog: both providers are mocked, mode MOCK_LOCATION and the pair are saved, the pair is
	 * sent through sendToBstCommand and the reset button is shown pressed.
	 */
	public void onSetLocation(View view) {

		LatLng markerPos = myMarker.getPosition();
		Utils.mockNetworkLocationProvider(mContext, markerPos.latitude, markerPos.longitude);
		Utils.mockGpsLocationProvider(mContext, markerPos.latitude, markerPos.longitude);
		SharedPreferences sharedPrefs = getSharedPreferences("FakeGps", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putInt("location", Constants.MOCK_LOCATION);
		// Store current Latitude and Longitude.
		editor.putFloat("latitude", (float) markerPos.latitude);
		editor.putFloat("longitude", (float) markerPos.longitude);
		editor.commit();
		// Write current Latitude and Longitude to the .android_data file.
		if (mUtils != null) {
			// String.valueOf on a double gives its shortest decimal form, so 39.5 becomes "39.5".
			mUtils.sendToBstCommand(mContext, String.valueOf(markerPos.latitude), String.valueOf(markerPos.longitude));
		} else {
			Logger.releaseLog(Log.INFO, TAG, "Unable to write location in .android_data file : utils has not been instantiated properly.");
		}
		if (switchLocation != null && !switchLocation.isPressed()) {
			switchLocation.setPressed(true);
		}
		changeLocation(markerPos);
		Toast.makeText(mContext, getString(R.string.toast_location_set), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onMapLoaded() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		Logger.qaLog(Log.INFO, TAG, "-------------- qaLog onMapLoaded --------------");
		status = Constants.GOOGLE_MAPS_AVAILABLE;
		checkNetworkStatus(status);
		//先做开关处理，再回显经纬度
		globalGoogleMap.setMyLocationEnabled(true);
		globalGoogleMap.getUiSettings().setZoomControlsEnabled(true);
		//控制地图方向是否跟随设备方向旋转
		globalGoogleMap.getUiSettings().setRotateGesturesEnabled(false);
		SharedPreferences sharedPrefs = getSharedPreferences("FakeGps", MODE_PRIVATE);
		int mockStatus = sharedPrefs.getInt("location", Constants.MOCK_LOCATION);
		// Any mode other than MOCK_LOCATION uses the last passive fix, then the saved pair, and
		// falls back to BEIJING when the lookup throws.
		if (mockStatus != Constants.MOCK_LOCATION) {
			LatLng point;
			try {
				Location lastKnownLocation = locationManager.getLastKnownLocation("passive");
				if (lastKnownLocation == null) {
					Logger.qaLog(Logger.DEBUG, TAG, "lastLocation is null.");
					point = new LatLng(sharedPrefs.getFloat("latitude", 39.909138F), sharedPrefs.getFloat("longitude", 116.39747F));
				} else {
					point = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
				}
			} catch (SecurityException se) {
				Logger.qaLog(Logger.DEBUG, TAG, "App does not have permmission to access location from network provider.", se);
				point = new LatLng(Constants.BEIJING.latitude, Constants.BEIJING.longitude);
			} catch (IllegalArgumentException iae) {
				Logger.qaLog(Logger.DEBUG, TAG, "Illegal argument exception while accessing location from network provider.");
				point = new LatLng(Constants.BEIJING.latitude, Constants.BEIJING.longitude);
			} catch (NullPointerException npe) {
				Logger.qaLog(Logger.DEBUG, TAG, "NullPointerException");
				point = new LatLng(Constants.BEIJING.latitude, Constants.BEIJING.longitude);
			}
			setGoogleMap(globalGoogleMap, point);
		} else if (sharedPrefs.getInt("location", Constants.TRUE_LOCATION) == Constants.TRUE_LOCATION) {
			// Takes the point from the database, mocks both providers with it and sends it through
			// sendToBstCommand before placing the marker.
			DataBaseHelper mydbh = new DataBaseHelper(mContext);
			try {
				db = mydbh.getReadableDatabase();
			} catch (SQLiteException e) {
				Logger.qaLog(Logger.DEBUG, TAG, "Problem in getting readable database.", e);
			}
			Utils.LatitudeLongitude locationFromDatabase = mydbh.getLocationFromDatabase(db, cloudCountryCode);
			Double latitude = locationFromDatabase.getLatitude();
			Double longitude = locationFromDatabase.getLongitude();
			mydbh.close();
			Logger.qaLog(Logger.DEBUG, TAG, "Using LatLang from database.");
			LatLng point = new LatLng(latitude, longitude);
			Utils.mockNetworkLocationProvider(mContext, latitude, longitude);
			Utils.mockGpsLocationProvider(mContext, latitude, longitude);
			// Write current Latitude and Longitude to the .android_data file.
			if (mUtils != null) {
				mUtils.sendToBstCommand(mContext, String.valueOf(latitude), String.valueOf(longitude));
			} else {
				Logger.releaseLog(Log.VERBOSE, TAG, "Unable to write location in .android_data file : utils has not been instantiated properly.");
			}

			setGoogleMap(globalGoogleMap, point);
		} else {
			// Used while a mock point is stored: it takes the last passive fix or the saved pair
			// and sends it through sendToBstCommand; this branch does not call the provider mock
			// methods itself.
			LatLng point;
			Double latitude = 0.0;
			Double longitude = 0.0;
			try {
				Location lastKnownLocation = locationManager.getLastKnownLocation("passive");
				if (lastKnownLocation == null) {
					Logger.qaLog(Logger.VERBOSE, TAG, "last location is null.");
					point = new LatLng(sharedPrefs.getFloat("latitude", 39.909138F), sharedPrefs.getFloat("longitude", 116.39747F));
					latitude = (double) sharedPrefs.getFloat("latitude", 39.909138F);
					longitude = (double) sharedPrefs.getFloat("longitude", 116.39747F);
				} else {
					point = new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
					latitude = lastKnownLocation.getLatitude();
					longitude = lastKnownLocation.getLongitude();
				}
			} catch (SecurityException se) {
				Logger.releaseLog(Log.INFO, TAG, "App does not have permmission to access location from network provider.", se);
				latitude = Constants.BEIJING.latitude;
				longitude = Constants.BEIJING.longitude;
				point = new LatLng(latitude, longitude);
			} catch (IllegalArgumentException iae) {
				Logger.releaseLog(Log.INFO, TAG, "Illegal argument exception while accessing location from network provider.");
				latitude = Constants.BEIJING.latitude;
				longitude = Constants.BEIJING.longitude;
				point = new LatLng(latitude, longitude);
			} catch (NullPointerException npe) {
				Logger.releaseLog(Log.INFO, TAG, "NullPointerException while getting mock location.Setting default location.");
				latitude = Constants.BEIJING.latitude;
				longitude = Constants.BEIJING.longitude;
				point = new LatLng(latitude, longitude);
			} finally {
				// The finally block rebuilds point from the latitude and longitude pair, so the
				// marker and the strings sent below always agree.
				point = new LatLng(latitude, longitude);
			}
			// Write current Latitude and Longitude to the .android_data file.
			if (mUtils != null) {
				mUtils.sendToBstCommand(mContext, String.valueOf(latitude), String.valueOf(longitude));
			} else {
				Logger.qaLog(Log.VERBOSE, TAG, "Unable to write location in .android_data file : utils has not been instantiated properly.");
			}

			setGoogleMap(globalGoogleMap, point);
		}
	}

	/**
	 * Each call adds another marker and points myMarker at it, pushes the point to the blue dot,
	 * and registers the marker, map-click and my-location listeners on the given map.
	 */
	public void setGoogleMap(AMap googleMap, LatLng point) {
		Logger.qaLog(Log.INFO, TAG, "-------------- qaLog setGoogleMap -------------- status ：" + status);
		Logger.qaLog(Log.INFO, TAG, "-------------- qaLog setGoogleMap --------------：" + point.latitude + " , " + point.longitude);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, getCurrentZoomLevel()));
		myMarker = googleMap.addMarker(new MarkerOptions().
				position(point));
		changeLocation(point);
		Toast.makeText(this, getString(R.string.toast_set_location), Toast.LENGTH_LONG).show();

		// A tap on the marker applies its position as the mock point; returning false leaves the
		// map's default marker-click handling in place.
		googleMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(com.amap.api.maps.model.Marker marker) {
				LatLng point = marker.getPosition();
				Utils.mockNetworkLocationProvider(mContext, point.latitude, point.longitude);
				Utils.mockGpsLocationProvider(mContext, point.latitude, point.longitude);
				globalGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
				SharedPreferences sharedPrefs = getSharedPreferences("FakeGps", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putInt("location", Constants.MOCK_LOCATION);
				// Store current Latitude and Longitude.
				editor.putFloat("latitude", (float) point.latitude);
				editor.putFloat("longitude", (float) point.longitude);
				editor.commit();
				// Write current Latitude and Longitude to the .android_data file.
				if (mUtils != null) {
					mUtils.sendToBstCommand(mContext, String.valueOf(point.latitude), String.valueOf(point.longitude));
				} else {
					Logger.qaLog(Log.VERBOSE, TAG, "Unable to write location in .android_data file : utils has not been instantiated properly.");
				}

				if (switchLocation != null && !switchLocation.isPressed()) {
					switchLocation.setPressed(true);
				}
				Toast.makeText(mContext, getString(R.string.toast_location_set), Toast.LENGTH_LONG).show();
				return false;
			}
		});
		// Unlike setMarker, a tap on the map moves the marker and applies the point at once:
		// providers mocked, mode MOCK_LOCATION and the pair saved, the pair sent, and the reset
		// button pressed.
		googleMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng latLng) {
				myMarker.setPosition(latLng);
				Utils.mockNetworkLocationProvider(mContext, latLng.latitude, latLng.longitude);
				Utils.mockGpsLocationProvider(mContext, latLng.latitude, latLng.longitude);
				changeLocation(latLng);
				SharedPreferences sharedPrefs = getSharedPreferences("FakeGps", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPrefs.edit();
				editor.putInt("location", Constants.MOCK_LOCATION);
				// Store current Latitude and Longitude.
				editor.putFloat("latitude", (float) latLng.latitude);
				editor.putFloat("longitude", (float) latLng.longitude);
				editor.commit();
				// Write current Latitude and Longitude to the .android_data file.
				if (mUtils != null) {
					mUtils.sendToBstCommand(mContext, String.valueOf(latLng.latitude), String.valueOf(latLng.longitude));
				} else {
					Logger.releaseLog(Log.VERBOSE, TAG, "Unable to write location in .android_data file : utils has not been instantiated properly.");
				}
				if (switchLocation != null && !switchLocation.isPressed()) {
					switchLocation.setPressed(true);
				}
				Toast.makeText(mContext, getString(R.string.toast_location_set), Toast.LENGTH_LONG).show();
			}
		});

		// Whenever the my-location dot changes, the camera returns to the marker at fixed zoom 11,
		// so the view follows the chosen point rather than the device fix.
		googleMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
			@Override
			public void onMyLocationChange(Location location) {
				googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myMarker.getPosition(), 11));
			}
		});
	}

	/**
	 * Pans to the point without changing the zoom after updating the blue dot.
	 */
	private void changeLocation(LatLng point) {
		changeLocation(point.latitude, point.longitude);
		globalGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
	}

	/**
	 * Builds a synthetic fix with the network provider name, 1 m accuracy, the ALTITUDE constant
	 * and the current wall-clock and elapsed-realtime times, then hands it to the map's location
	 * listener; activate must have set that listener first.
	 */
	private void changeLocation(double latitude, double longitude) {
		Location mCurrentLocation = new Location(LocationManager.NETWORK_PROVIDER);
		mCurrentLocation.setLatitude(latitude);
		mCurrentLocation.setLongitude(longitude);
		mCurrentLocation.setAltitude(Constants.ALTITUDE);
		mCurrentLocation.setAccuracy(1f);
		mCurrentLocation.setTime(System.currentTimeMillis());
		mCurrentLocation.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		mLocationChangedListener.onLocationChanged(mCurrentLocation);
	}

	/**
	 * Changes only the pressed look; it applies no location.
	 */
	public void enableSetLocationButton() {
		buttonSetLocation.setPressed(true);
	}

	/**
	 * Play services connection callbacks are left empty; every map and location call in this class
	 * goes through AMap.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	/**
	 * With GOOGLE_MAPS_AVAILABLE it shows the map and buttons and enables the reset button; with
	 * any other value it shows the error layout, disables reset, mocks and sends the best known
	 * coordinates, and sets a title for the three known error codes.
	 */
	private void checkNetworkStatus(int status) {
		if (status == Constants.GOOGLE_MAPS_AVAILABLE) {
			LinearLayout mapviewlayout = findViewById(R.id.mapLinearLayout);
			mapviewlayout.setVisibility(LinearLayout.VISIBLE);
			LinearLayout errorlayout = findViewById(R.id.errorLinearLayout);
			errorlayout.setVisibility(LinearLayout.INVISIBLE);
			LinearLayout buttonslayout = findViewById(R.id.linear_layout);
			buttonslayout.setVisibility(LinearLayout.VISIBLE);
			if (switchLocation != null) {
				switchLocation.setEnabled(true);
			}
		} else {
			LinearLayout errorlayout = findViewById(R.id.errorLinearLayout);
			errorlayout.setVisibility(LinearLayout.VISIBLE);
			LinearLayout mapviewlayout = findViewById(R.id.mapLinearLayout);
			mapviewlayout.setVisibility(LinearLayout.INVISIBLE);
			LinearLayout buttonslayout = findViewById(R.id.linear_layout);
			buttonslayout.setVisibility(LinearLayout.INVISIBLE);
			if (switchLocation != null) {
				switchLocation.setEnabled(false);
			}
			TextView title = findViewById(R.id.textView);
			TextView tvlang = findViewById(R.id.textlang);
			TextView tvlat = findViewById(R.id.textlat);
			Double latitude, longitude;
			try {
				// The NullPointerException catch covers a call made before init has set
				// locationManager.
				Location lastLocation = locationManager.getLastKnownLocation("passive");
				if (lastLocation != null) {
					latitude = lastLocation.getLatitude();
					longitude = lastLocation.getLongitude();
				} else {
					SharedPreferences sharedPrefs = getSharedPreferences("FakeGps", MODE_PRIVATE);
					latitude = (double) sharedPrefs.getFloat("latitude", 39.909138F);
					longitude = (double) sharedPrefs.getFloat("longitude", 116.39747F);
				}
			} catch (SecurityException se) {
				Logger.releaseLog(Log.INFO, TAG, "SecurityException while getting location.", se);
				latitude = Constants.BEIJING.latitude;
				longitude = Constants.BEIJING.longitude;
			} catch (NullPointerException npe) {
				Logger.qaLog(Log.INFO, TAG, "NullPointerException while accessing location.");
				latitude = Constants.BEIJING.latitude;
				longitude = Constants.BEIJING.longitude;
			}
			tvlat.setText(this.getString(R.string.latitude) + latitude);
			tvlang.setText(this.getString(R.string.longitude) + longitude);
			Utils.mockGpsLocationProvider(mContext, latitude, longitude);
			Utils.mockNetworkLocationProvider(mContext, latitude, longitude);
			if (mUtils != null) {
				mUtils.sendToBstCommand(mContext, String.valueOf(latitude), String.valueOf(longitude));
			} else {
				Logger.qaLog(Log.VERBOSE, TAG, "Unable to write location in .android_data file : utils has not been instantiated properly.");
			}
			// A status outside these three, such as a location-mode value passed from init, leaves
			// the title text unchanged.
			if (status == Constants.NETWORK_NOT_AVAILABLE) {
				title.setText(this.getString(R.string.error_no_network));
			} else if (status == Constants.GOOGLE_PLAY_SERVICES_NOT_INSTALLED) {
				title.setText(this.getString(R.string.error_google_play_services_not_installed));
			} else if (status == Constants.GOOGLE_MAPS_UNREACHABLE) {
				title.setText(this.getString(R.string.error_google_map_not_reachable));
			}
		}
	}

	/**
	 * Expects "latitude,longitude"; for "12.5,45.25" it saves 12.5f and 45.25f, and surrounding
	 * spaces are ignored by Float.valueOf. Fewer than two fields or a non-number throws. The mode
	 * and the marker are left unchanged.
	 */
	public void parseString(String temp) {
		String[] tempLatLng = temp.split(",");
		float tLatitude = Float.valueOf(tempLatLng[0]);
		float tLongitude = Float.valueOf(tempLatLng[1]);
		Logger.qaLog(Logger.DEBUG, TAG, "Location from windows:");
		Logger.qaLog(Logger.DEBUG, TAG, "Latitude: " + tLatitude + " , Longitude: " + tLongitude);
		SharedPreferences sharedPrefs = getSharedPreferences("FakeGps", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putFloat("latitude", tLatitude);
		editor.putFloat("longitude", tLongitude);
		editor.commit();
	}

	/**
	 * Creates the helper lazily, so the background task in onMockLocationDisabled still has one if
	 * mUtils was null.
	 */
	Utils getUtils() {
		if (mUtils == null) {
			mUtils = new Utils();
		}
		return mUtils;
	}
}
