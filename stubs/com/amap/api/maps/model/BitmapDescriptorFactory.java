/* Stand-in for AMap's BitmapDescriptorFactory (see com.amap.api.maps.MapView). */
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {

    /**
     * Ignores resourceId, unlike AMap's, which loads that image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
