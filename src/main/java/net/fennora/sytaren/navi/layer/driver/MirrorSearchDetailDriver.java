/*
 * Presents a list of searched places beside a map, with one numbered marker per place, and turns
 * the chosen place into a route, a saved home or company, a way point or a destination, depending
 * on the search type in the arguments. onCreate reads the arguments, keeps at most ten results as
 * page 1 in pageResults, draws markers and binds the adapter. onResume then fits the camera, binds
 * click and map listeners and rebuilds markers lost while paused. selectedIndex, selectedAddress
 * and selectedMarker are shared selection state that setSelect and the marker and list listeners
 * keep in step. onLoadMore and onRefresh move pageIndex and redraw the page.
 */
package net.fennora.sytaren.navi.layer.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.bean.PoiItemSearchResult;
import net.fennora.sytaren.navi.driver.bean.PoiResultData;
import net.fennora.sytaren.navi.driver.bean.RouteSelectDriverData;
import net.fennora.sytaren.navi.driver.bean.SearchResultDriverData;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
import net.fennora.sytaren.navi.layer.MirrorBaseDriver;
import net.fennora.sytaren.navi.layer.MirrorMapDriverManager;
import net.fennora.sytaren.navi.layer.MirrorMapView;
import net.fennora.sytaren.navi.layer.MirrorPoiDriver;
import net.fennora.sytaren.navi.layer.model.MirrorBaseModel;
import net.fennora.sytaren.navi.layer.model.MirrorSearchDetailModel;
import net.fennora.sytaren.navi.layer.view.MirrorSearchResultItem;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.utils.MapUtil;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.DimenUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.RxJavaNonNull;
import net.fennora.sytaren.view.BaseListRefreshView;
import net.fennora.sytaren.view.ListRefreshHeaderView;

/**
 * A layer driver whose layout, padding and backgrounds depend on orientation; the lifecycle runs
 * onCreate, then onResume and onPause as the layer is shown and hidden, then onDestroy.
 */
public class MirrorSearchDetailDriver extends MirrorBaseDriver {

