/*
 * Implements the interface the map module calls into and routes each request to the host app's
 * singletons for layers, car projection, permissions, license and auth, speech and group voice.
 * The main flow is activation. activeBMap checks the network and vehicle type, then runs
 * activeBMapLicense and, on success, activeBMapAuth. It posts every outcome to the main thread,
 * both to the passed callback and to the listeners added through registerBMapActiveListener.
 * getBMapActive answers the same question at once from cached flags. Shared state is the car
 * display metrics, the protocol listener and the single protocol dialog field, which is cleared on
 * dismiss.
 */
package net.sytaren.engine.map.baidu.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.baidumap.bridge.EngineBaiduBridgeInterface;
import net.sytaren.baidumap.communication.DataInputManager;
import net.sytaren.baidumap.event.ListenerImp;
import net.sytaren.baidumap.model.SafeAreaConfig;
import net.sytaren.baidumap.utils.BMapAuthManager;
import net.sytaren.baidumap.utils.BdSearchManager;
import net.sytaren.engine.map.MapManager;
import net.sytaren.engine.map.TrtcInfoManager;
import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.baidumap.GroupInfoController;
import net.fennora.sytaren.baidumap.MapInterruptController;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.bridge.BMapEngineBridge;
import net.fennora.sytaren.bridge.GroupTalkBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MirrorNaviProtocolDialog;
import net.fennora.sytaren.common.base.mirror.VirtualContext;
import net.fennora.sytaren.common.base.mirror.VirtualScreenRootManager;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.group.GroupManagerBridge;
import net.fennora.sytaren.group.intercom.GenerateAudioManager;
import net.fennora.sytaren.mapengine.MapEngineController;
import net.fennora.sytaren.navi.layer.NavigationLineSettingLayer;
import net.fennora.sytaren.navi.map_license.MapLicenseManager;
import net.fennora.sytaren.navi.state.SupportNaviMode;
import net.fennora.sytaren.navi.utils.PxcOrBleConnectedHelp;
import net.fennora.sytaren.permission.CheckingPermission;
import net.fennora.sytaren.permission.CheckingPermissionEntityUtils;
import net.fennora.sytaren.permission.MirrorPermissionLayer;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.BacKMirrorTools;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.ConnectHelper;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.LocationPermissionManager;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.PermissionRequestManager;
import net.fennora.sytaren.utils.Protocol;
import net.fennora.sytaren.utils.SpUtil;

public class EngineBaiduBridgeImpl implements EngineBaiduBridgeInterface {
    public static final String TAG = "EngineBaiduBridgeImpl";
    /**
     * Static, so it is shared by every instance; phoneBaiduMapIsVisible only reads it, and nothing
     * in this class assigns it after the initial true.
     */
    public static boolean mPhoneBaiduMapIsVisible = true;

    /**
     * Preference key that says whether the protocol dialog must still be shown; it is read with
     * default true and set to false only when the user accepts.
     */
    public static final String SP_KEY_SHOW_NAVI_PROTOCOL = "SHOW_NAVI_PROTOCOL_BMAP";

    /**
     * Metrics of whatever context was passed to intCarDisplayMetrics; null until that call.
     */
    public DisplayMetrics carDisplayMetrics;

    /**
     * Optional observer told when the protocol dialog shows and which answer the user gives; set
     * by setOnNaviProtocolListener, and every use is null-checked.
     */
    public EngineBaiduBridge.onShowListener mOnProtocolListener = null;
    /**
     * Registry of activation listeners; each activeBMap outcome is broadcast here as well as to
     * the per-call callback.
     */
    public final ListenerImp<EngineBaiduBridge.OnActiveBaiduCallBack> mOnActiveBaiduCallBack = new ListenerImp<>();

    /**
     * Protocol dialog currently open, or null; while it is non-null showNaviProtocol creates no
     * second dialog.
     */
    public MirrorNaviProtocolDialog dialog;

    /**
     * Returns a fixed 1 whatever the context; the density-based ratio comes from getMapScale.
     */
    public float getBMapScale(@NonNull Context context) {
        return 1f;
    }

    /**
     * Makes the auth manager's running flag follow activity lifecycle: any pause sets it false and
     * any resume sets it true, so the last transition wins.
     */
    public void init() {
        ActivityStackManager.getInstance().addActivityLifeListener(new ActivityStackManager.OnActivityLifeListener() {
            @Override
            public void onActivityPause(Activity activity) {
                L.d(TAG, "onActivityPause activity = " + activity.getClass().getName());
                BMapAuthManager.get().setRunningAppProcesses(false);
            }

            @Override
            public void onActivityResume(Activity activity) {
                L.d(TAG, "onActivityResume activity = " + activity.getClass().getName());
                BMapAuthManager.get().setRunningAppProcesses(true);
            }

        });
    }

    /**
     * Only a true status acts, switching the navigation engine to type 11; false is just logged.
     */
    public void notifyNaviStatus(boolean b) {
        L.d(TAG, "notifyNaviStatus b = " + b);
        if (b) {
            MapEngineController.get().switchNaviEngine(11);
        }
    }

