/* Stand-in for AMap's BitmapDescriptor (see com.amap.api.maps.MapView): the stand-in map draws no icons. */
package com.amap.api.maps.model;

public final class BitmapDescriptor {
}
