/*
 * Stand-in for Google's GoogleMap (see SupportMapFragment): keeps its markers and camera on a
 * MapSurface; a tap within reach of a marker goes to the marker-click listener, any other to the
 * map-click listener.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import standin.MapSurface;
import standin.MarkerMap;

public class GoogleMap extends MarkerMap<Marker> {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final View myLocationButton;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    GoogleMap(MapSurface surface, View myLocationButton) {
        super(surface);
        this.myLocationButton = myLocationButton;
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener's result is ignored here; in Google's map, false lets the camera
                // move to the user's location.
                if (myLocationButtonClickListener != null) {
                    myLocationButtonClickListener.onMyLocationButtonClick();
                }
            }
        });
    }

    /**
     * This stub only shows or hides the button; Google's needs location permission, throwing
     * SecurityException without it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(surface);
    }

    /**
     * Jumps at once in this stub, as moveCamera does; Google's animates.
     */
    public void animateCamera(CameraUpdate update) {
        update.applyTo(surface);
    }

    public Marker addMarker(MarkerOptions options) {
        return addMarker(options.getPosition().latitude, options.getPosition().longitude, Marker::new);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    @Override
    protected void onMarkerTap(Marker marker) {
        // Unless the listener takes the click, the camera centres on the marker.
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    @Override
    protected void onMapTap(double latitude, double longitude) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(new LatLng(latitude, longitude));
        }
    }
}
