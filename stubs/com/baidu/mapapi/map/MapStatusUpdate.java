// Stand-in for the Baidu map SDK's camera change (Baidu's SDK is not served): turns the map's
// current status into the next one.
package com.baidu.mapapi.map;

import java.util.function.UnaryOperator;

public final class MapStatusUpdate {
    final UnaryOperator<MapStatus.Builder> change;

    MapStatusUpdate(UnaryOperator<MapStatus.Builder> change) {
        this.change = change;
    }
}
