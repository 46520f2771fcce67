/*
 * Drives a map page where the user picks a location by dragging the map, tapping a POI or jumping
 * to the current position. Each chosen point is reverse-geocoded into selectedLocation and its
 * address is shown in a ClickSelectDriverView. The constructor builds the view and registers with
 * EventBus. addSelfToMapView attaches the view, installs the map touch, camera and POI listeners
 * and then restores the initial selection; onRemove detaches all of them and unregisters. The
 * touch and camera listeners share the touch-down point, drag deltas, panelShown and
 * lastCameraPosition, so the panel floats during a gesture and the new centre is looked up only
 * after a real drag.
 */
package net.fennora.sytaren.navi.driver;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.animation.TranslateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.NaviLatLng;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.eventbus.EventCenter;
import net.fennora.sytaren.common.field.Motion;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.field.Page;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.navi.NewMapView;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.driver.bean.ClickSelectDriverData;
import net.fennora.sytaren.navi.driver.bean.DriverData;
import net.fennora.sytaren.navi.driver.bean.RouteSelectDriverData;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
import net.fennora.sytaren.navi.driver.view.ClickSelectDriverView;
import net.fennora.sytaren.navi.helper.ImHelper;
import net.fennora.sytaren.navi.location.LocationProviderProxy;
import net.fennora.sytaren.navi.model.LocationInfo;
import net.fennora.sytaren.navi.utils.SearchResultUtil;
import net.fennora.sytaren.speech.DestinationUpdateEntity;
import net.fennora.sytaren.speech.SpeechFragment;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.RxJavaNonNull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 点选
 */
public class ClickSelectDriver extends BaseMapDriver {
    /**
     * Created once in the constructor and reused across add and remove; every address and
     * favorite-label update goes through it.
     */
    public ClickSelectDriverView driverView;
    /**
     * Starts as an empty LocationInfo and is replaced by each successful lookup when it arrives;
     * the favorite and action handlers read whichever result was stored last.
     */
    @Nullable
    public LocationInfo selectedLocation = new LocationInfo();

    /**
     * createView must run before bindEvents, because bindEvents hands actionListener to driverView
     * and would otherwise hit a null view.
     */
    public ClickSelectDriver(@NonNull NewMapView mapView) {
        super(mapView);
        createView();
        bindEvents();
    }

    @Override
    public int type() {
        return 2;
    }

    @Override
    public void addSelfToMapView(@NonNull DriverData data) {
        super.addSelfToMapView(data);
        // add view
        mMapView.addView(driverView);
        driverView.onAddToMap(data);
        // Posted rather than called directly, so restoreSelection runs after the view has been
        // attached, when the width and height it halves for the map anchor have been measured.
        mMapView.post(() -> restoreSelection(data));
        // These three listeners are installed here and set back to null in onRemove, so the map
        // calls into this driver only while it is on the map view.
        mMapView.getMap().setOnMapTouchListener(mapTouchListener);
        mMapView.getMap().setOnCameraChangeListener(cameraChangeListener);
        mMapView.getMap().setOnPOIClickListener(poiClickListener);
        // 创建上浮与下降的动画
        slideUpAnimation = new TranslateAnimation(0, 0, 0, -30);
        slideUpAnimation.setDuration(100);
        slideUpAnimation.setFillAfter(true);
        slideDownAnimation = new TranslateAnimation(0, 0, -30, 0);
        slideDownAnimation.setDuration(100);
        slideDownAnimation.setFillAfter(true);
    }

