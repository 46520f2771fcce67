// Part of the stand-in for the navi SDK's native route engine (see com.amap.api.navi.AMapNavi in stubs/): builds
// the served AMapNaviPath of a route through the given points (its setters are the package's own).
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

public final class StandInPaths {
    private StandInPaths() {
    }

    /** A path along the points, its length in metres and its time at the given speed (metres a second). */
    public static AMapNaviPath build(List<NaviLatLng> points, double metresPerSecond, String label) {
        AMapNaviPath path = new AMapNaviPath();
        path.setStartPoint(points.get(0));
        path.setEndPoint(points.get(points.size() - 1));
        path.setWayPoint(new ArrayList<>(points.subList(1, points.size() - 1)));
        path.setList(new ArrayList<>(points));
        int length = (int) Math.round(length(points, 0, points.size() - 1));
        path.setAllLength(length);
        path.setAllTime((int) Math.round(length / metresPerSecond));
        path.setStepsCount(points.size() - 1);
        path.setSteps(new ArrayList<>());
        path.setTrafficStatus(new ArrayList<>());
        path.setLabels(label);
        NaviLatLng start = points.get(0);
        NaviLatLng end = points.get(points.size() - 1);
        path.setCenter(new NaviLatLng((start.getLatitude() + end.getLatitude()) / 2,
                (start.getLongitude() + end.getLongitude()) / 2));
        return path;
    }

    /** Metres along the points from index from to index to. */
    public static double length(List<NaviLatLng> points, int from, int to) {
        double metres = 0;
        for (int i = from; i < to; i++) {
            metres += distance(points.get(i), points.get(i + 1));
        }
        return metres;
    }

    /** Metres along the earth's surface between two points. */
    public static double distance(NaviLatLng a, NaviLatLng b) {
        double p1 = Math.toRadians(a.getLatitude());
        double p2 = Math.toRadians(b.getLatitude());
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2) + Math.cos(p1) * Math.cos(p2)
                * Math.pow(Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Degrees clockwise from north, from a to b. */
    public static float bearing(NaviLatLng a, NaviLatLng b) {
        double p1 = Math.toRadians(a.getLatitude());
        double p2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (float) ((Math.toDegrees(Math.atan2(y, x)) + 360) % 360);
    }
}
