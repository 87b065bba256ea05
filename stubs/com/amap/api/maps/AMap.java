/*
 * Stand-in for AMap's 3D map (see MapView): keeps its markers and camera on a MapSurface; a tap
 * within reach of a marker goes to the marker-click listener, any other to the map-click
 * listener. setMyLocationEnabled(true) activates the LocationSource with a listener that moves
 * the my-location point and calls the OnMyLocationChangeListener.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import standin.MarkerMap;

public class AMap extends MarkerMap<Marker> {

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final UiSettings uiSettings = new UiSettings();
    private boolean loaded;
    private boolean myLocationEnabled;
    private LocationSource locationSource;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    AMap(MapView mapView) {
        super(mapView);
        loaded = mapView.isLaidOut();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(surface);
    }

    /**
     * AMap's animateCamera moves the camera gradually, but this stub applies the update at once,
     * exactly as moveCamera does.
     */
    public void animateCamera(CameraUpdate update) {
        update.applyTo(surface);
    }

    public Marker addMarker(MarkerOptions options) {
        return addMarker(options.getPosition().latitude, options.getPosition().longitude, Marker::new);
    }

    /** Set after the map has loaded, the listener hears of it at once. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
        if (loaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    public void setLocationSource(LocationSource locationSource) {
        this.locationSource = locationSource;
    }

    /** The stand-in draws its own my-location point whatever the style. */
    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled && !myLocationEnabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    surface.myLocation = new double[]{location.getLatitude(), location.getLongitude()};
                    surface.invalidate();
                    if (myLocationChangeListener != null) {
                        myLocationChangeListener.onMyLocationChange(location);
                    }
                }
            });
        } else if (locationSource != null && !enabled && myLocationEnabled) {
            locationSource.deactivate();
        }
        myLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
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

    @Override
    public void onLaidOut() {
        loaded = true;
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }
}