    public boolean phoneBaiduMapIsVisible() {
        return mPhoneBaiduMapIsVisible;
    }

    @Override
    public void intCarDisplayMetrics(Context context) {
        // The metrics belong to whichever context the caller supplies, so the caller must pass the
        // car display context for the field to hold car values.
        carDisplayMetrics = context.getResources().getDisplayMetrics();
        L.d(TAG, "intCarDisplayMetrics 车机 metrics = " + carDisplayMetrics);
    }

    /**
     * Permission type 13 is required outright, and type 8 then suffices on its own. Otherwise the
     * result is true only if background location was already requested and no permission request
     * is in progress. Example: 13 granted, 8 denied, background already requested, a request still
     * running gives false.
     */
    public boolean shouldShowInputWhenBeginSearch(Context context) {
        if (!PermissionCheck.checkPermissionGrant(context, 13)) {
            return false;
        }
        if (PermissionCheck.checkPermissionGrant(context, 8)) {
            return true;
        }
        if (LocationPermissionManager.getInstance().isHasRequestBackgroundLocationPermission()) {
            return !PermissionRequestManager.getManager().isRequestState();
        }
        return false;
    }

    public void closeAppInputKeyboard() {
        BacKMirrorTools.Companion.unRegitSoftInput();
    }

    /**
     * Of the phone-side soft input callbacks, only edit-done has an effect: it forwards the
     * keyboard search action to the data input manager. The others log or return defaults, with
     * shade state always false.
     */
    public void openAppInputKeyboard(EditText editText) {
        BacKMirrorTools.Companion.registSoftInput(editText, new BacKMirrorTools.EditFinishCallBack() {
            @Override
            public boolean getShadeState() {
                L.d(TAG, "setShadeState:");
                return false;
            }

            @Override
            public void onEditDown() {
                L.d(TAG, "onEditDown:");
                DataInputManager.get().onKeyboardSearchClick();
            }

            @Override
            @NonNull
            public Void onItemClick(int position) {
                L.d(TAG, "onItemClick:" + position);
                return null;
            }

            @Override
            public void onTextChanged(@Nullable String str) {
                L.d(TAG, "onTextChanged:" + str);
            }

            @Override
            public void setShadeState(boolean flag) {
                L.d(TAG, "setShadeState:" + flag);
            }

            @Override
            @NonNull
            public Void onLoadMore() {
                return null;
            }
        });
    }

    public void openAppInputKeyboardInCar(final EditText editText) {
        L.d(TAG, "openAppInputKeyboardInCar");
        LayerManagerImpl impl = LayerManager.get().getCarImpl();
        if (impl != null) {
            L.d(TAG, "openAppInputKeyboardInCar top:" + impl.getTop());
        }
        // With the mirror permission layer on top of the car layer stack, the method logs and
        // returns before registering input.
        if (impl != null && impl.getTop() instanceof MirrorPermissionLayer) {
            L.e(TAG, "openAppInputKeyboardInCar: MirrorPermissionLayer layer is top");
            return;
        }
        // Every callback here is a no-op or returns a default, including hideSearch returning
        // false.
        BacKMirrorTools.Companion.registSoftInput(editText, new BacKMirrorTools.EditFinishCallBack() {
            @Override
            public boolean getShadeState() {
                return false;
            }

            @Override
            public void onEditDown() {
            }

            @Override
            @NonNull
            public Void onItemClick(int position) {
                return null;
            }

            @Override
            public void onTextChanged(@Nullable String str) {
            }

            @Override
            public boolean hideSearch() {
                return false;
            }

            @Override
            public void setShadeState(boolean flag) {
            }

            @Override
            @NonNull
            public Void onLoadMore() {
                return null;
            }
        });
    }

    public void closeAppInputKeyboardInCar() {
        L.d(TAG, "closeAppInputKeyboardInCar");
        // Closing the car keyboard stops the safe-drive overlay instead of unregistering soft
        // input as closeAppInputKeyboard does.
        BacKMirrorTools.Companion.stopSafeDriveOverlay();
    }

    public void onPlayTTSText(String speech, int bPreempt, String speechId) {
        L.d(TAG, "onPlayTTSText: " + String.format("[speech %s, bPreempt %s, speechId %s]", speech, bPreempt, speechId));
        // Inserts the bracketed tag after the first character of this phrase before playback; a
        // null speech throws here.
        speech = speech.replaceAll("一路", "一[=yi1]路");
        // Strips every phrase in the alternation and passes the preempt flag through; speechId is
        // only logged.
        MapEngineController.get().playTts(speech.replaceAll("(百度|小度|即将开启车道级导航|萝卜快跑提醒)", ""), bPreempt);
    }

    public int onTTSStatus() {
        return MapEngineController.get().getTtsStatus();
    }

