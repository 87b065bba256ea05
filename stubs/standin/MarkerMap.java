/*
 * Stand-in, not the map makers' code: what the Google and AMap map stand-ins share, their markers
 * on a MapSurface and the taps on them.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

public abstract class MarkerMap<M> implements MapSurface.Listener {

    protected final MapSurface surface;
    private final List<M> markers = new ArrayList<>();

    protected MarkerMap(MapSurface surface) {
        this.surface = surface;
        surface.setListener(this);
    }

    public float getMaxZoomLevel() {
        return surface.getMaxZoom();
    }

    /** newMarker wraps the {latitude, longitude} that the surface draws. */
    protected M addMarker(double latitude, double longitude, BiFunction<MapSurface, double[], M> newMarker) {
        double[] point = {latitude, longitude};
        surface.markers.add(point);
        surface.invalidate();
        M marker = newMarker.apply(surface, point);
        markers.add(marker);
        return marker;
    }

    @Override
    public void onTap(double latitude, double longitude, int markerIndex) {
        if (markerIndex >= 0) {
            onMarkerTap(markers.get(markerIndex));
        } else {
            onMapTap(latitude, longitude);
        }
    }

    protected abstract void onMarkerTap(M marker);

    protected abstract void onMapTap(double latitude, double longitude);

    @Override
    public void onLaidOut() {
    }
}