    public final void restoreSelection(@NonNull DriverData data) {
        // Anchoring the map at the view centre (540, 960 for a 1080x1920 view) makes moveToPoint
        // and the centre lookup in onCameraChangeFinish refer to the same pixel. The camera is
        // recorded first so the ACTION_UP comparison has a baseline before any drag.
        mMapView.getMap().setPointToCenter(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        lastCameraPosition = mMapView.getMap().getCameraPosition();
        // 绑定进入该页面传递的当前地址信息
        final ClickSelectDriverData clickSelectDriverData = data.getClickSelectDriverData();
        // There are three cases. With no click-select data, or with data that has no point, the
        // map goes to the current location. With a point, it zooms to 15 there and
        // reverse-geocodes that point.
        if (clickSelectDriverData == null) {
            // 定位到当前位置，并更新当前地址
            moveToCurrentLocation();
        } else {
            LatLng latLng = clickSelectDriverData.getPoint();
            if (latLng == null) {
                moveToCurrentLocation();
            } else {
                mMapView.moveToPoint(latLng, 15);
                final String address = clickSelectDriverData.getAddress();
                // With no address supplied, the panel shows the geocoded text. In the other branch
                // the geocoded info is kept, but its address is overwritten with the supplied one.
                if (TextUtils.isEmpty(address)) {
                    BaseSearchModel.getAddressByPoint(mContext, latLng)
                            .subscribe(info -> {
                                // CODE_SUCCESS stores the result. Order id -1 then asks for
                                // favorite status to pick the button label, and any other id shows
                                // only the address. PRE_QUERY and NOT_FOUND show the info's own
                                // errorDescription. Other codes leave the panel unchanged.
                                switch (info.code) {
                                    case LocationInfo.CODE_SUCCESS:
                                        selectedLocation = info;
                                        if (mDriverData != null) {
                                            if (mDriverData.getOrderId() == -1) {
                                                // A failed favorite query becomes an empty
                                                // RxJavaNonNull, so get() returns null and the label
                                                // falls back to enter_favorite.
                                                BaseSearchModel.getFavorite(mContext, SearchResultUtil.convert(selectedLocation))
                                                        .onErrorReturn(throwable -> new RxJavaNonNull<>())
                                                        .subscribe(result -> driverView.updateFavoriteAddress(selectedLocation.address, result.get() == null || !result.get().isFavorite() ? R.string.enter_favorite : R.string.cancel_favorite)
                                                        );
                                            } else {
                                                driverView.updateAddress(selectedLocation.address);
                                            }
                                        }
                                        break;
                                    case LocationInfo.CODE_PRE_QUERY:
                                    case BaseSearchModel.CODE_NOT_FOUND:
                                        driverView.updateAddress(info.errorDescription);
                                        break;
                                    default:
                                        break;
                                }
                            });
                } else {
                    BaseSearchModel.getAddressByPoint(mContext, latLng)
                            .subscribe(info -> {
                                switch (info.code) {
                                    case LocationInfo.CODE_SUCCESS:
                                        selectedLocation = info;
                                        // The supplied label replaces the geocoder's address, so
                                        // it is what the panel shows and what favorites or
                                        // destinations are saved with.
                                        selectedLocation.address = address;
                                        if (mDriverData != null) {
                                            if (mDriverData.getOrderId() == -1) {
                                                BaseSearchModel.getFavorite(mContext, SearchResultUtil.convert(selectedLocation))
                                                        .onErrorReturn(throwable -> new RxJavaNonNull<>())
                                                        .subscribe(result -> driverView.updateFavoriteAddress(selectedLocation.address, result.get() == null || !result.get().isFavorite() ? R.string.enter_favorite : R.string.cancel_favorite));
                                            } else {
                                                driverView.updateAddress(selectedLocation.address);
                                            }
                                        }
                                        break;
                                    case LocationInfo.CODE_PRE_QUERY:
                                    case BaseSearchModel.CODE_NOT_FOUND:
                                        driverView.updateAddress(info.errorDescription);
                                        break;
                                    default:
                                        break;
                                }
                            });
                }
            }
        }
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // Clearing the listeners stops touch, camera and POI callbacks from reaching a driver that
        // is no longer displayed.
        mMapView.getMap().setOnMapTouchListener(null);
        mMapView.getMap().setOnCameraChangeListener(null);
        mMapView.getMap().setOnPOIClickListener(null);
        // remove view
        mMapView.removeView(driverView);
        // The guard pairs with the one in bindEvents, so removing the driver twice does not
        // unregister it twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        driverView.onThemeChanged(theme);
    }

    @Override
    public void onTrafficEnabled(boolean enabled) {
        driverView.onTrafficEnabled(enabled);
    }

    @NonNull
    @Override
    public Page page() {
        return Page.MAP_CLICK_SELECT;
    }

    @Override
    public void onChangeRoomDestinationSuccess() {
        // Whatever SytarenDialogUtil is showing is closed before leaving the page on success, or
        // before showing the failure toast.
        SytarenDialogUtil.dismiss();
        ((BaseActivity) mContext).onBackPressed();// 设置完成后返回地图页
    }

    @Override
    public void onChangeRoomDestinationFailure(int error) {
        SytarenDialogUtil.dismiss();
        CToast.show("终点设置失败");
    }

    private void createView() {
        driverView = new ClickSelectDriverView(mContext);
    }

    /**
     * With no cached location, the panel shows the failure text and the camera stays put.
     * Otherwise the map zooms to 15 on the current point. A lookup error reaches onAddressResolved
     * as null, which returns at once and leaves the previous address displayed.
     */
    private void moveToCurrentLocation() {
        LocationInfo locationInfo = LocationProviderProxy.get().getCurrentLocation();
        if (locationInfo == null) {
            driverView.updateAddress("获取位置失败");
        } else {
            mMapView.moveToPoint(locationInfo.point, 15);
            BaseSearchModel.getAddressByPoint(mContext, locationInfo.point)
                    .subscribe(this::onAddressResolved, throwable -> onAddressResolved(null));
        }
    }

    /**
     * This mirrors the inline lookup handlers, except that PRE_QUERY and NOT_FOUND show fixed
     * texts instead of errorDescription. Those texts are among the strings that onFavoriteClick
     * and onActionClick refuse to act on.
     */
    public final void onAddressResolved(LocationInfo info) {
        if (info == null) {
            return;
        }
        switch (info.code) {
            case LocationInfo.CODE_SUCCESS:
                selectedLocation = info;
                if (mDriverData != null) {
                    if (mDriverData.getOrderId() == -1) {
                        BaseSearchModel.getFavorite(mContext, SearchResultUtil.convert(selectedLocation))
                                .onErrorReturn(throwable -> new RxJavaNonNull<>())
                                .subscribe(data -> driverView.updateFavoriteAddress(
                                        selectedLocation.address, data.get() == null || !data.get().isFavorite() ? R.string.enter_favorite : R.string.cancel_favorite
                                ));
                    } else {
                        driverView.updateAddress(selectedLocation.address);
                    }
                }
                break;
            case LocationInfo.CODE_PRE_QUERY:
                driverView.updateAddress("正在查询中");
                break;
            case BaseSearchModel.CODE_NOT_FOUND:
                driverView.updateAddress("地址查询失败");
                break;
            default:
                break;
        }
    }

    // 绑定各个事件监听
    private void bindEvents() {
        // 绑定操作监听
        driverView.setActionListener(actionListener);
        // Registration is guarded so a second call cannot register the same instance twice;
        // onRemove undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        checkPermission();
    }

    /**
     * 视图操作监听
     */
    @NonNull
    public ClickSelectDriverView.OnActionListener actionListener = new ClickSelectDriverView.OnActionListener() {

        @Override
        public void onBackClick() {
            ((BaseActivity) mContext).onBackPressed();
        }

        @Override
        public void onTopInputClick() {
            // The shared DriverData gets from value 2 and is handed to driver 3. Nothing happens
            // when there is no DriverData.
            if (mDriverData != null) {
                mDriverData.setFrom(2);
                mMapView.replaceDriver(3, mDriverData);
            }
        }

        @Override
        public void onLocationClick() {
            moveToCurrentLocation();
        }

        @Override
        public void onTrafficClick(boolean isOpen) {
            // The status action is reported before the map layer is switched; onTrafficEnabled
            // later forwards the map's traffic state to the view.
            if (isOpen) {
                ClickSelectDriver.this.onStatusAction(NewMotion.GLOBAL_STATUS, Motion.MAP_GENERAL_CLICK_TRAFFIC_OPEN.toString());
            } else {
                ClickSelectDriver.this.onStatusAction(NewMotion.GLOBAL_STATUS, Motion.MAP_GENERAL_CLICK_TRAFFIC_CLOSE.toString());
            }
            mMapView.setTrafficEnabled(isOpen);
        }

        @Override
        public void onVoiceClick() {
            // The order id picks speechSource: 0 gives "home_address", 1 gives "company_address",
            // and any other id, including -1 and 8, gives "navi_simple". The other bundle entries
            // are the same in every branch.
            if (mDriverData != null) {
                int orderId = mDriverData.getOrderId();
                if (orderId == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("speechSource", "home_address");
                    bundle.putBoolean("showSimpleUI", true);
                    bundle.putInt("speechFrom", 1);
                    ActivityBridge.getImpl().addFragment(new SpeechFragment(), bundle);
                } else if (orderId == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("speechSource", "company_address");
                    bundle.putBoolean("showSimpleUI", true);
                    bundle.putInt("speechFrom", 1);
                    ActivityBridge.getImpl().addFragment(new SpeechFragment(), bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("speechSource", "navi_simple");
                    bundle.putBoolean("showSimpleUI", true);
                    bundle.putInt("speechFrom", 1);
                    ActivityBridge.getImpl().addFragment(new SpeechFragment(), bundle);
                }
            }
        }

        @Override
        public void onZoomInClick() {
            mMapView.zoomIn();
        }

        @Override
        public void onZoomOutClick() {
            mMapView.zoomOut();
        }

        @Override
        public void onFavoriteClick(@NonNull String currentAddress, @NonNull String favStr) {
            // An empty text or a placeholder status text is not a real address, so the user is
            // asked to retry. favStr is compared with the enter_favorite label to choose between
            // adding and removing the favorite.
            if (TextUtils.isEmpty(currentAddress) ||
                    "获取位置失败".equals(currentAddress) ||
                    "地址查询失败".equals(currentAddress) ||
                    "正在查询中".equals(currentAddress)) {
                CToast.show("请重试");
                return;
            }
            if (favStr.equals(mContext.getString(R.string.enter_favorite))) {
                if (selectedLocation != null) {
                    // onErrorReturn turns a failure into 0, so the follow-up callback runs either
                    // way and sets the label from the branch taken; neither callback reads the
                    // value.
                    BaseSearchModel.addFavorite(mContext, selectedLocation)
                            .onErrorReturn(throwable -> 0)
                            .subscribe(this::onFavoriteAdded);
                }
            } else {
                if (selectedLocation != null) {
                    BaseSearchModel.removeFavorite(mContext, selectedLocation)
                            .onErrorReturn(throwable -> 0)
                            .subscribe(this::onFavoriteRemoved);
                }
            }
        }

        // The integer result is ignored. The label is set to cancel_favorite together with the
        // address of the current selectedLocation.
        public final void onFavoriteAdded(Integer i) throws Throwable {
            driverView.updateFavoriteAddress(
                    selectedLocation.address, R.string.cancel_favorite
            );
        }

        public final void onFavoriteRemoved(Integer i) throws Throwable {
            driverView.updateFavoriteAddress(
                    selectedLocation.address, R.string.enter_favorite
            );
        }

        @Override
        public void onActionClick(@NonNull String currentAddress) {
            // The network-avoid string is rejected here as well as the placeholders, so an action
            // needs a real resolved address.
            final String networkAvoid = mContext.getString(R.string.xd_stander_network_avoid);
            if (TextUtils.isEmpty(currentAddress) ||
                    "获取位置失败".equals(currentAddress) ||
                    "地址查询失败".equals(currentAddress) ||
                    TextUtils.equals(networkAvoid, currentAddress) ||
                    "正在查询中".equals(currentAddress)) {
                CToast.show("请重试");
                return; // 无内容,不操作
            }
            // A missing DriverData is treated like -1, which takes the route-selection branch.
            final int orderId = mDriverData != null ? mDriverData.getOrderId() : -1;
            if (orderId != -1) {
                // Order ids other than 0, 1 and 8 fall through the switch and do nothing.
                switch (orderId) {
                    case 0: // 设置终点为家
                        if (selectedLocation != null) {
                            // A failed call reaches onHomeSetResult as null, which opens the
                            // home-not-set dialog instead of a success toast.
                            BaseSearchModel.setHomeDestination(mContext, selectedLocation)
                                    .subscribe(this::onHomeSetResult, throwable -> onHomeSetResult(null));
                        }
                        break;
                    case 1: // 设置终点为公司
                        if (selectedLocation != null) {
                            BaseSearchModel.setCompanyDestination(mContext, selectedLocation)
                                    .subscribe(this::onCompanySetResult, throwable -> onCompanySetResult(null));
                        }
                        break;
                    case 8:
                        // roomId is null when no click-select data is present. When the map view
                        // has no ImHelper, nothing is sent.
                        ClickSelectDriverData clickSelectDriverData = mDriverData.getClickSelectDriverData();
                        String roomId = clickSelectDriverData != null ? clickSelectDriverData.getRoomId() : null;
                        ImHelper imHelper = mMapView.getImHelper();
                        if (imHelper != null) {
                            imHelper.setRoomEndLocation(selectedLocation, roomId);
                        }
                        break;
                }
            } else {
                if (selectedLocation != null) {
                    // A route needs the current location as its start. Without it a toast is
                    // shown. Without a naviPoint on the selected location the tap silently does
                    // nothing.
                    LocationInfo locationStart = LocationProviderProxy.get().getCurrentLocation();
                    if (locationStart == null) {
                        CToast.show(R.string.current_location_has_failure);
                        return;
                    }
                    final NaviLatLng end = selectedLocation.naviPoint;
                    if (end != null) {
                        final NaviLatLng start = locationStart.naviPoint;
                        final RouteSelectDriverData driverData = new RouteSelectDriverData();
                        driverData.setStart(start);
                        driverData.setEnd(end);
                        driverData.setAddress(selectedLocation.address);
                        mDriverData.setRouteSelectDriverData(driverData);
                        mDriverData.setFrom(2);
                        // The route data and from value 2 ride on the same DriverData into driver
                        // 5.
                        mMapView.replaceDriver(5, mDriverData);
                    }
                }
            }
        }

        // Null means the set call failed, and the dialog offers to set home. Otherwise a toast is
        // shown and the map returns to the driver id that popFrom yields, carrying the same
        // DriverData.
        public final void onHomeSetResult(RxJavaNonNull data) throws Throwable {
            if (null == data) {
                showDialog(0);
            } else {
                CToast.show(R.string.set_address_success);
                mMapView.replaceDriver(mDriverData.popFrom(), mDriverData);
            }
        }

        // Same flow as onHomeSetResult, but for the company case; failure opens dialog type 1.
        public final void onCompanySetResult(RxJavaNonNull data) throws Throwable {
            if (null == data) {
                showDialog(1);
            } else {
                CToast.show(R.string.set_address_success);
                mMapView.replaceDriver(mDriverData.popFrom(), mDriverData);
            }
        }
    };

    /**
     * Type 0 fills the home texts and type 1 the company texts. Any other type leaves both empty,
     * and its confirm does nothing. When the factory returns null, no dialog is shown.
     */
    private void showDialog(int type) {
        String title = "";
        String msg = "";
        if (type == 0) {
            title = mContext.getString(R.string.home_not_set);
            msg = mContext.getString(R.string.go_set_home);
        } else if (type == 1) {
            title = mContext.getString(R.string.company_not_set);
            msg = mContext.getString(R.string.go_set_company);
        }

        final StandardDialog dialog = VirtualDialogFactory.create(StandardDialog.class);
        if (dialog != null) {
            dialog.setTitle(title);
            dialog.setContent(msg);

            dialog.setActionListener(new StandardDialog.ActionListener() {
                @Override
                public void onConfirmClick() {
                    // Confirm opens SearchFragment in add-location mode, with the matching
                    // favorite type and the dialog type as KEY_FROM. Cancel only closes the
                    // dialog.
                    if (type == 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(NewPageEditFavPresenter.KEY_TYPE, EditPageEditFavFragment.TYPE_HOME);
                        bundle.putBoolean(NewPageEditFavPresenter.KEY_IS_FOR_ADD_LOCATION, true);
                        bundle.putInt(SearchFragment.KEY_FROM, type);
                        ActivityBridge.getImpl().addFragment(new SearchFragment(), bundle);
                    } else if (type == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt(NewPageEditFavPresenter.KEY_TYPE, EditPageEditFavFragment.TYPE_COMPANY);
                        bundle.putBoolean(NewPageEditFavPresenter.KEY_IS_FOR_ADD_LOCATION, true);
                        bundle.putInt(SearchFragment.KEY_FROM, type);
                        ActivityBridge.getImpl().addFragment(new SearchFragment(), bundle);
                    }
                }

                @Override
                public void onCancelClick() {
                }
            });

            dialog.show();
        }
    }

    /**
     * The touch-down point and the absolute distance from it to the latest MOVE position are kept;
     * onCameraChangeFinish reads the deltas as its drag test and clears them.
     */
    public float touchDownX;
    public float touchDownY;
    public float cameraDeltaX;
    public float cameraDeltaY;
    /**
     * True from slide-up until slide-down, so each animation starts once per gesture.
     */
    public boolean panelShown;
    public TranslateAnimation slideUpAnimation;
    public TranslateAnimation slideDownAnimation;
    /**
     * Set in restoreSelection and on every camera-change finish. ACTION_UP compares against it to
     * tell a plain tap from a gesture that moved the map.
     */
    public CameraPosition lastCameraPosition;

    @NonNull
    public AMap.OnMapTouchListener mapTouchListener = new AMap.OnMapTouchListener() {
        @Override
        public void onTouch(@NonNull MotionEvent event) {
            // Example: down at (100, 200) and a move to (103, 209) give deltas 3 and 9. The camera
            // finish then sees 9 > 5 and looks up the centre. A tap that does not move the camera
            // lowers the panel on ACTION_UP. Otherwise the panel stays raised until
            // onCameraChangeFinish lowers it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    if (!panelShown) {
                        panelShown = true;
                        driverView.startUpAnimation(slideUpAnimation);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    cameraDeltaX = Math.abs(event.getX() - touchDownX);
                    cameraDeltaY = Math.abs(event.getY() - touchDownY);
                    break;
                case MotionEvent.ACTION_UP:
                    // 地图未移动时，将上浮的视图恢复
                    CameraPosition cameraPosition = mMapView.getMap().getCameraPosition();
                    if (lastCameraPosition.equals(cameraPosition) && panelShown) {
                        panelShown = false;
                        driverView.startDownAnimation(slideDownAnimation);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @NonNull
    public AMap.OnCameraChangeListener cameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Every finished camera change becomes the new baseline and lowers a raised panel.
            lastCameraPosition = cameraPosition;
            if (panelShown) { // 如果视图上浮了 就下降
                panelShown = false;
                driverView.startDownAnimation(slideDownAnimation);
            }
            // Only a gesture that moved more than 5 px along either axis triggers a lookup. Moves
            // from the location button or a POI tap, which come without such a drag, do not query
            // again.
            if (cameraDeltaX > 5 || cameraDeltaY > 5) {
                // 查询地图中心点的地址
                Point centerPoint = new Point(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
                LatLng centerLatLng = mMapView.getMap().getProjection().fromScreenLocation(centerPoint);
                // The deltas are cleared before the async lookup, so a later camera finish with no
                // new drag does not repeat it.
                cameraDeltaX = cameraDeltaY = 0;
                BaseSearchModel.getAddressByPoint(mContext, centerLatLng)
                        .subscribe(info -> {
                            switch (info.code) {
                                case LocationInfo.CODE_SUCCESS:
                                    selectedLocation = info;
                                    if (mDriverData != null) {
                                        if (mDriverData.getOrderId() == -1) {
                                            // The test is written the other way round here, but it
                                            // gives the same labels as restoreSelection:
                                            // cancel_favorite only when a favorite exists and is
                                            // marked as one.
                                            BaseSearchModel.getFavorite(mContext, SearchResultUtil.convert(selectedLocation))
                                                    .onErrorReturn(throwable -> new RxJavaNonNull<>())
                                                    .subscribe(data -> driverView.updateFavoriteAddress(
                                                            selectedLocation.address, data.get() != null && data.get().isFavorite() ? R.string.cancel_favorite : R.string.enter_favorite
                                                    ));
                                        } else {
                                            driverView.updateAddress(selectedLocation.address);
                                        }
                                    }
                                    break;
                                case LocationInfo.CODE_PRE_QUERY:
                                case BaseSearchModel.CODE_NOT_FOUND:
                                    driverView.updateAddress(info.errorDescription);
                                    break;
                                default:
                                    break;
                            }
                        });
            }
        }
    };

    @NonNull
    public AMap.OnPOIClickListener poiClickListener = new AMap.OnPOIClickListener() {
        @Override
        public void onPOIClick(@Nullable Poi poi) {
            // A null POI is ignored. For a real POI, the map recentres on it and its coordinate is
            // geocoded.
            if (poi != null) {
                // 获取到了有效的  请处理更新地址信息
                final String poiAddress = poi.getName();
                LatLng latLng = poi.getCoordinate();
                mMapView.moveToPoint(latLng);
                BaseSearchModel.getAddressByPoint(mContext, latLng)
                        .subscribe(info -> {
                            switch (info.code) {
                                case LocationInfo.CODE_SUCCESS:
                                    selectedLocation = info;
                                    // The POI name replaces the geocoded address, so the panel and
                                    // any saved favorite or destination carry the name.
                                    selectedLocation.address = poiAddress;
                                    if (mDriverData != null) {
                                        if (mDriverData.getOrderId() == -1) {
                                            BaseSearchModel.getFavorite(mContext, SearchResultUtil.convert(selectedLocation))
                                                    .onErrorReturn(throwable -> new RxJavaNonNull<>())
                                                    .subscribe(data -> driverView.updateFavoriteAddress(
                                                            selectedLocation.address, data.get() != null && data.get().isFavorite() ? R.string.cancel_favorite : R.string.enter_favorite
                                                    ));
                                        } else {
                                            driverView.updateAddress(selectedLocation.address);
                                        }
                                    }
                                    break;
                                case LocationInfo.CODE_PRE_QUERY:
                                case BaseSearchModel.CODE_NOT_FOUND:
                                    driverView.updateAddress(info.errorDescription);
                                    break;
                                default:
                                    break;
                            }
                        });
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull EventCenter eventCenter) {
        // Only event codes 1100 and 1101 are handled, and only when the data is a
        // DestinationUpdateEntity whose from is 1. That is the same value onVoiceClick puts under
        // speechFrom. All speech fragments are then closed and the page is left.
        if (eventCenter.getEventCode() == 1100
                || eventCenter.getEventCode() == 1101) {
            Object obj = eventCenter.getData();
            if (obj instanceof DestinationUpdateEntity && ((DestinationUpdateEntity) obj).getFrom() == 1) {
                ActivityBridge.getImpl().popAllSpeechFragment();
                ((BaseActivity) mContext).onBackPressed();// 设置完成后返回地图页
            }
        }
    }

    /**
     * Speech zoom commands reuse the button handlers, so voice and tap zoom behave alike.
     */
    @Override
    public void onSpeechMapZoomIn() {
        actionListener.onZoomInClick();
    }

    @Override
    public void onSpeechMapZoomOut() {
        actionListener.onZoomOutClick();
    }
}