    /**
     * Returns the stored flag, so true means agreement is still pending, not that a dialog
     * appeared. A null listener shows nothing. A false flag calls onAgree at once with no dialog.
     */
    public boolean showNaviProtocol(OnActionListener actionListener) {
        Context mContext = MainApplication.getInstance();
        boolean isShow = SpUtil.getBoolean(mContext, SP_KEY_SHOW_NAVI_PROTOCOL, true);
        if (actionListener != null) {
            if (isShow) {
                Context dialogCtx = ActivityStackManager.getInstance().getTopActivity();
                PXCForCar pxcForCar = PXCService.getInstance(mContext).getPXCForCar();
                // In cover mode with a live connection the dialog goes on the presentation's
                // context; otherwise only a BaseActivity on top qualifies. A null context shows
                // nothing and the method still returns true.
                if (pxcForCar.isCoverMode() && pxcForCar.isConnecting()) {
                    Dialog presentation = ActivityBridge.getImpl().getPresentation();
                    dialogCtx = (presentation != null) ? presentation.getContext() : null;
                } else {
                    dialogCtx = (dialogCtx instanceof BaseActivity) ? dialogCtx : null;
                }
                // If a dialog is already open, the call does nothing more and the new
                // actionListener is never attached.
                if (dialogCtx != null && dialog == null) {
                    dialog = DialogFactory.createDialog(dialogCtx, MirrorNaviProtocolDialog.class);
                    // A factory failure returns true with nothing shown and the lock view
                    // untouched.
                    if (dialog == null) {
                        return isShow;
                    }

                    BMapEngineBridge.getImpl().setLockView(false);
                    dialog.setActionListener(new MirrorNaviProtocolDialog.OnActionListener() {
                        @Override
                        public void onRefuse() {
                            actionListener.onRefuse();
                            if (mOnProtocolListener != null) {
                                mOnProtocolListener.onRefuse();
                            }
                        }

                        @Override
                        public void onSure() {
                            // Only acceptance clears the flag; refusal leaves it true, so the next
                            // call shows the dialog again.
                            SpUtil.put(mContext, SP_KEY_SHOW_NAVI_PROTOCOL, false);
                            actionListener.onAgree();
                            if (mOnProtocolListener != null) {
                                mOnProtocolListener.onAgree();
                            }
                        }
                    });
                    // Clearing the field on dismiss is what allows a later call to build a fresh
                    // dialog.
                    dialog.setOnDismissListener(dialogInterface -> dialog = null);
                    if (mOnProtocolListener != null) {
                        mOnProtocolListener.onShow(true);
                    }
                    dialog.show();
                }
            } else {
                actionListener.onAgree();
            }
        }
        return isShow;
    }

    public void closeMute(boolean b) {
        GenerateAudioManager.getInstance().closeMute(b);
    }

    public void onMemberLeftBcst() {
        //群成员退出广播
        BdSearchManager.get().onBackCarPosition(new int[]{2});
        GroupManagerBridge.getInstance().groupDisconnect();
        GenerateAudioManager.getInstance().exitRoom();
    }

    public boolean supportCarInput() {
        return PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().supportCarInput();
    }

    public void onHomeBtnClick(Context context) {
        PXCForCar pxcForCar = PXCService.getInstance(context).getPXCForCar();
        // These products receive a command that switches the car to its system main page, plus an
        // analytics action.
        if (pxcForCar.isFWNCCProduct()) {
            pxcForCar.addSendCmdIfConnected(new ECP_P2C_SWITCH_TO_SYSTEM_MAIN_PAGE(context));
            MobclickAgent.onAction(NewMotion.HOME_CARD_CLICK, "退出示例应用");
        } else {
            // Other products hide the map view when no layer is tagged BaiduMapLayer; otherwise
            // they pop every layer.
            if (LayerManager.get().findLayerByTag("BaiduMapLayer") == null) {
                hideBaiduMapView(context);
            } else {
                LayerManager.get().popAll();
            }
        }
    }

