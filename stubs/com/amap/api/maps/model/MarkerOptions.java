/* Stand-in for AMap's MarkerOptions (see com.amap.api.maps.MapView). */
package com.amap.api.maps.model;

/**
 * Keeps only a position, unlike AMap's, which also takes a title and an icon.
 */
public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
