/* Stand-in for AMap's UiSettings (see MapView): the stand-in map has no buttons of its own and does not rotate. */
package com.amap.api.maps;

public class UiSettings {

    /**
     * Ignored in this stub, as are all setters here; AMap's change the map.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
