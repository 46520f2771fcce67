// Stand-in for AMap's navigation info model of newer navi SDKs (not in the served navi-3dmap jar).
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
