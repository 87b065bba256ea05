/* Stand-in for AMap's MyLocationStyle (see com.amap.api.maps.MapView): the stand-in map draws its own my-location point. */
package com.amap.api.maps.model;

public final class MyLocationStyle {

    /**
     * Every setter in this stub ignores its argument; AMap's set the my-location style.
     */
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle strokeWidth(float width) {
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }
}
