// Stand-in for AMap's path situation model of newer navi SDKs (not in the served navi-3dmap jar).
package com.amap.api.navi.model;

public class AMapNaviPathSituationInfo {
}
