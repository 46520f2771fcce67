package net.fennora.sytaren.common.base;

import net.fennora.sytaren.common.entity.PathStrategy;
import net.fennora.sytaren.system.pay.CustomChargeManger;
import net.fennora.sytaren.common.inter.ProActionListener;
import net.fennora.sytaren.sdk_communication.PXCService;
import android.text.TextUtils;
import android.content.pm.PackageManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.ble.listener.OnWrcKeyListener;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.common.view.BaseCoverLayout;
import net.fennora.sytaren.common.view.CoverStateView;
import net.fennora.sytaren.ec.ProjectionPermission;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the program's activities: a stack of BaseFragments over the page (back goes to the
 * top fragment first), screen-on handling, and work queued until the activity is resumed.
 */
public class BaseActivity extends FragmentActivity {

    public static final String SETTING_SCREEN_ALWAYS_LIGHT = "screen_always_light";
    /** How long the screen is kept lit after lightScreenAndDarkLater. */
    public static final long LIGHT_SCREEN_MS = 30_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> onResumeRunnables = new ArrayList<>();
    private final Runnable darkLater = () -> {
        if (!this.screenAlwaysLight) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    };
    private boolean resumed;
    private boolean stopped;
    private boolean screenAlwaysLight;
    private boolean lhuReversing;
    private boolean keyboardShowing;
    private BaseCoverLayout coverRoot;

