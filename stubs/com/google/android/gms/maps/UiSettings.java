/* Stand-in for Google's UiSettings (see SupportMapFragment): the stand-in map has no zoom controls and does not rotate. */
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * Ignored in this stub, unlike Google's.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }
}
