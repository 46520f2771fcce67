package net.fennora.sytaren.navi.layer;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import java.util.Arrays;
import java.util.List;

import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.inter.IVoiceController;
import net.fennora.sytaren.utils.TranslucentStatusUtil;

/**
 * A driver that works on the host's map (markers, camera, zoom) and answers the voice words of its
 * page while it is on top.
 */
public abstract class MirrorBaseDriver extends MirrorMapDriver implements IVoiceController {

    @Nullable
    public MirrorMapView getMapView() {
        MirrorMapDriverHost h = getHost();
        return h == null ? null : h.getMapView();
    }

    /** The map, or null while the map view has none (no renderer). */
    @Nullable
    public AMap getAMap() {
        MirrorMapView mapView = getMapView();
        return mapView == null ? null : mapView.getAMap();
    }

    public boolean isMapLoaded() {
        MirrorMapView mapView = getMapView();
        return mapView != null && mapView.isMapLoaded();
    }

    public void moveToPoint(LatLng latLng, int zoom) {
        AMap aMap = getAMap();
        if (aMap != null && latLng != null) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
        }
    }

    /** Keeps a title view below the status bar when the page fills the phone's screen. */
    public void applyStatusBarMargin(@Nullable View view) {
        if (view != null && getContext() instanceof Activity) {
            TranslucentStatusUtil.applyStatusBarMargin(view, 0);
        }
    }

    /**
     * Keeps the page's card (cardId) at the width the car's screen gives cards: at most 2/5 of the
     * container across, so the map stays seen beside it.
     */
    public void changeCardConstrainRadio(@NonNull View root, int cardId) {
        View card = root.findViewById(cardId);
        int width = getContainerSize().width();
        if (card != null && width > 0 && card.getLayoutParams() != null
                && card.getLayoutParams().width > width * 2 / 5) {
            card.getLayoutParams().width = width * 2 / 5;
        }
    }

    /** The voice words every map driver answers: zoom in, zoom out. */
    public static final List<String> ZOOM_WORDS = Arrays.asList("放大地图", "缩小地图");

    @Override
    public List<String> getMvwWords() {
        return ZOOM_WORDS;
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        if (ZOOM_WORDS.get(0).equals(text)) {
            onSpeechZoomIn();
            return true;
        } else if (ZOOM_WORDS.get(1).equals(text)) {
            onSpeechZoomOut();
            return true;
        }
        return false;
    }

    /** The zoom level changed; isWhite asks for the light icons. */
    public void changeMapZoomImageView(int zoom, boolean isWhite) {
    }

    public void onZoomInEnabled(boolean isEnable) {
    }

    public void onZoomOutEnabled(boolean isEnable) {
    }

    /** The voice asked to zoom the map in. */
    public void onSpeechZoomIn() {
        MirrorMapView mapView = getMapView();
        if (mapView != null) {
            mapView.zoomIn();
        }
    }

    public void onSpeechZoomOut() {
        MirrorMapView mapView = getMapView();
        if (mapView != null) {
            mapView.zoomOut();
        }
    }
}