    protected String getTAG() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        List<Runnable> pending = new ArrayList<>(onResumeRunnables);
        onResumeRunnables.clear();
        for (Runnable runnable : pending) {
            handler.post(runnable);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public boolean isStop() {
        return stopped;
    }

    /** Runs the task once the activity is (or next is) resumed. */
    public void runOnceOnResumeFinished(@NonNull Runnable runnable) {
        if (resumed) {
            handler.post(runnable);
        } else {
            onResumeRunnables.add(runnable);
        }
    }

    /** The cover layer over this activity's content (made on first use). */
    @NonNull
    public BaseCoverLayout getCoverRoot() {
        if (coverRoot == null) {
            coverRoot = new BaseCoverLayout(this);
            ((ViewGroup) getRootView()).addView(coverRoot, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return coverRoot;
    }

    @NonNull
    public View getRootView() {
        return getWindow().getDecorView().findViewById(android.R.id.content);
    }

    /** Shows the fragment over the page, on top of the fragment stack. */
    public void addFragment(@NonNull BaseFragment fragment, @Nullable Bundle args) {
        if (args != null) {
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment, fragment.getSelfTag())
                .addToBackStack(fragment.getSelfTag())
                .commitAllowingStateLoss();
    }

    /** Puts the fragment in place of the top one. */
    public void replaceFragment(@NonNull BaseFragment fragment, @Nullable Bundle args) {
        if (getTopFragment() != null) {
            getSupportFragmentManager().popBackStackImmediate();
        }
        addFragment(fragment, args);
    }

    public void popTopFragment() {
        getSupportFragmentManager().popBackStack();
    }

    public void popAllFragment() {
        getSupportFragmentManager().popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Nullable
    public BaseFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i) instanceof BaseFragment && fragments.get(i).isAdded()) {
                return (BaseFragment) fragments.get(i);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        if (coverRoot != null && coverRoot.onBackPressed()) {
            return;
        }
        BaseFragment top = getTopFragment();
        if (top != null) {
            if (!top.onBackPressed()) {
                top.finish();
            }
            return;
        }
        super.onBackPressed();
    }

    /** Lights the screen now, and lets it dim after LIGHT_SCREEN_MS unless it is kept always lit. */
    public void lightScreenAndDarkLater() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        handler.removeCallbacks(darkLater);
        handler.postDelayed(darkLater, LIGHT_SCREEN_MS);
    }

    /** A setting the user changed that the activity applies (1 on, 0 off). */
    public void onSettingChangeListener(String key, int value) {
        L.d(getTAG(), "onSettingChangeListener " + key + " = " + value);
        if (SETTING_SCREEN_ALWAYS_LIGHT.equals(key)) {
            screenAlwaysLight = value == 1;
            if (screenAlwaysLight) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /** The car is linked the old way (projection without the PXC link). */
    public boolean isOldECConnected() {
        return BluetoothAutoLinkHelper.getInstance().oldEcConnected;
    }

    /** The car linked is a standard product (not DA or NI). */
    public boolean isStandardType() {
        return PXCService.getInstance(this).getPXCForCar().isStandardProduct();
    }

    /** The system's screen-capture prompt is being asked from this activity now. */
    public boolean isRequestingMediaProjection() {
        return getSupportFragmentManager().findFragmentByTag(ProjectionPermission.FRAGMENT_TAG) != null;
    }

    /** Brings this activity to the front when it is not shown (before a settings page opens). */
    public void show() {
        if (!isShowing()) {
            CheckFrontAppUtils.moveToFront(this);
        }
    }

    /** The car (LHU) is reversing: the phone page takes no back press meanwhile. */
    public boolean isLHUReversing() {
        return lhuReversing;
    }

    public void setLHUReversing(boolean reversing) {
        lhuReversing = reversing;
    }

    /** The soft keyboard came up or went while projecting. */
    public void onBoardStateChangedWhenECConnect(boolean keyboardShowing) {
        this.keyboardShowing = keyboardShowing;
    }

    public boolean isKeyboardShowing() {
        return keyboardShowing;
    }

    /** Closes the car's "operate on the phone" page. */
    public void dismissOperateOnPhone(boolean withAnim) {
        Layer layer = LayerManager.get().findLayerByTag("MirrorOperateOnPhone");
        if (layer != null) {
            layer.finish();
        }
    }

    /** The activity is on screen: started and not yet stopped. */
    public boolean isShowing() {
        return !stopped;
    }

    /** A BLE HUD connected while this activity is in front. */
    public void onHudConnected(@NonNull net.fennora.sytaren.bluetooth.bean.IDevice device) {
        L.d(getTAG(), "onHudConnected " + device.name);
    }

    /**
     * The car's lever keys (MultifunctionKeyThread) act like the same keys of a steering-wheel
     * remote: a cover on top that listens for those keys takes them, else the top fragment when it
     * listens for them.
     */
    public boolean onLeftUpKey(int action) {
        OnWrcKeyListener listener = keyListener();
        return listener != null && listener.onLeftUpKey(action);
    }

    public boolean onLeftDownKey(int action) {
        OnWrcKeyListener listener = keyListener();
        return listener != null && listener.onLeftDownKey(action);
    }

    public boolean onRightUpKey(int action) {
        OnWrcKeyListener listener = keyListener();
        return listener != null && listener.onRightUpKey(action);
    }

    public boolean onRightDownKey(int action) {
        OnWrcKeyListener listener = keyListener();
        return listener != null && listener.onRightDownKey(action);
    }

    @Nullable
    private OnWrcKeyListener keyListener() {
        CoverStateView cover = coverRoot == null ? null : coverRoot.getTopView();
        if (cover instanceof OnWrcKeyListener) {
            return (OnWrcKeyListener) cover;
        }
        Fragment top = getTopFragment();
        return top instanceof OnWrcKeyListener ? (OnWrcKeyListener) top : null;
    }

    /** The phone projects to the car, in a mode other than the virtual map. */
    public boolean notVirtualMapModeConnected() {
        return MediaProjectService.getInstance().isProjectionConnected()
                && !PXCService.getInstance(this).getPXCForCar().isVirtualMap();
    }

    /** The package is installed on the phone. */
    public static boolean checkPackage(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The pro (paid function) checks of the pages this activity shows. */
    public ProActionListener getProActionListener() {
        return CustomChargeManger.getInstance();
    }

    /** Shows the car link's state anew; activities that show it override this. */
    public void refreshConnectState() {
    }

    /**
     * The navigation settings page closed: the new route preference (null when unchanged), and
     * whether the car number or the plate-restriction switch changed. The home activity applies them.
     */
    public void onNaviSettingChanged(@Nullable PathStrategy strategy, boolean carNumberChanged, boolean carLineChanged) {
    }

    /** Opens the activity of that class; for a result where the context is an activity and requestCode is 0 or more. */
    public static void launchTargetActivity(String className, Context context, int requestCode) {
        android.content.Intent intent = new android.content.Intent();
        intent.setClassName(context, className);
        if (context instanceof android.app.Activity && requestCode >= 0) {
            ((android.app.Activity) context).startActivityForResult(intent, requestCode);
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
