/* Stand-in for Google's CameraUpdate (see SupportMapFragment). */
package com.google.android.gms.maps;

import standin.CameraMove;

public final class CameraUpdate extends CameraMove {

    CameraUpdate(Double latitude, Double longitude, Float zoom) {
        super(latitude, longitude, zoom, 0);
    }
}
