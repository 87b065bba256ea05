/*
 * A service that can be both started and bound, holding one target point in finalLC and pushing it
 * to the network and GPS mock providers. onCreate restores the point from the SPLA and SPLO string
 * preferences, or falls back to Constants.BEIJING. onStart then mocks both providers and calls
 * sendToBstCommand. Clients bound through the AIDL stub can call setLocation, which replaces the
 * point, saves it for the next onCreate, and mocks both providers again.
 */
package com.brivono.provider;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;

public class MyService extends Service{
	
	private boolean RUN = false;
	private Thread thread;
	public final static String SPLA = "SPLA";
	public final static String SPLO = "SPLO";

	private LocationManager locationManager;
	private LatLng finalLC;
	Utils utils;
	
	 /**
	  * Reads finalLC, so it must not handle a message before onCreate has set it.
	  */
	 Handler myhandler = new Handler(){
		public void handleMessage(Message msg) {		
	         Toast.makeText(getApplicationContext(), "On service"+String.valueOf(finalLC.latitude) +"  "+ String.valueOf(finalLC.longitude), Toast.LENGTH_SHORT).show();
	    }
	};


	@Override
	public void onCreate() {

		super.onCreate();
		
		utils = new Utils();
		
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
		
		Toast.makeText(getApplicationContext(), "Service Created", Toast.LENGTH_SHORT).show();
		
		String sla = AMapUtil.getSPStringString(getApplicationContext(), SPLA);
		String slo = AMapUtil.getSPStringString(getApplicationContext(), SPLO);
		// Both values must be present, otherwise the default is used; parseDouble throws if a
		// stored string is not a number.
		if(sla != null && slo != null)
		{
			finalLC = new LatLng(Double.parseDouble(sla),Double.parseDouble(slo));
		}else{
			finalLC = Constants.BEIJING;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// Depends on finalLC from onCreate, which the platform always calls before onStart.
		AMapUtil.mockNetworkLocationProvider(locationManager, finalLC.latitude, finalLC.longitude);
        AMapUtil.mockGpsLocationProvider(locationManager, finalLC.latitude, finalLC.longitude);
        utils.sendToBstCommand(getApplicationContext(), String.valueOf(finalLC.latitude),String.valueOf(finalLC.longitude));
        
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		RUN = false;
		Toast.makeText(getApplicationContext(), "Service Destory", Toast.LENGTH_SHORT).show();
	}
    MyAIDLService.Stub mBinder = new MyAIDLService.Stub(){

		@Override
		public void setLocation(double la, double lo) throws RemoteException {
			// Runs on a binder thread, so finalLC is written from outside the main thread. Unlike
			// onStart, this path does not call sendToBstCommand.
			finalLC = new LatLng(la,lo);
			
			AMapUtil.setSPStringString(getApplicationContext(), SPLA, String.valueOf(la));
            AMapUtil.setSPStringString(getApplicationContext(), SPLO, String.valueOf(lo));
            AMapUtil.mockNetworkLocationProvider(locationManager, finalLC.latitude, finalLC.longitude);
            AMapUtil.mockGpsLocationProvider(locationManager, finalLC.latitude, finalLC.longitude);
		}
    	
    };
}
