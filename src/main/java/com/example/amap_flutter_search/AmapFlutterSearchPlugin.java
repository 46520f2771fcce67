/*
 * Routes method calls from Dart on a named channel to handlers that either set AMap service
 * options (API key, privacy flags) or run POI searches. Both search handlers build a keyword
 * query, optionally limited to a city, for the first page of up to 200 results. Each one creates a
 * new PoiSearchV2 in the shared field, registers a listener and starts the search asynchronously.
 * The listener turns every returned POI into a map of plain values and answers through that call's
 * own Result. The application context captured in onAttachedToEngine is passed to the privacy
 * updates and to every search, so attachment must happen before any call arrives.
 */
package com.example.amap_flutter_search;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridges the "amap_flutter_search" channel to AMap POI search. All calls share one search object;
 * each search answers through its own call's result.
 */
public class AmapFlutterSearchPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    /**
     * Created and given this handler on attach; on detach its handler is cleared.
     */
    public MethodChannel channel;
    /**
     * Stays null until onAttachedToEngine runs, and AMap receives it for privacy updates and when
     * each search object is built.
     */
    public Context mContext = null;
    public GeocodeSearch geocoderSearch;
    /**
     * Overwritten by every search call, so it holds only the latest search. Each listener captures
     * its own call's result, so an earlier search still answers its own caller.
     */
    public PoiSearchV2 poiSearchV2;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        mContext = flutterPluginBinding.getApplicationContext();
        // Messages that Dart sends under this channel name reach onMethodCall once the handler
        // below is registered.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "amap_flutter_search");
        channel.setMethodCallHandler(this);

    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        // Any method name not listed here is answered with notImplemented.
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "setApiKey":
                // Arguments are cast to a raw Map, so a call whose argument is not a map throws
                // ClassCastException here.
                setApiKey((Map) call.arguments);
                break;
            case "updatePrivacyStatement":
                updatePrivacyStatement((Map) call.arguments);
                break;
            case "fetchInputTips":
            case "fetchInputTips2":
                break;
            // Search results arrive later through result, from the listener. This catch only logs
            // an AMapException and sends no reply itself.
            case "searchAround":
                try {
                    searchAround((Map) call.arguments, result);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                break;
            case "searchKeyword":
                try {
                    searchKeyword((Map) call.arguments, result);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // After this, messages on the channel are no longer delivered to this instance.
        channel.setMethodCallHandler(null);
    }

    /**
     * The key is applied only when the "android" entry is a non-empty String. For example,
     * {"android": ""} leaves the current key unchanged.
     */
    private void setApiKey(Map args) {
        if (null != args) {
            if (args.containsKey("android") && !TextUtils.isEmpty((String) args.get("android"))) {
                ServiceSettings.getInstance().setApiKey((String) args.get("android"));
            }
        }
    }

    /**
     * Show-state is updated only when both hasContains and hasShow are present, while hasAgree is
     * applied on its own. A present key holding null fails when it is unboxed to boolean.
     */
    private void updatePrivacyStatement(Map args) {
        if (null != args) {
            if (args.containsKey("hasContains") && args.containsKey("hasShow")) {
                boolean hasContains = (boolean) args.get("hasContains");
                boolean hasShow = (boolean) args.get("hasShow");
                ServiceSettings.updatePrivacyShow(mContext, hasContains, hasShow);
            }
            if (args.containsKey("hasAgree")) {
                boolean hasAgree = (boolean) args.get("hasAgree");
                ServiceSettings.updatePrivacyAgree(mContext, hasAgree);
            }
        }
    }

    /**
     * Searches by keyword alone, or by keyword within a city. The reply is a list of POI maps or
     * an error code, sent asynchronously.
     */
    public final void searchKeyword(Map args, MethodChannel.Result result) throws AMapException {
        if (args != null) {
            String keyword = (String) args.get("keyword");
            String cityCode = (String)args.get("city");

            // The second argument is the POI type, left empty. When city is null or "", the query
            // is not limited to a city. For example, city "010" rebuilds the query with that city
            // code.
            PoiSearchV2.Query query = new PoiSearchV2.Query(keyword, "");
            if (cityCode != null && !cityCode.isEmpty()) {
                query = new PoiSearchV2.Query(keyword, "", cityCode);
            }
            // Only page 1 is requested, so a single call returns at most 200 POIs.
            query.setPageSize(200);
            query.setPageNum(1);//设置查询页码
            try {
                //构造 PoiSearchV2 处理类
                poiSearchV2 = new PoiSearchV2(mContext, query);
                //设置 poi 搜索监听者。
                poiSearchV2.setOnPoiSearchListener(new PoiSearchV2.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResultV2 poiResultV2, int code) {
                        // A non-success code is answered with "1001". A success with a null result
                        // or a null query is answered with "1008". Otherwise the reply is the list
                        // built below.
                        if (code == AMapException.CODE_AMAP_SUCCESS) {
                            if (poiResultV2 != null && poiResultV2.getQuery() != null) {
                                List<Map<String, Object>> arr = new ArrayList<>();
                                // Each POI becomes a map of Strings plus a nested map of Doubles.
                                // The standard method codec can send these to Dart as a list of
                                // maps.
                                for (PoiItemV2 item : poiResultV2.getPois()) {
                                    Map<String, Object> poiItem = new HashMap<>();
                                    poiItem.put("address", item.getSnippet());
                                    poiItem.put("pcode", item.getProvinceCode());
                                    poiItem.put("province", item.getProvinceName());
                                    poiItem.put("city", item.getCityName());
                                    poiItem.put("citycode", item.getCityCode());
                                    poiItem.put("district", item.getAdName());
                                    // Filled with an empty string so the key is always present in
                                    // every POI map.
                                    poiItem.put("gridcode", "");

                                    LatLonPoint location = item.getLatLonPoint();
                                    Map<String, Double> location_map = new HashMap<>();
                                    location_map.put("latitude", location.getLatitude());
                                    location_map.put("longitude", location.getLongitude());
                                    poiItem.put("location", location_map);
                                    poiItem.put("name", item.getTitle());

                                    arr.add(poiItem);
                                }

                                result.success(arr);
                            } else {
                                result.error("1008", null, null);
                            }
                        } else {
                            result.error("1001", null, null);
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItemV2 poiItemV2, int code) {
                    }
                });
                // Returns at once. The reply is sent later, from onPoiSearched.
                poiSearchV2.searchPOIAsyn();
            } catch (Exception e) {
                e.printStackTrace();
                result.error("1001", e.getMessage(), null);
            }
        }
    }

    /**
     * Runs the same keyword/city query as searchKeyword, but limits it to a circle around a point.
     * POIs are converted and errors reported exactly as in searchKeyword.
     */
    public final void searchAround(Map args, MethodChannel.Result result) throws AMapException {
        if (args != null) {
            String keyword = (String) args.get("keyword");
            String cityCode = (String)args.get("city");
            // These casts run outside the try. Latitude and longitude must arrive as Double and
            // radius as Integer, or a ClassCastException leaves this method unreported.
            Double latitude = (Double)args.get("latitude");
            Double longitude = (Double)args.get("longitude");
            Integer radius = (Integer)args.get("radius");

            PoiSearchV2.Query query = new PoiSearchV2.Query(keyword, "");
            if (cityCode != null && !cityCode.isEmpty()) {
                query = new PoiSearchV2.Query(keyword, "", cityCode);
            }
            query.setPageSize(200);
            query.setPageNum(1);//设置查询页码
            try {
                //构造 PoiSearchV2 处理类
                poiSearchV2 = new PoiSearchV2(mContext, query);
                //设置 poi 搜索监听者。
                poiSearchV2.setOnPoiSearchListener(new PoiSearchV2.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResultV2 poiResultV2, int code) {
                        // Uses the same codes as searchKeyword: "1001" for a non-success code,
                        // "1008" for a null result or query.
                        if (code == AMapException.CODE_AMAP_SUCCESS) {
                            if (poiResultV2 != null && poiResultV2.getQuery() != null) {
                                List<Map<String, Object>> arr = new ArrayList<>();
                                for (PoiItemV2 item : poiResultV2.getPois()) {
                                    Map<String, Object> poiItem = new HashMap<>();
                                    poiItem.put("address", item.getSnippet());
                                    poiItem.put("pcode", item.getProvinceCode());
                                    poiItem.put("province", item.getProvinceName());
                                    poiItem.put("city", item.getCityName());
                                    poiItem.put("citycode", item.getCityCode());
                                    poiItem.put("district", item.getAdName());
                                    poiItem.put("gridcode", "");

                                    LatLonPoint location = item.getLatLonPoint();
                                    Map<String, Double> location_map = new HashMap<>();
                                    location_map.put("latitude", location.getLatitude());
                                    location_map.put("longitude", location.getLongitude());
                                    poiItem.put("location", location_map);
                                    poiItem.put("name", item.getTitle());

                                    arr.add(poiItem);
                                }

                                result.success(arr);
                            } else {
                                result.error("1008", null, null);
                            }
                        } else {
                            result.error("1001", null, null);
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItemV2 poiItemV2, int code) {
                    }
                });
                // If latitude, longitude or radius is missing, unboxing here throws
                // NullPointerException. The catch below reports it as an error and no search starts.
                LatLonPoint latLonPoint = new LatLonPoint(latitude,longitude);
                PoiSearchV2.SearchBound bound = new PoiSearchV2.SearchBound(latLonPoint, radius);//设置搜索区域为以 latLonPoint 点为圆心，半径为 radius 米的圆形区域。
                // The bound is set before searchPOIAsyn starts, so the request covers only the
                // circle and not just the keyword and city. For example, radius 1000 limits it to
                // 1000 m around the point.
                poiSearchV2.setBound(bound);
                poiSearchV2.searchPOIAsyn();
            } catch (Exception e) {
                // A null coordinate or radius lands here, as the comment above notes. It is
                // answered with "1001" and the exception message.
                e.printStackTrace();
                result.error("1001", e.getMessage(), null);
            }
        }
    }

}
