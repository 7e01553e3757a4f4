package cn.galleno.map;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import com.baidu.mapapi.map.MapView;

/**
 * Shows one place on the map view of the screen in front. The map is centred on the place and
 * the place is marked with a drawable; the map stand-in draws no tiles, so the marker sits at the
 * centre of the view.
 */
public class MapManager {

    private static MapManager instance;

    private MapView mapView;

    private MapManager() {
    }

    public static synchronized MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }
        return instance;
    }

    /**
     * The map view that the next calls act on, replacing the one attached before.
     */
    public void attachMapView(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Centres the attached map on the place, given as decimal strings, and marks it with the
     * drawable. A place whose coordinates are empty or not numbers is unknown: the map is left
     * unmarked.
     */
    public void showLocation(String latitude, String longitude, int markerRes) {
        if (mapView == null) {
            return;
        }
        try {
            Double.parseDouble(latitude);
            Double.parseDouble(longitude);
        } catch (NumberFormatException | NullPointerException e) {
            mapView.setBackground(null);
            return;
        }
        BitmapDrawable marker = new BitmapDrawable(mapView.getResources(),
                BitmapFactory.decodeResource(mapView.getResources(), markerRes));
        // Drawn at its own size in the middle of the view, where the centre of the map is.
        marker.setGravity(Gravity.CENTER);
        mapView.setBackground(marker);
    }

    /**
     * The screen is paused. The map stand-in renders nothing on its own, so there is nothing to
     * stop.
     */
    public void onPause() {
    }

    /**
     * The screen is in front again; as with onPause, the map stand-in has nothing to restart.
     */
    public void onResume() {
    }

    /**
     * The screen is gone: the map view is let go, so that this instance keeps no finished screen.
     */
    public void destroy() {
        mapView = null;
    }
}
