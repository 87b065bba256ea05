/*
 * Stand-in for AMap's 3D MapView, whose renderer is native code only and never loads here: a
 * MapSurface (at most zoom 20) whose AMap reports loaded once the view is laid out.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import standin.MapSurface;

public class MapView extends MapSurface {

    private AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs, 20);
    }

    /**
     * Empty in this stub; AMap's MapView must get onCreate before its map works.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onDestroy() {
        if (map != null) {
            map.setMyLocationEnabled(false);
        }
    }
}
