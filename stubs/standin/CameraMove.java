/*
 * Stand-in, not the map makers' code: a camera move of the map stand-ins, applied to a MapSurface.
 */
package standin;

public class CameraMove {

    private final Double latitude;
    private final Double longitude;
    private final Float zoom;
    private final float zoomBy;

    protected CameraMove(Double latitude, Double longitude, Float zoom, float zoomBy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    public void applyTo(MapSurface surface) {
        surface.moveCamera(latitude, longitude, zoom, zoomBy);
    }
}
