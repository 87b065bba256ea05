/* Stand-in for Google's CameraUpdateFactory (see SupportMapFragment). */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng.latitude, latLng.longitude, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng.latitude, latLng.longitude, zoom);
    }
}
