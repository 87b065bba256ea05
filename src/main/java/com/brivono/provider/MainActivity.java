/*
 * Shows an AMap 2D map with one draggable marker and sets the device location from the point the
 * user picks. On creation, both mock providers and sendToBstCommand get a fixed starting point.
 * Each map tap moves the marker and stores the tapped point in ll without changing the mocked
 * location. The button copies ll into finalLL and sends it the same three ways. The map view's
 * lifecycle is driven by forwarding the activity's onResume, onPause and onDestroy to it.
 */
package com.brivono.provider;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;

public class MainActivity extends Activity {
	
	private MapView mapView;

	Button setButton;
	
	private Thread thread;
	private Boolean RUN = true;
	private AMap aMap;
	LatLng ll,finalLL;
	Utils utls;
	String mMockProviderName = android.location.LocationManager.GPS_PROVIDER;  
	Location myLoc;
	LocationManager locationManager;
	Context myContext ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViewById can find the map and the button.
		setContentView(R.layout.activity_main);
		
        mapView = findViewById(R.id.map);  
        // MapView needs the saved state forwarded here before getMap is called.
        mapView.onCreate(savedInstanceState); 
        
        aMap = mapView.getMap();
                
        setButton = findViewById(R.id.setButton);
        
        myLoc = new Location(mMockProviderName);
        inilocation();
        
        utls = new Utils();
        
        myContext = this;
        
        // Both fields start at the same point, so pressing the button before any tap resends the
        // starting point.
        finalLL = ll = new LatLng(39.963175, 116.400244);
        
        // Both mock providers and the command are sent here with the starting point, and again
        // with each point that the button confirms.
        utls.mockNetworkLocationProvider(this, finalLL.latitude, finalLL.longitude);
        utls.mockGpsLocationProvider(this,finalLL.latitude, finalLL.longitude);
        utls.sendToBstCommand(myContext,String.valueOf(finalLL.latitude),String.valueOf(finalLL.longitude));
        
        
        // Final so that the map click listener below can reuse this same options object and only
        // change its position.
        final MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(ll);
        markerOptions.title("myMark");
        markerOptions.snippet("mySnippet");
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
        markerOptions.draggable(true);
        Marker aMarker = aMap.addMarker(markerOptions);
        aMarker.showInfoWindow();
        
        setButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ll!=null)
				{
					// Only here does a tapped point become the mocked location; a tap alone just
					// moves the marker.
					finalLL = ll;
					utls.mockNetworkLocationProvider(myContext, finalLL.latitude, finalLL.longitude);
					utls.mockGpsLocationProvider(myContext, finalLL.latitude, finalLL.longitude);
					utls.sendToBstCommand(myContext, String.valueOf(finalLL.latitude), String.valueOf(finalLL.longitude));
					Toast.makeText(getApplicationContext(),"确认", Toast.LENGTH_LONG).show();
					
				}else{
					Toast.makeText(getApplicationContext(),"定位失败", Toast.LENGTH_LONG).show();
				}
			}
		});
        
		aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latlng) {

				Toast.makeText(getApplicationContext(),
						"lat:"+latlng.latitude+" lng: "+latlng.longitude,
						Toast.LENGTH_LONG).show();
				// Clearing the map first keeps at most one marker on it.
				aMap.clear();
				
				markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka));
				markerOptions.draggable(true);
				markerOptions.position(latlng);
				Marker aMarker = aMap.addMarker(markerOptions);
				aMarker.showInfoWindow();
				// Stored for the button and not sent yet, so the user can tap several times before
				// confirming.
				ll = latlng;
			}
		});
		
	}

	@Override  
    protected void onDestroy() {  
        super.onDestroy();  
        mapView.onDestroy();  
        }  
    @Override  
    protected void onResume() {  
        super.onResume();  
        mapView.onResume();  
        }  
    @Override  
    protected void onPause() {  
        super.onPause();  
        mapView.onPause();  
        }  
    
    private void inilocation() {          
        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);  
      } 
	
}
