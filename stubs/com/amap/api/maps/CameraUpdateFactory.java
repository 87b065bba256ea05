/* Stand-in for AMap's CameraUpdateFactory (see MapView). */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, null, null, amount);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng.latitude, latLng.longitude, null, 0);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng.latitude, latLng.longitude, zoom, 0);
    }
}
