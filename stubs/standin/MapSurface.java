/*
 * Stand-in, not the map makers' code: the view that the Google and AMap map stand-ins draw on, as
 * no real map renderer runs here. It keeps the camera (target and zoom) and the markers' points,
 * turns a tap into a point (the camera target at the centre, offset by the tap's distance from the
 * centre in Web-Mercator pixels at the current zoom), and tells its map of taps and of its first
 * layout.
 */
package standin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapSurface extends View {

    public interface Listener {
        /** markerIndex is the index in markers of the marker within reach of the tap, or -1. */
        void onTap(double latitude, double longitude, int markerIndex);

        void onLaidOut();
    }

    private static final double TILE_SIZE = 256;
    private static final float MIN_ZOOM = 3;
    private static final float REACH = 32;

    /** Each marker's {latitude, longitude}, in the order they were added. */
    public final List<double[]> markers = new ArrayList<>();
    /** {latitude, longitude} of the my-location point, or null while there is none. */
    public double[] myLocation;

    private final float maxZoom;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double latitude;
    private double longitude;
    private float zoom = 10;
    private Listener listener;
    private boolean laidOut;

    public MapSurface(Context context, AttributeSet attrs, float maxZoom) {
        super(context, attrs);
        this.maxZoom = maxZoom;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Moves the target when latitude is not null, then zooms to zoomTo, or by zoomBy. */
    public void moveCamera(Double latitude, Double longitude, Float zoomTo, float zoomBy) {
        if (latitude != null) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
        zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, zoomTo != null ? zoomTo : zoom + zoomBy));
        invalidate();
    }

    public double getCameraLatitude() {
        return latitude;
    }

    public double getCameraLongitude() {
        return longitude;
    }

    public float getZoom() {
        return zoom;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    private double worldSize() {
        return TILE_SIZE * Math.pow(2, zoom);
    }

    private double worldX(double longitude) {
        return (longitude + 180) / 360 * worldSize();
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
    }

    private float viewX(double longitude) {
        return (float) (worldX(longitude) - worldX(this.longitude) + getWidth() / 2.0);
    }

    private float viewY(double latitude) {
        return (float) (worldY(latitude) - worldY(this.latitude) + getHeight() / 2.0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every gesture ends here as a tap where the finger lifts: drags and pinches neither pan
        // nor zoom, unlike Google's and AMap's maps.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            double x = worldX(longitude) + event.getX() - getWidth() / 2.0;
            double y = worldY(latitude) + event.getY() - getHeight() / 2.0;
            double tapLatitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize()))));
            listener.onTap(tapLatitude, x / worldSize() * 360 - 180, markerAt(event.getX(), event.getY()));
        }
        return true;
    }

    /** The marker drawn last wins where several are within reach. */
    private int markerAt(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            double[] point = markers.get(i);
            if (Math.hypot(viewX(point[1]) - x, viewY(point[0]) - y) <= REACH) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!laidOut) {
            laidOut = true;
            if (listener != null) {
                listener.onLaidOut();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a plain background and dots are drawn, with no map tiles, unlike the real maps.
        canvas.drawColor(Color.rgb(222, 236, 214));
        paint.setColor(Color.rgb(40, 110, 230));
        if (myLocation != null) {
            canvas.drawCircle(viewX(myLocation[1]), viewY(myLocation[0]), 10, paint);
        }
        paint.setColor(Color.rgb(220, 30, 30));
        for (double[] point : markers) {
            canvas.drawCircle(viewX(point[1]), viewY(point[0]), 16, paint);
        }
    }
}