    /**
     * Argument key read in onCreate; when true, searchType 9 enables loading more pages.
     */
    public static final String KEY_NEARBY_SET_WAY_POINT = "KEY_NEARBY_SET_WAY_POINT";
    /**
     * Argument key for the SearchResultDriverData parcelable that holds the keyword and the
     * results; it is assigned in the static block.
     */
    public static final String KEY_SEARCH_DATA;
    /**
     * matches() in mvwSuccess needs the whole text to be one of the two phrases; only the first
     * phrase is returned by getMvwWords.
     */
    public static final Pattern voicePattern = Pattern.compile("去这里|查看路线");
    public SmartRefreshLayout refreshLayout;
    public Context context;
    public MirrorSearchDetailModel model;
    /**
     * Current page, starting at 1; onLoadMore increments it, onRefresh decrements it, and it is
     * the key into pageResults.
     */
    public int pageIndex = 1;
    /**
     * Page number mapped to that page's results; a page is stored only once it is shown, so a
     * lookup of an unseen page returns null, which onLoadMore uses to decide whether to query.
     */
    public Map<Integer, List<SearchAddress>> pageResults = new HashMap<>();
    @NonNull
    public final List<Marker> poiMarkers = new ArrayList<>();
    public TextView titleView;
    public ImageView locationView;
    public TextView routeLineView;
    public ImageView backIcon;
    @Nullable public View leftBgView;
    @Nullable public View portTitleBgView;
    @Nullable public View contentBgView;
    @Nullable public View rightView;
    public View titleLineView;
    /**
     * Highlighted row; ViewHolder.set compares it with each bound position to draw the checked
     * state.
     */
    public int selectedIndex;
    /**
     * Set in onCreate from searchType and the item count; bindListeners attaches the load-more
     * listener only when it is true.
     */
    public boolean loadMoreEnabled = false;
    /**
     * One listener serves the back, locate, zoom and route buttons, which it tells apart by view
     * id.
     */
    @NonNull public final OnSingleClickListener clickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            if (R.id.iv_back == v.getId()) {
                LayerManager.get().pressMirrorBack();
            } else if (R.id.iv_location == v.getId()) {
                // Recentres on the last known location; moveToLocation still adjusts the map's
                // centre point when the location is null.
                moveToLocation(LocationProviderProxy.get().getCurrentLocation());
            } else if (v.getId() == R.id.zoom_in) {
                MirrorMapView mapView = getMapView();
                if (mapView != null) {
                    mapView.zoomIn();
                }
            } else if (v.getId() == R.id.zoom_out) {
                MirrorMapView mapView = getMapView();
                if (mapView != null) {
                    mapView.zoomOut();
                }
            } else if (R.id.tv_route_line == v.getId()) {
                // Nothing is selected until the first setSelect, for example when the result list
                // is empty.
                if (selectedAddress == null) {
                    return;
                }
                navigateToAddress(selectedAddress);
            }
        }
    };
    /**
     * Picks the route button text in onCreate and the action in navigateToAddress: 0 home, 1
     * company, 8 end point, 9 way point; 2 also always allows paging, and any other value,
     * including the missing-argument -1, means go here.
     */
    public int searchType;
    public RecyclerView resultView;
    public Marker selectedMarker;
    public ResultAdapter adapter;
    /**
     * Page 1 results after the ten-item cap; onResume fits the camera to these items, not to the
     * current page.
     */
    @Nullable public List<SearchAddress> poiItems;
    public Marker locationMarker;
    public boolean nearbySetWayPoint = false;
    public String keyword;
    public ImageView zoomInView;
    public ImageView zoomOutView;
    /**
     * Last place passed to setSelect; the route button and the voice command act on it.
     */
    public SearchAddress selectedAddress;
    public ListRefreshHeaderView headerRefresh;
    public BaseListRefreshView footerLoadMore;
    @NonNull
    public final Zoom2SpanRunnable zoomSpanRunnable = new Zoom2SpanRunnable();
    /**
     * Only a finished camera move changes anything: it greys out whichever zoom button has reached
     * its limit, and between the limits both buttons get their normal icons.
     */
    public final AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            L.v(TAG(), "onCameraChange() " + "cameraPosition:" + cameraPosition);
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            L.v(TAG(), "onCameraChangeFinish() " + "cameraPosition:" + cameraPosition);
            if (null != getAMap()) {
                if (cameraPosition.zoom < getAMap().getMaxZoomLevel() &&
                        getAMap().getMinZoomLevel() < cameraPosition.zoom) {
                    //  底图放大倍率在最大和最小之间放大和缩小按钮都亮
                    zoomOutView.setImageDrawable(ThemeManager.get().getMapTheme().drawable(
                            getContext(), R.drawable.theme_ivi_map_ic_lessen));
                    zoomInView.setImageDrawable(ThemeManager.get().getMapTheme().drawable(
                            getContext(), R.drawable.theme_ivi_map_ic_enlarge));
                } else if (cameraPosition.zoom >= getAMap().getMaxZoomLevel()) {
                    //  底图放大倍率到最大，放大按钮灰色
                    zoomInView.setImageDrawable(ThemeManager.get().getMapTheme().drawable(
                            getContext(), R.drawable.theme_ivi_map_ic_enlarge_nc));
                    zoomOutView.setImageDrawable(ThemeManager.get().getMapTheme().drawable(
                            getContext(), R.drawable.theme_ivi_map_ic_lessen));
                } else if (cameraPosition.zoom <= getAMap().getMinZoomLevel()) {
                    //  底图放大倍率到最小，缩小按钮灰色
                    zoomOutView.setImageDrawable(ThemeManager.get().getMapTheme().drawable(
                            getContext(), R.drawable.theme_ivi_map_ic_lessen_nc));
                    zoomInView.setImageDrawable(ThemeManager.get().getMapTheme().drawable(
                            getContext(), R.drawable.theme_ivi_map_ic_enlarge));
                }
            }
        }
    };
    /**
     * Handles taps on map markers while bound between onResume and onPause.
     */
    @NonNull
    public AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(@NonNull Marker marker) {
            // Only search-result markers carry an Integer object, their list index; the location
            // marker has none and falls through to false, leaving the tap to the map.
            Object object = marker.getObject();
            if (object instanceof Integer) {
                Integer key = (Integer) object;
                Object selectedObject = selectedMarker.getObject();
                // When the tapped marker has the same index as the selected one, nothing changes
                // and false is returned.
                if (selectedObject != null && !((Integer) selectedObject).equals(key)) {
                    selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(MirrorSearchDetailDriver.this.getResources(),
                                    getNormalMarkerIcon((Integer) selectedObject))));
                    selectedMarker.setZIndex(0.6f);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), getCheckedMarkerIcon(key))));
                    marker.setZIndex(0.6f);
                    selectedMarker = marker;
                    // Moves the list highlight to the same index and scrolls there; setSelect then
                    // reapplies the icons and centres the camera on the marker.
                    onClickMarker(key);
                    if (adapter != null) {
                        SearchAddress searchAddress = adapter.getItemObject(key);
                        setSelect(key, searchAddress);
                    }
                    // Returning true consumes the tap, so the map skips its default marker
                    // handling.
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Does nothing here; the zoom icons are set by cameraChangeListener and onThemeChanged.
     */
    @Override
    public void changeMapZoomImageView(int zoom, boolean isWhite) {
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    static {
        KEY_SEARCH_DATA = "SEARCH_DATA";
    }

    @Override
    public String[] getBizTypes() {
        return new String[] {"navigation_result_list"};
    }

    @Override
    public int getLayoutId() {
        // The land and port layouts differ, and the orientation checks elsewhere choose the
        // matching padding, centre point and backgrounds.
        return OrientationManager.get().isLand(getContext()) ?
                R.layout.driver_mirror_search_detail_land :
                R.layout.driver_mirror_search_detail_port;
    }

    @Override
    public List<String> getMvwWords() {
        // The single voice word registered for this layer; mvwSuccess also accepts the second
        // phrase of voicePattern.
        return Arrays.asList("去这里");
    }

    @Override
    public boolean mvwSuccess(String mvw, IProcessInterceptor callable) {
        L.e(TAG(), "text === " + mvw);
        // A text that only contains a phrase, rather than being exactly one, goes on to the base
        // class.
        if (voicePattern.matcher(mvw).matches()) {
            // Posted, so the click runs after this callback returns and goes through clickListener
            // to navigateToAddress.
            routeLineView.post(() -> routeLineView.performClick());
            return true;
        }
        return super.mvwSuccess(mvw, callable);
    }

    /**
     * Rebinds every row so that only the new index draws as checked, then scrolls the list to that
     * row.
     */
    public void onClickMarker(int key) {
        selectedIndex = key;
        adapter.notifyDataSetChanged();
        LinearLayoutManager layoutManager = (LinearLayoutManager) resultView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(key);
        }
    }

    @Override
    public void onCreate(@NonNull View root) {
        super.onCreate(root);
        changeCardConstrainRadio(root, R.id.v_left_bg);
        context = getContext();
        model = new MirrorSearchDetailModel(this);

        // Page 1 starts with the first row highlighted.
        selectedIndex = 0;
        leftBgView = root.findViewById(R.id.v_left_bg);
        titleView = root.findViewById(R.id.mirror_detail_title);
        backIcon = root.findViewById(R.id.iv_back);
        routeLineView = root.findViewById(R.id.tv_route_line);
        refreshLayout = root.findViewById(R.id.list_refresh);
        locationView = root.findViewById(R.id.iv_location);
        zoomInView = root.findViewById(R.id.zoom_in);
        zoomOutView = root.findViewById(R.id.zoom_out);
        resultView = root.findViewById(R.id.result_view);
        portTitleBgView = root.findViewById(R.id.bg_port_title);
        applyStatusBarMargin(portTitleBgView);
        contentBgView = root.findViewById(R.id.bg_content);
        titleLineView = root.findViewById(R.id.v_title_line);
        rightView = root.findViewById(R.id.v_right);

        // Left and right focus moves return the focused row, so key focus stays put; vertical
        // scrolling is disabled, so the list moves only through scrollToPosition and paging.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                    return focused;
                }
                return super.onInterceptFocusSearch(focused, direction);
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        resultView.setLayoutManager(layoutManager);
        headerRefresh = root.findViewById(R.id.header_refresh);
        footerLoadMore = root.findViewById(R.id.footer_loadmore);
        Bundle arguments = getArguments();
        nearbySetWayPoint = arguments.getBoolean(KEY_NEARBY_SET_WAY_POINT, false);
        // A missing type gives -1, which falls into the go-here branch here and in
        // navigateToAddress.
        searchType = arguments.getInt("search_type", -1);
        if (searchType == 0) {
            routeLineView.setText(R.string.set_home);
        } else if (1 == searchType) {
            routeLineView.setText(R.string.set_company);
        } else if (9 == searchType) {
            routeLineView.setText(R.string.set_way_point);
        } else if (8 == searchType) {
            routeLineView.setText(R.string.set_end_point);
        } else {
            routeLineView.setText(R.string.go_here);
        }
        // Without this parcelable the block below is skipped, leaving adapter and poiItems null
        // and no markers drawn.
        SearchResultDriverData searchResultDriverData = arguments.getParcelable(KEY_SEARCH_DATA);

        if (null != searchResultDriverData) {
            keyword = searchResultDriverData.getKeyWord();

            titleView.setText(keyword);

            poiItems = searchResultDriverData.getPoiItems();
            // A null list is replaced by an empty one, so page 1 always has an entry in
            // pageResults.
            if (null == poiItems) {
                poiItems = new ArrayList<>();
            }
            if (null != poiItems && poiItems.size() > 0) {
                // Caps page 1 at ten items, one per numbered marker icon; subList gives a view
                // over the parcel's list, not a copy.
                if (poiItems.size() > 10) {
                    poiItems = poiItems.subList(0, 10);
                }
            }
            // The result list, even when empty, is cached as page 1.
            pageResults.put(pageIndex, poiItems);
            // Markers are drawn before the adapter exists; setSelect below then highlights marker
            // 0.
            refreshMarkers(poiItems);

            if (adapter == null) {
                adapter = new ResultAdapter();
            }
            adapter.set(pageResults.get(pageIndex));
            resultView.setAdapter(adapter);
            // Selecting row 0 sets selectedAddress, which the route button and the voice command
            // need.
            if (!pageResults.get(pageIndex).isEmpty()) {
                setSelect(0, pageResults.get(pageIndex).get(0));  // 默认第一条被选中了 加一句写死
            }
            // Type 2 always offers more pages and type 9 only for a nearby way-point search; for
            // other types the size test runs on the capped list.
            if (searchType == 2) {
                loadMoreEnabled = true;
                refreshLayout.setEnableLoadMore(true);
            } else if (searchType == 9) {
                loadMoreEnabled = this.nearbySetWayPoint;
            } else {
                loadMoreEnabled = poiItems != null && poiItems.size() > 10;
            }
            refreshLayout.setEnableLoadMore(loadMoreEnabled);
            // Pull-to-refresh goes back a page, so it stays off on page 1; showSearchResults turns
            // it on once pageIndex is above 1.
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableAutoLoadMore(false);
            // In portrait, with fewer than three items, the list height becomes one L_2 per item,
            // so two items give twice L_2.
            if(OrientationManager.get().isPort(getContext())) {
                int itemCount = pageResults.get(pageIndex).size();
                Resources resource = getResources();
                if(resource != null) {
                    if(itemCount < 3) {
                        refreshLayout.getLayoutParams().height = resource.getDimensionPixelSize(R.dimen.L_2) * itemCount;
                    } else {
                        resource.getDimensionPixelOffset(R.dimen.mirror_search_detail_driver_port_content_height);
                    }
                }
            }
        }
        // The location marker has no POI snippet, so clearMarkers leaves it in place; only
        // onDestroy removes it.
        LocationInfo currentLocation = LocationProviderProxy.get().getCurrentLocation();
        if (currentLocation == null) {
            MToast.show(R.string.current_location_has_failure);
        } else {
            AMap aMap = getAMap();
            if (aMap != null) {
                // An Activity context selects the phone position icon and, further down, hides
                // both zoom buttons.
                boolean activity = getContext() instanceof Activity;
                locationMarker = aMap.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                getResources(), activity ? R.drawable.theme_ivi_map_ic_position_phone : R.drawable.theme_ivi_map_ic_position)))
                        .position(currentLocation.point)
                        .zIndex(0.6f)
                        .visible(true));
            }
        }

        if (getContext() instanceof Activity) {
            this.zoomOutView.setVisibility(View.GONE);
            this.zoomInView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides every marker this layer owns without removing any, so pause and resume only
     * toggle visibility.
     */
    private void setMarkersVisible(boolean isVisible) {
        if (null != locationMarker) {
            locationMarker.setVisible(isVisible);
        }
        if (null != selectedMarker) {
            selectedMarker.setVisible(isVisible);
        }
        for (Marker marker : poiMarkers) {
            if (null != marker) {
                marker.setVisible(isVisible);
            }
        }
    }

    @Override
    @NonNull
    public String TAG() {
        return "MirrorSearchDetailDriver";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same padding rule as Zoom2SpanRunnable.draw. In landscape, with a container 1920 wide
        // and a panel 600 wide, the left padding is 1920 - 600 = 1320, so the places fit a strip
        // as wide as the panel. In portrait, with height 1200, top 240, panel height 400 and right
        // 160, the bottom padding is 1200 - 640 + 160 = 720.
        int rightWidth = this.rightView.getWidth();
        int rightHeight = this.rightView.getHeight();
        int left;
        int top;
        int right;
        int bottom;
        if (OrientationManager.get().isLand(getContext())) {
            left = this.getContainerSize().width() - rightWidth;
            top = DimenUtil.dp2PixelSize(this.getContext(), 120);
            right = DimenUtil.dp2PixelSize(this.getContext(), 80);
            bottom = top;
        } else {
            left = DimenUtil.dp2PixelSize(this.getContext(), 30);
            top = DimenUtil.dp2PixelSize(this.getContext(), 120);
            right = DimenUtil.dp2PixelSize(this.getContext(), 80);
            bottom = this.getContainerSize().height() - (top + rightHeight) + right;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // The bounds cover poiItems, the page 1 list, even after paging.
        for (int i = 0; i < poiItems.size(); i++) {
            builder.include(poiItems.get(i).getLatLng());
        }
        AMap aMap = getAMap();
        if (aMap != null) {
            L.d(TAG(), String.format("left:%s right:%s top:%s bottom:%s", left, right, top, bottom));
            // Several markers animate into the padded rectangle; with one marker or none, the
            // camera jumps to the bounds with a 50 px border.
            if (poiMarkers.size() > 1) {
                aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), left, right, top, bottom));
            } else {
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
            }
        }
            // The camera moves again after the fit: moveToLocation centres on the user at zoom 17,
            // then setSelect centres on the selected marker at zoom 14.
            moveToLocation(LocationProviderProxy.get().getCurrentLocation());
        // Listeners are attached here and detached in onPause, so the map listeners act only while
        // the layer is shown.
        bindListeners();
        setMarkersVisible(true);

        // Reapplies the checked icon and the camera for the remembered selection.
        setSelect(selectedIndex, selectedAddress);
        if (getAMap() != null && OrientationManager.get().isPort(getContext())) {
            // Raises the map logo above the bottom list by L_2 plus L_1 plus 4 dp.
            getAMap().getUiSettings().setLogoBottomMargin(
                    DimenUtil.getDimensionPixelSize(this.getContext(), R.dimen.L_2) +
                    DimenUtil.getDimensionPixelSize(this.getContext(), R.dimen.L_1) + DimenUtil.dp2PixelSize(this.getContext(), 4));
        }
        if (resultView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // If any POI marker was removed from the map while this layer was paused, every marker is
        // rebuilt from the current page. The previous selection is then restored by looking up its
        // position in that list.
        boolean isMarkRemove = false;
        for (Marker marker: poiMarkers) {
            if (marker.isRemoved()) {
                isMarkRemove = true;
                break;
            }
        }
        List<SearchAddress> currentItems = pageResults.get(pageIndex);
        if (isMarkRemove && currentItems != null) {
            refreshMarkers(currentItems);
            SearchAddress selectAddress = selectedAddress;
            if (selectAddress != null) {
                // indexOf relies on SearchAddress equality; a selection that is not on the current
                // page stays unhighlighted.
                int index = currentItems.indexOf(selectAddress);
                if (index >= 0) {
                    setSelect(index, selectedAddress);
                }
            }
        }
        L.d(TAG(), "checkMarkAdd() isMarkRemove: " + isMarkRemove);
    }

    /**
     * Any OK result from a child layer is handled here. With showNearbySearch set, the returned
     * place is acted on directly; otherwise the bundle is tagged with this driver's name, passed
     * up to this layer's caller, and this layer finishes.
     */
    @Override
    public boolean onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
        if (resultCode == Activity.RESULT_OK) {
            boolean showNearbySearch = getArguments().getBoolean("KEY_SHOW_NEARBY_SEARCH");
            if (showNearbySearch) {
                navigateToAddress((SearchAddress) data.getParcelable("data"));
            } else {
                data.putString("call_back_type", "MirrorSearchDetailDriver");
                setResult(resultCode, data);
                finish();
            }
            return true;
        }
        return super.onLayerResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the map listeners added in bindListeners; the view click listeners stay attached.
        AMap aMap = getAMap();
        if (aMap != null) {
            aMap.removeOnMarkerClickListener(markerClickListener);
            aMap.removeOnCameraChangeListener(cameraChangeListener);
            L.d(TAG(), "removeOnMarkerClickListener() mMarkerClickListener: " + markerClickListener);
        }
        // Markers stay on the map, hidden, until onResume shows them again.
        setMarkersVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearMarkers();
        if (locationMarker != null) {
            locationMarker.remove();
            locationMarker = null;
        }
    }

    /**
     * Replaces all POI markers with one per item that has a position; each marker gets the icon
     * and the object for its item index i, starting from the normal icon.
     */
    private void refreshMarkers(@Nullable List<SearchAddress> poiItems) {
        clearMarkers();
        if(poiItems != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < poiItems.size(); i++) {
                LatLng latLng = poiItems.get(i).getLatLng();
                builder.include(latLng);
                if (latLng != null) {
                    AMap aMap = this.getAMap();
                    if (aMap != null) {
                        Marker marker = aMap.addMarker(new MarkerOptions()
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
                                        getResources(), getNormalMarkerIcon(i))))
                                .position(latLng)
                                .zIndex(0.6f)
                                .visible(true));
                        marker.setObject(i);
                        // The snippet tags POI markers, so clearMarkers can find them among all
                        // markers on the map.
                        marker.setSnippet("POI_MARKERS_SNIPPET");
                        marker.setInfoWindowEnable(false);
                        poiMarkers.add(marker);
                    }
                }
            }
            // When the map is not loaded, the bounds are only stored in zoomSpanRunnable and no
            // fit starts here.
            boolean mapLoaded = isMapLoaded();
            L.d(TAG(), "onMapLoaded() ->>>> isMapLoaded: " + mapLoaded + ", addresses = " + poiItems.size());
            zoomSpanRunnable.setBounds(builder.build());
            if (mapLoaded) {
                zoomSpanRunnable.run();
            }
        }
    }

    /**
     * Removes markers in three passes: the tracked list, then every on-screen marker with the POI
     * snippet, then the tracked list again for any not yet removed; selectedMarker is removed as
     * well.
     */
    private void clearMarkers() {
        if (null != selectedMarker) {
            selectedMarker.remove();
        }
        for (Marker marker : poiMarkers) {
            if (null != marker) {
                marker.remove();
            }
        }
        AMap aMap = getAMap();
        if (aMap != null) {
            // Any marker with the POI snippet is removed, whether or not this instance added it;
            // other markers, such as the location marker, are skipped.
            List<Marker> mapScreenMarkers = aMap.getMapScreenMarkers();
            if (mapScreenMarkers != null) {
                L.d(TAG(), "remove totalSize = " + mapScreenMarkers.size());
                for (Marker marker: mapScreenMarkers) {
                    if (TextUtils.equals(marker.getSnippet(), "POI_MARKERS_SNIPPET")) {
                        marker.remove();
                    } else {
                        L.d(TAG(), "skip remove not poi markers");
                    }
                }
            }
        }
        for (Marker marker : poiMarkers) {
            if (null != marker && !marker.isRemoved()) {
                marker.remove();
            }
        }
        // Emptied last, so refreshMarkers, which only appends, starts from an empty list.
        poiMarkers.clear();
    }

    /**
     * With a location, centres there at zoom 17 and re-enables both zoom buttons; in every case it
     * then posts a change of the map's centre point to the middle of the side panel.
     */
    private void moveToLocation(@Nullable LocationInfo locationInfo) {
        if (null != locationInfo) {
            this.moveToPoint(new LatLng(locationInfo.latitude, locationInfo.longitude), 17);
            this.onZoomInEnabled(true);
            this.onZoomOutEnabled(true);
        }
        MirrorMapView mapView = this.getMapView();
        if (mapView != null) {
            // Posted, so view sizes are read after layout; a zero width or centre height leaves
            // the centre point unchanged.
            mapView.post(() -> {
                AMap aMap = this.getAMap();
                if (aMap != null) {
                    if (OrientationManager.get().isLand(this.getContext())) {
                        if (rightView != null) {
                            int rightWidth = rightView.getWidth();
                            L.d(TAG(), "moveToCenter() rightWidth: " + rightWidth);
                            if (rightWidth > 0) {
                                // Landscape example: map 1920 wide, panel 600 wide gives x = 1920
                                // - 600 + 300 = 1620, the middle of the panel at the right edge,
                                // and y is half the map height.
                                aMap.setPointToCenter(mapView.getWidth() - rightWidth + rightWidth / 2, mapView.getHeight() / 2);
                            }
                        }
                    } else {
                        if (portTitleBgView != null && rightView != null) {
                            int titleHeight = portTitleBgView.getHeight();
                            int rightHeight = rightView.getHeight();
                            // Portrait example: title height 200 and panel height 400 give y = 200
                            // + 200 = 400, the middle of the panel below the title.
                            int y = titleHeight + rightHeight / 2;
                            if (y != 0) {
                                aMap.setPointToCenter(mapView.getWidth() / 2, y);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sets every themed drawable and colour; land and port use different card backgrounds and
     * route button shapes, and the rows are rebound afterwards.
     */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        if (OrientationManager.get().isLand(this.getContext())) {
            if (leftBgView != null) {
                leftBgView.setBackground(theme.drawable(this.getContext(), R.drawable.theme_ivi_map_bg_card6));
            }
            routeLineView.setBackground(theme.drawable(this.getContext(), R.drawable.theme_bg_navi_button));
        } else {
            if (portTitleBgView != null) {
                portTitleBgView.setBackground(theme.drawable(this.getContext(), R.drawable.theme_ivi_map_bg_card4));
            }
            if (contentBgView != null) {
                contentBgView.setBackground(theme.drawable(this.getContext(), R.drawable.theme_ivi_map_bg_card5));
            }
            routeLineView.setBackground(theme.drawable(this.getContext(), R.drawable.theme_bg_navi_button_match_parent));
        }
        routeLineView.setTextColor(theme.color(R.color.c_t3));
        backIcon.setImageDrawable(theme.drawable(this.getContext(), R.drawable.theme_ivi_common_title_ic_back));
        titleView.setTextColor(theme.color(R.color.c_t1));
        zoomInView.setImageDrawable(theme.drawable(this.getContext(), R.drawable.theme_ivi_map_ic_enlarge));
        zoomOutView.setImageDrawable(theme.drawable(this.getContext(), R.drawable.theme_ivi_map_ic_lessen));
        locationView.setImageDrawable(theme.drawable(this.getContext(), R.drawable.theme_ivi_map_ic_location));
        headerRefresh.onThemeChanged(theme);
        footerLoadMore.onThemeChanged(theme);
        if (titleLineView != null) {
            titleLineView.setBackgroundColor(theme.color(R.color.c_l));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onZoomInEnabled(boolean isEnable) {
        if (this.zoomInView != null) {
            this.zoomInView.setEnabled(isEnable);
        }
    }

    @Override
    public void onZoomOutEnabled(boolean isEnable) {
        if (this.zoomOutView != null) {
            this.zoomOutView.setEnabled(isEnable);
        }
    }

    /**
     * Voice zoom goes through the same click path as a touch on the button.
     */
    @Override
    public void onSpeechZoomIn() {
        if (zoomInView != null) {
            zoomInView.performClick();
        }
    }

    @Override
    public void onSpeechZoomOut() {
        if (zoomOutView != null) {
            zoomOutView.performClick();
        }
    }

    /**
     * Waits until the side panel has a measured size, because draw computes its padding from that
     * size.
     */
    public class Zoom2SpanRunnable implements Runnable {
        public LatLngBounds bounds;

        private Zoom2SpanRunnable() {
        }

        public void setBounds(LatLngBounds bounds) {
            this.bounds = bounds;
        }

        @Override
        public void run() {
            // Before layout the panel measures 0 × 0, so draw waits for one global layout;
            // otherwise draw runs after 100 ms.
            int rightWidth = rightView.getWidth();
            int rightHeight = rightView.getHeight();
            L.d(TAG(), "zoom2Span() width: " + rightWidth + " height: " + rightHeight);
            if (rightWidth <= 0 || rightHeight <= 0) {
                rightView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first, so each run() leads to a single draw.
                        rightView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        draw();
                    }
                });
            } else {
                rightView.postDelayed(this::draw, 100);
            }
        }

        /**
         * Uses the same padding arithmetic as onResume, but fits only when there are at least two
         * markers; a single marker is left to the camera move in setSelect.
         */
        private void draw() {
            L.d(TAG(), "draw: ");
            int rightWidth = rightView.getWidth();
            int rightHeight = rightView.getHeight();
            int left;
            int top;
            int right;
            int bottom;
            if (OrientationManager.get().isLand(getContext())) {
                left = getContainerSize().width() - rightWidth;
                top = DimenUtil.dp2PixelSize(getContext(), 120);
                right = DimenUtil.dp2PixelSize(getContext(), 80);
                bottom = top;
            } else {
                left = DimenUtil.dp2PixelSize(getContext(), 30);
                top = DimenUtil.dp2PixelSize(getContext(), 120);
                right = DimenUtil.dp2PixelSize(getContext(), 80);
                bottom = getContainerSize().height() - (top + rightHeight) + right;
            }
            AMap aMap = getAMap();
            if (aMap != null) {
                L.d(TAG(), String.format("left:%s right:%s top:%s bottom:%s", left, right, top, bottom) + " mPoiMarkers.size():" + poiMarkers.size());
                if (poiMarkers.size() > 1) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(bounds, left, right, top, bottom));
                }
            }
        }
    }

    /**
     * Called on each resume. The view set-listener calls replace earlier listeners, and the AMap
     * add calls are balanced by the remove calls in onPause.
     */
    @SuppressLint("CheckResult")
    private void bindListeners() {
        this.backIcon.setOnClickListener(this.clickListener);
        this.locationView.setOnClickListener(this.clickListener);
        this.zoomOutView.setOnClickListener(this.clickListener);
        this.zoomInView.setOnClickListener(this.clickListener);
        routeLineView.setOnClickListener(clickListener);
        AMap aMap = this.getAMap();

        if (aMap != null) {
            aMap.addOnMarkerClickListener(this.markerClickListener);
            aMap.addOnCameraChangeListener(this.cameraChangeListener);
            L.d(TAG(), "addOnMarkerClickListener() " + AMap.OnMarkerClickListener.class.hashCode() + " mMarkerClickListener: " + markerClickListener);
        }
        this.refreshLayout.setOnRefreshListener(this::onRefresh);
        // The load-more listener is bound only when enabled; onRefresh is always bound, but the
        // layout's refresh flag controls whether it can fire.
        if (loadMoreEnabled) {
            this.refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        }
    }

    /**
     * When the next page is not cached and the type is 2 or 9, it is fetched as ten nearby items
     * for the keyword; otherwise the cached next page is shown.
     */
    private void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        if (pageResults.get(pageIndex + 1) == null && (2 == searchType || searchType == 9)) {
            MirrorBaseModel.queryByNearby(context, keyword, 35000, pageIndex + 1, 10)
                    .onErrorReturn(e -> null)
                    .subscribe(
                            rjnn -> {
                                refreshLayout.finishLoadMore();
                                // A failed query ends in the error branch, which only stops the
                                // load-more spinner; a null result ends here after the spinner
                                // stops.
                                PoiResultData data = rjnn.get();
                                if (data == null) return;
                                int code = data.getCode();
                                // A success with no addresses shows "not any more" and keeps the
                                // current page; other codes show the model's search toast.
                                if (code == MirrorBaseModel.CODE_SUCCESS) {
                                    List<SearchAddress> addresses = data.getAddresses();
                                    if (addresses == null || addresses.isEmpty()) {
                                        MToast.show(getContext(), R.string.not_any_more);
                                    } else {
                                        if (addresses.size() < 10) {
                                            ++pageIndex;
                                            pageResults.put(pageIndex, addresses);
                                            showSearchResults(addresses, true);
                                        } else {
                                            ++pageIndex;
                                            pageResults.put(pageIndex, addresses);
                                            showSearchResults(addresses, true);
                                        }
                                    }
                                } else {
                                    MirrorBaseModel.mirrorToastSearchResult(getContext(), code, keyword);
                                }
                                // Load-more is switched off from page 2 on, so at most one page
                                // beyond page 1 is reached.
                                if (pageIndex >= 2) {
                                    this.refreshLayout.setEnableLoadMore(false);
                                }
                            },
                            e -> refreshLayout.finishLoadMore()
                    );
        } else {
            refreshLayout.finishLoadMore();
            // pageIndex is incremented before the lookup, so this shows the cached page that
            // follows the current one.
            showSearchResults(pageResults.get(++pageIndex), true);
            if (pageIndex >= 2) {
                this.refreshLayout.setEnableLoadMore(false);
            }
        }
    }

    /**
     * Goes back one page only when that page is cached, then re-enables load-more so the user can
     * move forward again.
     */
    private void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (pageResults.get(pageIndex - 1) != null) {
            showSearchResults(pageResults.get(--pageIndex), false);
            this.refreshLayout.setEnableLoadMore(true);
        }
        refreshLayout.finishRefresh();
    }

    /**
     * Resets the highlight to row 0, redraws markers and rows for the page, allows going back once
     * past page 1, and selects the first item of the current page.
     */
    private void showSearchResults(@NonNull List<SearchAddress> addresses, boolean isLoadMore) {
        selectedIndex = 0;
        this.refreshMarkers(addresses);
        adapter.set(addresses);
        adapter.notifyDataSetChanged();
        this.refreshLayout.setEnableRefresh(pageIndex > 1);
        setSelect(0, pageResults.get(pageIndex).get(0));  // 默认第一条被选中了 加一句写死
        if (isLoadMore) {
            // Only forward paging scrolls back to the first row, after a one second delay.
            this.resultView.postDelayed(this::scrollListToTop, 1000);
        }
    }

    private void scrollListToTop() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.resultView.getLayoutManager();
        if (layoutManager != null) {
            layoutManager.scrollToPosition(0);
        }
    }

    /**
     * Binds one MirrorSearchResultItem, reading selectedIndex and searchType from the driver for
     * the checked state and the detail action.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void set(@NonNull SearchAddress addresses, String distance, int position) {
            ((MirrorSearchResultItem) itemView).set(addresses, distance, position);
            ((MirrorSearchResultItem) itemView).setChecked(selectedIndex == position);
            // Home and company searches, types 0 and 1, hide the detail action, and onDetailClick
            // refuses them as well.
            boolean isVisibled = !(searchType == 0 || searchType == 1);
            ((MirrorSearchResultItem) itemView).setDetailVisibility(isVisibled);
            ((MirrorSearchResultItem) itemView).setActionListener(actionListener);
        }
    }

    /**
     * Restores the old marker's normal icon by its stored index, gives the marker at position its
     * checked icon and draws it on top, then centres the camera there at zoom 14. With no marker
     * at position, selectedMarker stays as it was and the camera goes to it.
     */
    public void setSelect(int position, @NonNull SearchAddress address) {
        selectedAddress = address;
        if (selectedMarker != null) {
            Object object = selectedMarker.getObject();
            if (object instanceof Integer) {
                int index = (Integer) object;
                selectedMarker.setIcon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(), getNormalMarkerIcon(index))));
                selectedMarker.setZIndex(0.6f);
            }
        }
        if (poiMarkers.size() > position) {
            Marker marker = poiMarkers.get(position);
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), getCheckedMarkerIcon(position))));
            marker.setToTop();
            marker.setZIndex(0.6f);
            selectedMarker = marker;
        }
        if (selectedMarker != null) {
            AMap aMap = getAMap();
            if (aMap != null) {
                aMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(selectedMarker.getPosition(), 14));
            }
        }
    }

    /**
     * Row callbacks: a tap on the highlighted row opens its details, while a tap on another row
     * only selects it.
     */
    @Nullable
    public MirrorSearchResultItem.OnActionListener actionListener = new MirrorSearchResultItem.OnActionListener() {

        @Override
        @SuppressLint("CheckResult")
        public void onDetailClick(int position, SearchAddress object) {
            if (searchType == 0 || searchType == 1) {
                L.d(TAG(), "cann't enter MirrorPoiDriver when search home or company !");
                return;
            }
            // Looks up the full POI details; onDetailResult then opens the detail layer with the
            // result.
            MirrorBaseModel.searchPoiDetail(getContext(), object)
                    .doOnRequest(this::onRequest)
                    .subscribe(rjnn -> onDetailResult(object, position, rjnn));
        }

        @Override
        public void onDestinationClick(int position, SearchAddress address) {
            if(selectedIndex == position) {
                this.onDetailClick(position, address);
            }else{
                setSelect(position, address);

                // setSelect leaves selectedIndex unchanged, so it is set here and the rows are
                // rebound.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
            }
        }

        private void onRequest(Long i) throws Throwable {
            // Nothing to do when the detail request starts.
        }

        // Builds the arguments for MirrorPoiDriver from the found PoiItem if any, the parent
        // place, its row, the search type and the nearby flag; a code other than success shows a
        // toast that names the place.
        private void onDetailResult(SearchAddress object, int position, RxJavaNonNull<PoiItemSearchResult> rjnn) throws Throwable {
            PoiItemSearchResult poiDetailSearchResult = rjnn.get();
            if (poiDetailSearchResult != null) {
                int code = poiDetailSearchResult.getCode();
                if (code == MirrorBaseModel.CODE_SUCCESS) {
                    Bundle data = new Bundle();
                    PoiItem poi = poiDetailSearchResult.getPoiItem();
                    if (poi == null) {
                        data.putBoolean("isPoi", false);
                    } else {
                        data.putBoolean("isPoi", true);
                        data.putParcelable("data", poi);
                    }
                    data.putString("call_back_type", "MirrorSearchDetailDriver");
                    data.putBoolean("KEY_SHOW_NEARBY_SEARCH", getArguments().getBoolean("KEY_SHOW_NEARBY_SEARCH"));
                    data.putParcelable("parent_poi", object);
                    data.putInt("position", position);
                    data.putInt("search_type", searchType);
                    MirrorMapDriverManager driverManager = getDriverManager();
                    if (driverManager != null) {
                        // The lookup is asynchronous; if another layer has come on top in the
                        // meantime, nothing is opened.
                        if (driverManager.getTop() instanceof MirrorSearchDetailDriver) {
                            // Request code 0; the result comes back through onLayerResult.
                            getDriverManager().startForResult(new MirrorPoiDriver(), data, 0);
                        } else {
                            L.d(TAG(), "cann't enter MirrorPoiDriver when top driver changed !");
                        }
                    }
                } else {
                    MirrorBaseModel.mirrorToastSearchResult(getContext(), code, " " + object.getName());
                }
            }
        }
    };

    /**
     * Holds the current page's list by reference, plus the user's position at the time of the last
     * set, for the distance text.
     */
    public class ResultAdapter extends RecyclerView.Adapter<ViewHolder> {
        public List<SearchAddress> items;
        public LatLng userLatLng;
        private ResultAdapter() {
        }

        @Override
        public int getItemCount() {
            // items is null until set is called; in onCreate the adapter is attached only after
            // set.
            return items.size();
        }

        public SearchAddress getItemObject(int position) {
            return items.get(position);
        }

        /**
         * A null location keeps the previous userLatLng.
         */
        public void set(List<SearchAddress> list) {
            items = list;
            LocationInfo currentLocation = LocationProviderProxy.get().getCurrentLocation();
            if (currentLocation != null) {
                userLatLng = currentLocation.point;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            String distanceString = "";
            SearchAddress addresses = items.get(position);
            // The distance text stays empty without a user position or a point for the place;
            // otherwise the straight distance is cut to an int and formatted.
            if (userLatLng != null && addresses.getPoint() != null) {
                Context context = getContext();
                if (context != null) {
                    int distance = (int) MapUtil.calculateTowPointDistance(userLatLng, addresses.getPoint());
                    distanceString = MapUtil.getFormatDistance(context, distance);
                }
            }
            holder.set(addresses, distanceString, position);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(new MirrorSearchResultItem(parent.getContext()));
        }
    }

    /**
     * Acts on the chosen place by searchType: for 0, 1, 9 and 8 it saves or returns the place at
     * once when showNearbySearch is set, or returns it to the caller otherwise; any other type
     * opens route planning from the current location.
     */
    private void navigateToAddress(SearchAddress address) {
        boolean showNearbySearch = getArguments().getBoolean("KEY_SHOW_NEARBY_SEARCH");
        L.d(TAG(), "showNearbySearch = " + showNearbySearch + ",address = " + address);
        // The end-point name is recorded unless the route button text equals the set-way-point
        // string.
        if (address != null && routeLineView != null && getContext() != null
                && !TextUtils.equals(routeLineView.getText(), getContext().getText(R.string.set_way_point))) {
            L.d(TAG(), "onGoHereClick() address:" + address);
            LocationProviderProxy.get().setEndPointName(address.getName());
        }
        if (searchType == 0) {
            if (showNearbySearch) {
                onSetHome(address);
            } else {
                finishWithResult(address);
            }
        } else if (1 == searchType) {
            if (showNearbySearch) {
                onSetCompany(address);
            } else {
                finishWithResult(address);
            }
        } else if (9 == searchType) {
            if (showNearbySearch) {
                onSetWayPoint(address);
            } else {
                finishWithResult(address);
            }
        } else if (8 == searchType) {
            if (showNearbySearch) {
                onSetRoomDestination(address);
            } else {
                finishWithResult(address);
            }
        } else {
            LocationInfo currentLocation = LocationProviderProxy.get().getCurrentLocation();
            if (currentLocation == null) {
                MToast.show(getContext(), R.string.current_location_has_failure);
                return;
            }
            // The history write runs in the background, with errors mapped to 0; the route layer
            // below opens without waiting for it.
            model.addHistoryByPoi(this.context, address).onErrorReturn(e -> 0).subscribe(aInt -> {
                RouteSelectDriverData routeData = new RouteSelectDriverData();
                routeData.setStart(currentLocation.naviPoint);
                routeData.setEnd(address.getExitNaviPoint());
                routeData.setAddress(address.getName());
            });
            NaviLatLng end = address.getExitNaviPoint();
            // Route layer arguments: the current position as start, the place's exit point as end,
            // and the place itself.
            Runnable doAction = () -> {
                Bundle arg = new Bundle();
                arg.putParcelable("ROUTE_START", currentLocation.naviPoint);
                arg.putParcelable("ROUTE_END", end);
                arg.putParcelable("ROUTE_DESTINATION_INFO", address);
                if (getDriverManager() != null) {
                    getDriverManager().add(new MirrorRouteDriver(), arg);
                }
            };
            doAction.run();
        }
    }

    /**
     * Returns the place under "data" with RESULT_OK and closes, the same key onLayerResult reads
     * from a child.
     */
    private void finishWithResult(SearchAddress address) {
        Bundle data = new Bundle();
        data.putParcelable("data", address);
        this.setResult(Activity.RESULT_OK, data);
        this.finish();
    }

    /**
     * Returns the place under its own key and shows a success toast before closing.
     */
    public void onSetRoomDestination(@NonNull SearchAddress address) {
        Bundle data = new Bundle();
        data.putParcelable("KEY_ROOM_DESTINATION", address);
        this.setResult(Activity.RESULT_OK, data);
        MToast.show(R.string.set_address_success);
        this.finish();
    }

    public void onSetWayPoint(@NonNull SearchAddress address) {
        Bundle arg = new Bundle();
        arg.putParcelable("KEY_WAY_POINT", address);
        setResult(Activity.RESULT_OK, arg);
        this.finish();
    }

    /**
     * Saves the company address asynchronously; the handler ignores the returned value.
     */
    @SuppressLint("CheckResult")
    public void onSetCompany(@NonNull SearchAddress address) {
        BaseSearchModel.setCompanyDestination(context, address)
                .subscribe(rjnn -> onSetCompanyResult(rjnn));
    }

    /**
     * Sets result code 110 without a data bundle, then goes back through LayerManager instead of
     * calling finish.
     */
    private void onSetCompanyResult(RxJavaNonNull rjnn) throws Throwable {
        MToast.show(R.string.set_address_success);
        setResult(110);
        LayerManager.get().pressMirrorBack();
    }

    @SuppressLint("CheckResult")
    public void onSetHome(@NonNull SearchAddress address) {
        BaseSearchModel.setHomeDestination(context, address)
                .subscribe(rjnn -> onSetHomeResult(rjnn));
    }

    /**
     * Same as onSetCompanyResult but with result code 109.
     */
    private void onSetHomeResult(RxJavaNonNull rjnn) throws Throwable {
        MToast.show(R.string.set_address_success);
        setResult(109);
        LayerManager.get().pressMirrorBack();
    }

    /**
     * Numbered marker icon for item index 0 to 9; any other index falls back to the first icon, so
     * index 12 shows number 01.
     */
    @DrawableRes
    private int getNormalMarkerIcon(int index) {
        int resId;
        switch (index) {
            case 0:
                resId = R.drawable.general_map_marker_search_result_normal_01;
                break;
            case 1:
                resId = R.drawable.general_map_marker_search_result_normal_02;
                break;
            case 2:
                resId = R.drawable.general_map_marker_search_result_normal_03;
                break;
            case 3:
                resId = R.drawable.general_map_marker_search_result_normal_04;
                break;
            case 4:
                resId = R.drawable.general_map_marker_search_result_normal_05;
                break;
            case 5:
                resId = R.drawable.general_map_marker_search_result_normal_06;
                break;
            case 6:
                resId = R.drawable.general_map_marker_search_result_normal_07;
                break;
            case 7:
                resId = R.drawable.general_map_marker_search_result_normal_08;
                break;
            case 8:
                resId = R.drawable.general_map_marker_search_result_normal_09;
                break;
            case 9:
                resId = R.drawable.general_map_marker_search_result_normal_10;
                break;
            default:
                resId = R.drawable.general_map_marker_search_result_normal_01;
                break;
        }
        return resId;
    }

    /**
     * Checked counterpart of getNormalMarkerIcon, with the same index mapping and fallback.
     */
    @DrawableRes
    public final int getCheckedMarkerIcon(int index) {
        int resId;
        switch (index) {
            case 0:
                resId = R.drawable.general_map_marker_search_result_checked_01;
                break;
            case 1:
                resId = R.drawable.general_map_marker_search_result_checked_02;
                break;
            case 2:
                resId = R.drawable.general_map_marker_search_result_checked_03;
                break;
            case 3:
                resId = R.drawable.general_map_marker_search_result_checked_04;
                break;
            case 4:
                resId = R.drawable.general_map_marker_search_result_checked_05;
                break;
            case 5:
                resId = R.drawable.general_map_marker_search_result_checked_06;
                break;
            case 6:
                resId = R.drawable.general_map_marker_search_result_checked_07;
                break;
            case 7:
                resId = R.drawable.general_map_marker_search_result_checked_08;
                break;
            case 8:
                resId = R.drawable.general_map_marker_search_result_checked_09;
                break;
            case 9:
                resId = R.drawable.general_map_marker_search_result_checked_10;
                break;
            default:
                resId = R.drawable.general_map_marker_search_result_checked_01;
                break;
        }
        return resId;
    }
}
