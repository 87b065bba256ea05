/* Stand-in for AMap's CameraUpdate (see MapView). */
package com.amap.api.maps;

import standin.CameraMove;

public final class CameraUpdate extends CameraMove {

    CameraUpdate(Double latitude, Double longitude, Float zoom, float zoomBy) {
        super(latitude, longitude, zoom, zoomBy);
    }
}
