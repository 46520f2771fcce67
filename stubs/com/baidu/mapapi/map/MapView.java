// Stand-in for the Baidu map SDK's map view (Baidu's SDK is not served; its renderer is not
// rebuilt): a plain view in the map's day or night ground colour, holding the map controller.
// Nothing draws, so its lifecycle calls have nothing to start or stop.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap() {
        @Override
        public void setMapType(int mapType) {
            super.setMapType(mapType);
            setBackgroundColor(mapType == MAP_TYPE_NIGHT ? Color.rgb(0x1f, 0x25, 0x33) : Color.rgb(0xf2, 0xef, 0xe9));
        }
    };

    public MapView(Context context) {
        super(context);
        map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The scale bar is drawn by the renderer: nothing to show here. */
    public void showScaleControl(boolean show) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
