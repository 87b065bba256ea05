/* Stand-in for AMap's Marker (see com.amap.api.maps.MapView): its point is the one its MapSurface draws. */
package com.amap.api.maps.model;

import standin.MapSurface;

public final class Marker {

    private final MapSurface surface;
    private final double[] point;

    public Marker(MapSurface surface, double[] point) {
        this.surface = surface;
        this.point = point;
    }

    public LatLng getPosition() {
        return new LatLng(point[0], point[1]);
    }

    public void setPosition(LatLng latLng) {
        point[0] = latLng.latitude;
        point[1] = latLng.longitude;
        surface.invalidate();
    }
}