    /**
     * Hides the map by reflection. The class name must match the given string exactly, so a
     * subclass is skipped. Reflection failures are logged and swallowed, and a context that is
     * neither an Activity nor a VirtualContext does nothing.
     */
    public final void hideBaiduMapView(Context context) {
        Activity topActivity = ActivityStackManager.getInstance().getTopActivity();
        try {
            if (context instanceof Activity) {
                if (topActivity != null) {
                    if (TextUtils.equals("net.fennora.sytaren.EcActivity", topActivity.getClass().getName())) {
                        Class<?> clazz = Class.forName("net.fennora.sytaren.EcActivity");
                        Method method = clazz.getMethod("hideBaiduMapView");
                        method.invoke(topActivity);
                    }
                }
            } else if (context instanceof VirtualContext) {
                // The root view is looked up by the virtual context's display id; a missing view
                // does nothing.
                View baseVirtualScreenLayerView = VirtualScreenRootManager.get().getVirtualScreenRootView(((VirtualContext) context).getDisplayId());
                if (baseVirtualScreenLayerView != null) {
                    if (TextUtils.equals("net.fennora.sytaren.mirror.VirtualScreenRootSplitMirror", baseVirtualScreenLayerView.getClass().getName())) {
                        Class<?> clazz = Class.forName("net.fennora.sytaren.mirror.VirtualScreenRootSplitMirror");
                        Method method = clazz.getMethod("hideBaiduMapView");
                        method.invoke(baseVirtualScreenLayerView);
                    }
                }
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            L.e(TAG, "Exception e " + e);
        }
    }

    /**
     * Car type and province are always put, even when null. The car number is put only if
     * non-empty and the displacement only if positive. The layer starts for result with request
     * code 1.
     */
    public void openCarNumSettingPage(String preChoiceCarNum, String autoCarNum, String carNumPre, int preChoiceMotorCC) {
        Bundle args = new Bundle();
        args.putString("KEY_CAR_TYPE", preChoiceCarNum);
        args.putString("KEY_PROVICE", carNumPre);
        if (!TextUtils.isEmpty(autoCarNum)) {
            args.putString("KEY_CAR_NUMBER", autoCarNum);
        }
        if (preChoiceMotorCC > 0) {
            args.putInt("KEY_MOTORCYCLE_CC", preChoiceMotorCC);
        }
        NavigationLineSettingLayer layer = new NavigationLineSettingLayer();
        LayerManager.get().startForResult(layer, args, 1);
    }

    public boolean isScreenCircle() {
        return OrientationManager.isSimpleLayout() || OrientationManager.isScreenCircle();
    }

    /**
     * Checks in order: whether the last remaining activity is the named host activity, whether the
     * front activity is a BaseActivity, and finally the stack manager's started flag.
     */
    public boolean isHomeStarted() {
        Activity firstActivity = ActivityStackManager.getInstance().getLastRemainActivity();
        if (firstActivity != null) {
            if (TextUtils.equals("net.fennora.sytaren.EcActivity", firstActivity.getClass().getName())) {
                return true;
            }
        }
        Activity currentActivity = CheckFrontAppUtils.getCurrentActivity();
        if (currentActivity instanceof BaseActivity) {
            return true;
        }
        return ActivityStackManager.getInstance().isAppStarted();
    }

    /**
     * Screen type 1 gives 0.3, 0 gives 0.4 and 2 gives 0.5; any other type returns -1.
     */
    public float getNaviCardRatio(Context context) {
        int screenType = OrientationManager.get().getMirrorScreenType();
        if (screenType == 1) {
            return 0.3f;
        }
        if (screenType == 0) {
            return 0.4f;
        }
        if (screenType == 2) {
            return 0.5f;
        }
        return -1;
    }

    /**
     * With no network the result is ERROR_NO_NETWORK. CAR succeeds at once. MOTOR or BIKE without
     * a saved UUID gets the bike or moto no-UUID error. Every other case runs license then auth.
     */
    public void activeBMap(EngineBaiduBridge.OnActiveBaiduCallBack onActiveBaiduCallBack) {
        L.d(TAG, "activeBMap");
        if (!NetUtils.isOpenNetWork(MainApplication.getInstance())) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (onActiveBaiduCallBack != null) {
                    onActiveBaiduCallBack.onError(BMapBridge.RoutePlanError.ERROR_NO_NETWORK);
                }
                // Even the early exits post to the main thread, so callers always get results
                // there, never synchronously inside this call.
                mOnActiveBaiduCallBack.notifyAll(listener -> listener.onError(BMapBridge.RoutePlanError.ERROR_NO_NETWORK));
            });
            return;
        }
        BMapBridge.Vehicle vehicle = BMapBridge.get().getVehicleType();
        boolean isActiveBaiduMap = MapLicenseManager.getManager().isActiveBaiduMap();
        boolean isNotEmptyUUID = !TextUtils.isEmpty(MapLicenseManager.getManager().getSaveUUID());
        boolean isAuthBaiduMap = MapManager.get().isAuthMiniBMap();
        boolean isNeedActive = vehicle == BMapBridge.Vehicle.MOTOR || vehicle == BMapBridge.Vehicle.BIKE;
        L.d(TAG, "activeBMap vehicle = " + vehicle + ", isActiveBaiduMap = " + isActiveBaiduMap + ", isNotEmptyUUID = " + isNotEmptyUUID + ", isAuthBaiduMap = " + isAuthBaiduMap);
        if (vehicle == BMapBridge.Vehicle.CAR) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (onActiveBaiduCallBack != null) {
                    onActiveBaiduCallBack.onSuccess();
                }
                mOnActiveBaiduCallBack.notifyAll(EngineBaiduBridge.OnActiveBaiduCallBack::onSuccess);
            });
            return;
        }
        if (!isNotEmptyUUID && isNeedActive) {
            CBThreadPoolExecutor.runOnMainThread(() -> {
                // Bike versus moto is decided by re-reading the vehicle type inside the posted
                // task, not from the vehicle read above.
                BMapBridge.RoutePlanError error = isVehicleBike() ? BMapBridge.RoutePlanError.ERROR_BIKE_NO_UUID : BMapBridge.RoutePlanError.ERROR_MOTO_NO_UUID;
                if (onActiveBaiduCallBack != null) {
                    onActiveBaiduCallBack.onError(error);
                }
                mOnActiveBaiduCallBack.notifyAll(listener -> listener.onError(error));
            });
            return;
        }

        // Final auth callback: moves to the main thread and sends the result to both the caller
        // and the registry.
        EngineBaiduBridge.OnActiveBaiduCallBack callBack = new EngineBaiduBridge.OnActiveBaiduCallBack() {
            @Override
            public void onError(BMapBridge.RoutePlanError error) {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    if (onActiveBaiduCallBack != null) {
                        onActiveBaiduCallBack.onError(error);
                    }
                    mOnActiveBaiduCallBack.notifyAll(listener -> listener.onError(error));
                });
            }

            @Override
            public void onSuccess() {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    if (onActiveBaiduCallBack != null) {
                        onActiveBaiduCallBack.onSuccess();
                    }
                    mOnActiveBaiduCallBack.notifyAll(listener -> listener.onSuccess());
                });
            }
        };
        // License errors are forwarded unchanged; license success starts the auth step on the main
        // thread.
        activeBMapLicense(new EngineBaiduBridge.OnActiveBaiduCallBack() {
            @Override
            public void onSuccess() {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    activeBMapAuth(callBack);
                });

            }

            @Override
            public void onError(BMapBridge.RoutePlanError error) {
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    if (onActiveBaiduCallBack != null) {
                        onActiveBaiduCallBack.onError(error);
                    }
                    mOnActiveBaiduCallBack.notifyAll(listener -> listener.onError(error));
                });
            }
        });

    }

    /**
     * Succeeds at once when the license is already active; otherwise it asks the license manager
     * to activate and maps failure to ERROR_LICENSE. Callbacks run on whatever thread the manager
     * uses; activeBMap does the main-thread posting itself.
     */
    public final void activeBMapLicense(EngineBaiduBridge.OnActiveBaiduCallBack onActiveBaiduCallBack) {
        L.d(TAG, "activeBMapLicense");
        if (MapLicenseManager.getManager().isActiveBaiduMap()) {
            if (onActiveBaiduCallBack != null) {
                onActiveBaiduCallBack.onSuccess();
            }
            return;
        }
        MapLicenseManager.getManager().activeMap(new MapLicenseManager.ActivateCallBackImpl(0) {
            @Override
            public boolean callActivate(boolean success) {
                if (success) {
                    if (onActiveBaiduCallBack != null) {
                        onActiveBaiduCallBack.onSuccess();
                    }
                } else {
                    if (onActiveBaiduCallBack != null) {
                        onActiveBaiduCallBack.onError(BMapBridge.RoutePlanError.ERROR_LICENSE);
                    }
                }
                // Returns true whatever the activation result.
                return true;
            }
        });
    }

    /**
     * CAR needs no auth and succeeds at once. Other vehicles load auth from the map manager, and
     * both an error and a false success become the bike or moto auth error, chosen from the
     * vehicle type read when the result arrives.
     */
    public final void activeBMapAuth(EngineBaiduBridge.OnActiveBaiduCallBack onActiveBaiduCallBack) {
        BMapBridge.Vehicle vehicle = BMapBridge.get().getVehicleType();
        L.d(TAG, "activeBMapAuth vehicle = " + vehicle);
        if (vehicle == BMapBridge.Vehicle.CAR) {
            if (onActiveBaiduCallBack != null) {
                onActiveBaiduCallBack.onSuccess();
            }
            return;
        }
        MapManager.get().loadBaiduAuth(new BMapBridge.LicenseListener() {
            @Override
            public void onError(int errorCode, String msg) {
                if (onActiveBaiduCallBack != null) {
                    onActiveBaiduCallBack.onError(isVehicleBike() ? BMapBridge.RoutePlanError.ERROR_BIKE_AUTH : BMapBridge.RoutePlanError.ERROR_MOTO_AUTH);
                }
            }

            @Override
            public void onSuccess(boolean b) {
                if (b) {
                    if (onActiveBaiduCallBack != null) {
                        onActiveBaiduCallBack.onSuccess();
                    }
                } else {
                    if (onActiveBaiduCallBack != null) {
                        onActiveBaiduCallBack.onError(isVehicleBike() ? BMapBridge.RoutePlanError.ERROR_BIKE_AUTH : BMapBridge.RoutePlanError.ERROR_MOTO_AUTH);
                    }
                }
            }
        });

    }

    public final boolean isVehicleBike() {
        BMapBridge.Vehicle vehicle = BMapBridge.get().getVehicleType();
        return (vehicle == BMapBridge.Vehicle.BIKE);
    }

    @Override
    public void addTRTCRoom(Context context) {
        // Without voice room support in the SDK config, nothing runs, not even the info manager
        // init.
        if (!KeyConfig.sdkConfig().supportTrtc()) {
            L.d(TAG, "is not supportTrtc");
            return;
        }
        L.d(TAG, "addTRTCRoom context:" + context);
        TrtcInfoManager.get().init();
        // Collects only the permissions of types 2 and 18 that are not yet granted; an empty list
        // still goes through the check below.
        List<CheckingPermission> list = new ArrayList<>();//权限集合
        CheckingPermission recordPermission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, 2);
        if (recordPermission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
            list.add(recordPermission);
        }
        CheckingPermission storagePermission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(context, 18);
        if (storagePermission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
            list.add(storagePermission);
        }
        PermissionCheck.checkFennoRaPermissions(list, grant -> {
            // The room is entered whatever the answer; a denial only stores the mic flag as false
            // first.
            if (!grant) {
                SpUtil.put(MainApplication.getInstance(), "TRTC_MIC_STATUS", false);
            }
            // The stored room id is turned into text, so a missing value enters room "0".
            String roomId = SpUtil.getLong(MainApplication.getInstance(), "GROUP_ROOM_ID", 0L) + "";
            GenerateAudioManager.getInstance().enterRoom(roomId, GroupInfoController.get().getNickName());
        });

    }

    @Override
    public void exitTRTCRoom() {
        GenerateAudioManager.getInstance().exitRoom();
    }

    @Override
    public void closeTRTCMac(boolean b) {
        if (!KeyConfig.sdkConfig().supportTrtc()) {
            L.d(TAG, "is not supportTrtc");
            return;
        }
        Activity baseActivity = ActivityStackManager.getInstance().getTopActivity();
        L.d(TAG, "activity:" + baseActivity);
        TrtcInfoManager.get().init();
        if (baseActivity != null) {
            //检查录音和读存储权限
            if (PermissionCheck.checkPermissionGrant(baseActivity, new String[]{"android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE"})) {
                GenerateAudioManager.getInstance().muteAudio(b);
            } else {
                // Only permission type 2 is requested here, and the mute is applied only if it is
                // granted; a refusal leaves the mic state unchanged.
                List<CheckingPermission> list = new ArrayList<>();
                CheckingPermission recordPermission = CheckingPermissionEntityUtils.getCheckingPermissionFromType(baseActivity, 2);
                if (recordPermission.checkPermission() != CheckingPermission.PermissionState.STATE_GRANT) {
                    list.add(recordPermission);
                }
                PermissionCheck.checkFennoRaPermissions(list, grant -> {
                    if (grant) {
                        GenerateAudioManager.getInstance().muteAudio(b);
                    }
                });
            }
        } else {
            // With no top activity, nothing is muted or requested.
            L.w(TAG, "activity is null");
        }

    }

    @Override
    public void setOnNaviProtocolListener(EngineBaiduBridge.onShowListener listener) {
        this.mOnProtocolListener = listener;
    }

    @Override
    public void onBackBtnClick(boolean isGroupView) {
        // Only acts when the group talk view is on top; otherwise the back press is ignored here.
        if (!GroupTalkBridge.getImpl().topViewIsGroupTalkView()) {
            return;
        }
        if (isGroupView) {
            Activity firstActivity = ActivityStackManager.getInstance().getLastRemainActivity();
            // In direct-start talkie mode, an interruption reported for the last remaining
            // activity stops the group view from going back at all.
            if (KeyConfig.sdkConfig().isDirectStartTalkie() && MapInterruptController.getInstance().isInterruptBaiduMap(firstActivity)) {
                return;
            }
            if (KeyConfig.sdkConfig().isDirectStartTalkie()) {
                LayerManager.get().backToTripartitePage();
            } else {
                LayerManager.get().popAll();
            }
        } else {
            if (KeyConfig.sdkConfig().isDirectStartTalkie()) {
                // With a single layer left, direct-start mode returns to the tripartite page
                // instead of popping the last layer.
                if (LayerManager.get().getLayerCount() == 1) {
                    LayerManager.get().backToTripartitePage();
                } else {
                    LayerManager.get().pop();
                }
            } else {
                LayerManager.get().pop();
            }
        }

    }

    public int supportBaiDuNaviMode() {
        // SDK builds take the mode from the SDK config; app builds choose moto-only for moto or
        // easy-ride builds and the default mode otherwise.
        if (Config.isSdk()) {
            return KeyConfig.sdkConfig().supportBaiDuNaviMode();
        } else {
            return isMotoOrEasyRide() ? SupportNaviMode.MOTO_ONLY.value() : SupportNaviMode.DEFAULT.value();
        }
    }

    public boolean isActiveBaiduMap() {
        return MapLicenseManager.getManager().isActiveBaiduMap();
    }

    public boolean isSwitchVehicleType() {
        return false;
    }

    public void release() {
    }

    /**
     * Answers from cached flags and calls back on the current thread without activating anything.
     * After the network check, vehicles other than MOTOR and BIKE always succeed.
     */
    public void getBMapActive(EngineBaiduBridge.OnActiveBaiduCallBack onActiveBaiduCallBack) {
        L.d(TAG, "getBMapActive");
        if (!NetUtils.isOpenNetWork(MainApplication.getInstance())) {
            if (onActiveBaiduCallBack != null) {
                onActiveBaiduCallBack.onError(BMapBridge.RoutePlanError.ERROR_NO_NETWORK);
            }
            return;
        }
        MainApplication.getInstance();
        BMapBridge.Vehicle vehicle = BMapBridge.get().getVehicleType();
        boolean isActiveBaiduMap = MapLicenseManager.getManager().isActiveBaiduMap();
        boolean isNotEmptyUUID = !TextUtils.isEmpty(MapLicenseManager.getManager().getSaveUUID());
        boolean isAuthBaiduMap = MapManager.get().isAuthMiniBMap();
        boolean isNeedActive = vehicle == BMapBridge.Vehicle.MOTOR || vehicle == BMapBridge.Vehicle.BIKE;
        L.d(TAG, "getBMapActive vehicle = " + vehicle + ", isActiveBaiduMap = " + isActiveBaiduMap + ", isNotEmptyUUID = " + isNotEmptyUUID + ", isAuthBaiduMap = " + isAuthBaiduMap);
        // MOTOR or BIKE also needs an active license, a saved UUID and auth. A missing UUID
        // reports the no-UUID error; any other gap reports ERROR_LICENSE. Example: BIKE with a
        // UUID but no auth gives ERROR_LICENSE.
        if (isNeedActive && (!isActiveBaiduMap || !isNotEmptyUUID || !isAuthBaiduMap)) {
            if (onActiveBaiduCallBack != null) {
                if (!isNotEmptyUUID) {
                    onActiveBaiduCallBack.onError(isVehicleBike() ? BMapBridge.RoutePlanError.ERROR_BIKE_NO_UUID : BMapBridge.RoutePlanError.ERROR_MOTO_NO_UUID);
                } else {
                    onActiveBaiduCallBack.onError(BMapBridge.RoutePlanError.ERROR_LICENSE);
                }
            }
            return;
        }
        if (onActiveBaiduCallBack != null) {
            onActiveBaiduCallBack.onSuccess();
        }
    }

    public void registerBMapActiveListener(@Nullable EngineBaiduBridge.OnActiveBaiduCallBack onActiveBaiduCallBack) {
        // A listener added here gets every later activeBMap outcome until it is removed.
        mOnActiveBaiduCallBack.addListener(onActiveBaiduCallBack);
    }

    public void unRegisterBMapActiveListener(@Nullable EngineBaiduBridge.OnActiveBaiduCallBack onActiveBaiduCallBack) {
        mOnActiveBaiduCallBack.removeListener(onActiveBaiduCallBack);
    }

    public boolean isSdk() {
        return Config.isSdk();
    }

    public boolean isMotoOrEasyRide() {
        return Config.isMotoOrEasyRide();
    }

    public int getBaiduLayoutType() {
        return KeyConfig.sdkConfig().getMapNaviLayoutStyle();
    }

    public boolean isLand(Context context) {
        return OrientationManager.get().isLand(context);
    }

    public boolean isMirror() {
        return MediaProjectService.getInstance().isProjectionConnected();
    }

    public boolean isMirrorLand() {
        // Moto connections count as landscape when the safe area is not portrait; other
        // connections use the orientation manager's mirror flag.
        if (ConnectHelper.isMoto()) {
            return !OrientationManager.get().isSafeAreaPort(MainApplication.getInstance());
        } else {
            return OrientationManager.get().isMirrorLand();
        }
    }

    @Nullable
    public SafeAreaConfig getSafeAreaConfig() {
        Protocol.ViewAreaConfig viewAreaConfig = MediaProjectService.getInstance().getViewAreaConfig();
        Protocol.ReqConfigCapture mReqConfigCapture = MediaProjectService.getInstance().getReqConfigCapture();
        // Returns null unless the view-area config, its safe area and the capture request all
        // exist.
        if (viewAreaConfig != null && viewAreaConfig.getSafeArea() != null && mReqConfigCapture != null) {
            Rect rect = viewAreaConfig.getDisplayRect();
            Protocol.ViewArea safeArea = viewAreaConfig.getSafeArea();
            // Left and top padding are the safe-area origin; right and bottom are what is left of
            // the device size after origin, safe size and display rect offset.
            int leftMargin = safeArea.getOriginX();
            int topMargin = safeArea.getOriginY();
            int realWidth = safeArea.getWidth();
            int realHeight = safeArea.getHeight();
            int screenTopMargin = 0;
            int screenLeftMargin = 0;
            // A missing display rect leaves both screen offsets at zero.
            if (rect != null) {
                screenTopMargin = rect.top;
                screenLeftMargin = rect.left;
            }
            // Example: device width 1920, origin x 100, safe width 1600, rect left 0 gives right
            // padding 220.
            int screenRightMargin = mReqConfigCapture.getDeviceWidth() - leftMargin - realWidth - screenLeftMargin;
            // Example: device height 720, origin y 50, safe height 600, rect top 20 gives bottom
            // padding 50; a safe area that overflows the device gives a negative padding.
            int screenBottomMargin = mReqConfigCapture.getDeviceHeight() - topMargin - realHeight - screenTopMargin;
            return new SafeAreaConfig.Builder()
                    .paddingLeft(leftMargin)
                    .paddingTop(topMargin)
                    .paddingRight(screenRightMargin)
                    .paddingBottom(screenBottomMargin)
                    .commonHudWidth(viewAreaConfig.getCommonHudWidth())
                    .commonHudHeight(viewAreaConfig.getCommonHudHeight())
                    .commonMarginStart(viewAreaConfig.getCommonMarginStart())
                    .commonMarginTop(viewAreaConfig.getCommonMarginTop())
                    .commonMarginENd(viewAreaConfig.getCommonMarginENd())
                    .commonCrossEnlargeHeight(viewAreaConfig.getCommonCrossEnlargeHeight())
                    .commonServerAreaHeight(viewAreaConfig.getCommonServerAreaHeight())
                    .width(realWidth)
                    .height(realHeight)
                    .margin(viewAreaConfig.getTopHudMargin())
                    .circleShowHudWidth(viewAreaConfig.getShowHudWidth())
                    .circleTopHudMargin(viewAreaConfig.getTopHudMargin())
                    .disPlayWidth(viewAreaConfig.getDisPlayWidth())
                    .disPlayHeight(viewAreaConfig.getDisPlayHeight())
                    .build();
        }
        return null;
    }

    public boolean hasTencentTalkAppIdAndKey() {
        int appId = KeyConfig.get().getTencentTalkAppId();
        String appKey = KeyConfig.get().getTencentTalkAppSecret();
        // True only when the id is positive and the secret is non-empty.
        return appId > 0 && !TextUtils.isEmpty(appKey);
    }

    public boolean supportLimitPlate() {
        // Only SDK builds restrict the option; app builds always get true.
        if (isSdk()) {
            // 单车不显示车牌限行选项
            if (BMapBridge.get().getVehicleType() == BMapBridge.Vehicle.BIKE) {
                return false;
            }
            int supportModeType = KeyConfig.sdkConfig().supportBaiDuNaviMode();
            BMapBridge.Vehicle vehicleType = BMapBridge.get().getVehicleType();
            boolean isMoto = PxcOrBleConnectedHelp.isConnectedMoto();
            // When car mode is supported, a non-empty package tag forces true; otherwise only a
            // connection that is not moto gets the option.
            boolean isActiveOrLatestActive = MapLicenseManager.getManager().supportCarMode(supportModeType);
            if (isActiveOrLatestActive) {
                if (!ConnectHelper.getTagFromPackageName().isEmpty()) {
                    L.d(TAG, "supportLimitPlate true: acme01");
                    return true;
                }
                L.d(TAG, "supportLimitPlate isMoto = " + isMoto);
                return !isMoto;
            }
            // 设备现在产品是否开通摩托车牌支持
            boolean isOpenMoto = SpUtil.getBoolean(MainApplication.getInstance(), "last_active", false) || MapLicenseManager.getManager().isActiveBaiduMap();
            // With moto driving supported, a car gets false, and so does a motor whose moto is not
            // opened; every other case falls through to true.
            if (MapLicenseManager.getManager().supportMotoDriver(supportModeType)) {
                if (vehicleType == BMapBridge.Vehicle.MOTOR && !isOpenMoto) {
                    // 未开通摩托车，不支持限行操作
                    return false;
                }
                if (vehicleType == BMapBridge.Vehicle.CAR) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 倍率需要自适应分辨率
     *
     * @return 车机与手机的 densityDpi 比例
     */
    public float getMapScale(Context context) {
        // Activity contexts get 1 without reading any metrics.
        if (context instanceof Activity) {
            return 1f;
        }
        DisplayMetrics metrics = MainApplication.getInstance().getResources().getDisplayMetrics();
        DisplayMetrics metrics2 = context.getResources().getDisplayMetrics();

        // A 480 by 224 display gets a fixed 0.25 instead of the density ratio.
        if (metrics2.heightPixels == 224 && metrics2.widthPixels == 480) {
            float scale = 0.25f;

            return scale;
        }

        float scale;
        // The float cast avoids integer division. Example: car 240 dpi over phone 480 dpi gives
        // 0.5.
        scale = metrics2.densityDpi / (float) metrics.densityDpi;
        L.d(TAG, "getBMapScale 手机 metrics = " + metrics + " ,densityDpi = " + metrics.densityDpi);
        L.d(TAG, "getBMapScale 车机 metrics = " + metrics2 + " ,densityDpi = " + metrics2.densityDpi);
        L.d(TAG, "getBMapScale 车机/手机 scale = " + scale);
        return scale;
    }

    public DisplayMetrics getCarDisplayMetrics() {
        // Null until intCarDisplayMetrics has run.
        return carDisplayMetrics;
    }
}
