package net.sytaren.baidumap.view;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

import net.fennora.sytaren.utils.L;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;

/**
 * The Baidu navigation page on the car's screen (car 4, moto 2, split 16): the guidance map, with
 * the car drawn at a chosen point of the screen so it clears the car's own bars.
 */
public class SytarenMirrorLayout extends SytarenNaviLayout {
    private float targetX = 0.5f;
    private float targetY = 0.5f;

    public SytarenMirrorLayout(@NonNull Context context, int mapType) {
        super(context);
        L.d("SytarenMirrorLayout", "map type " + mapType);
        setNaviConfig(context, EngineBaiduBridge.getImpl().isMirrorLand(), true);
    }

    public void zoomIn() {
        zoomInMap();
    }

    public void zoomOut() {
        zoomOutMap();
    }

    /** The car screen is split: the panel goes beside the map when the split is landscape. */
    public void setSplitMirror(boolean isLand) {
        setNaviConfig(getContext(), isLand, isRealNavi());
        setTargetScreen(targetX, targetY);
    }

    /** Draws the car at (x, y), as fractions of the page's width and height. */
    public void setTargetScreen(float x, float y) {
        targetX = x;
        targetY = y;
        ViewUtils.ensureViewLayoutComplete(this, () -> getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder(getMap().getMapStatus())
                        .targetScreen(new Point((int) (getWidth() * targetX), (int) (getHeight() * targetY))).build())));
    }

    /** Shows the whole route; isNotice: the driver hears it too. */
    @Override
    public void fullView(boolean isNotice) {
        super.fullView(true);
        if (isNotice) {
            EngineBaiduBridge.getImpl().onPlayTTSText("已为您显示全程", 0, "");
        }
    }
}
