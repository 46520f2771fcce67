/*
 * Sets up the BLE dispatcher in either HUD or WRC mode and relays its events to the visible UI.
 * create picks the mode from Config and KeyConfig, then registers the matching relay, and destroy
 * tears the dispatcher down again. Each relay sends connect and disconnect events to every
 * fragment returned by ActivityBridge that implements the listener interface. All other events go
 * only to the top fragment. A WRC connection also speaks a TTS message and may open a one-time
 * guide dialog, whose shown state is kept as a SpUtil flag. A HUD connection also notifies the
 * current BaseActivity, and a HUD disconnect clears the BleBridge cache.
 */
package net.fennora.sytaren.home;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import net.fennora.sytaren.ble.BleDispatcher;
import net.fennora.sytaren.ble.listener.OnHudConnectListener;
import net.fennora.sytaren.ble.listener.OnWrcConnectListener;
import net.fennora.sytaren.ble.listener.OnWrcKeyListener;
import net.fennora.sytaren.bluetooth.SupportType;
import net.fennora.sytaren.bluetooth.bean.IDevice;
import net.fennora.sytaren.bluetooth.bean.IErrorEvent;
import net.fennora.sytaren.bluetooth.bean.IWrcDevice;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.BleBridge;
import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.dialog.WrcGuideDialog;
import net.fennora.sytaren.common.utils.CheckFrontAppUtils;
import net.fennora.sytaren.config.KeyConfig;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.SpUtil;

public class HomeWrcManager {

    /**
     * Delegates unchanged to showGuideDialog, so both entry points behave the same.
     */
    public static void showGuide(IDevice.Type type) {
        showGuideDialog(type);
    }

    /**
     * If the factory returns null, no dialog appears and no preference changes.
     */
    public static void showGuideDialog(IDevice.Type type) {
        WrcGuideDialog dialog = VirtualDialogFactory.create(WrcGuideDialog.class);
        if (dialog != null) {
            dialog.setDeviceType(type);
            // The action clears the stored flag only for WRC1S and MINI, so those guides stop
            // appearing once the user triggers it; any other type leaves preferences untouched and
            // would be offered again.
            dialog.setActionListener(() -> {
                Application application = MainApplication.getInstance();
                if (type == IDevice.Type.WRC1S) {
                    SpUtil.put(application, "KEY_SHOW_WRC1S_GUIDE", false);
                } else if (type == IDevice.Type.MINI) {
                    SpUtil.put(application, "KEY_SHOW_MINI_GUIDE", false);
                }
            });
            dialog.show();
        }
    }

    /**
     * Selects at most one BLE mode, and the listener is set only after init. The HUD branch wins
     * whenever the build is neutral or supports HUD, even if stand mode is also set. If neither
     * branch matches, the dispatcher is not initialized and no listener is registered.
     */
    public static void create() {
        Application application = MainApplication.getInstance();
        if (Config.isNeutral() || KeyConfig.get().supportHUD()) {
            BleDispatcher.get().init(application, SupportType.Type.HUD);
            BleDispatcher.get().setHudConnectListener(new OnHudConnectListenerImpl());
        } else if (Config.isStand()) {
            BleDispatcher.get().init(application, SupportType.Type.WRC);
            BleDispatcher.get().setWrcConnectListener(new OnWrcConnectListenerImpl());
        }
    }

    /**
     * Tears down the dispatcher whichever mode create selected.
     */
    public static void destroy() {
        BleDispatcher.get().destroy();
    }

    /**
     * Forwarded only in stand mode; in other configurations the listener is dropped. A null
     * listener is passed through as is.
     */
    public static void setWrcKeyListener(@Nullable OnWrcKeyListener listener) {
        if (Config.isStand()) {
            BleDispatcher.get().setWrcKeyListener(listener);
        }
    }

    /**
     * Relays WRC events from the dispatcher to fragments. Its constructor is private, so instances
     * come only from HomeWrcManager.create.
     */
    public static class OnWrcConnectListenerImpl implements OnWrcConnectListener {

        private OnWrcConnectListenerImpl() {}

        @Override
        public void onDeviceConnected(@NonNull IWrcDevice device) {
            Application application = MainApplication.getInstance();
            // The connection is announced by TTS before any fragment is notified.
            VoiceBridge.getImpl().tts(0, application.getString(R.string.wrc_connect));
            List<Fragment> fragments = ActivityBridge.getImpl().getFragments();
            // A null or empty fragment list skips the fan-out but still runs the guide check
            // below.
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof OnWrcConnectListener) {
                        ((OnWrcConnectListener) fragment).onDeviceConnected(device);
                    }
                }
            }


            // The guide opens for WRC1S and MINI while their flag reads true, and an unset flag
            // counts as true. For example, a first MINI connection reads true and opens the guide.
            // Once the dialog action writes false, later connections skip it. Other device types
            // never trigger it here.
            if ((device.type == IDevice.Type.WRC1S && SpUtil.getBoolean(application, "KEY_SHOW_WRC1S_GUIDE", true)) || (device.type == IDevice.Type.MINI && SpUtil.getBoolean(application, "KEY_SHOW_MINI_GUIDE", true))) {
                showGuide(device.type);
            }
        }

        @Override
        public void onDeviceDisconnected(@Nullable IWrcDevice device, int state) {
            // A disconnect has no TTS and no guide check; the possibly null device is forwarded
            // unchanged.
            List<Fragment> fragments = ActivityBridge.getImpl().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof OnWrcConnectListener) {
                        ((OnWrcConnectListener) fragment).onDeviceDisconnected(device, state);
                    }
                }
            }
        }

        @Override
        public void onReadDeviceInfo(@NonNull IWrcDevice device) {
            // Single-target event: if there is no top fragment, or it does not implement the
            // listener, the event is dropped.
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnWrcConnectListener) {
                ((OnWrcConnectListener) fragment).onReadDeviceInfo(device);
            }
        }

        @Override
        public void onError(IErrorEvent event) {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnWrcConnectListener) {
                ((OnWrcConnectListener) fragment).onError(event);
            }
        }

        @Override
        public void onRegisterKeyAction(@NonNull IWrcDevice device) {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnWrcConnectListener) {
                ((OnWrcConnectListener) fragment).onRegisterKeyAction(device);
            }
        }

        @Override
        public void onScanError(@NonNull String error) {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnWrcConnectListener) {
                ((OnWrcConnectListener) fragment).onScanError(error);
            }
        }

        @Override
        public void onStartScan() {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnWrcConnectListener) {
                ((OnWrcConnectListener) fragment).onStartScan();
            }
        }

        @Override
        public void onStopScan() {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnWrcConnectListener) {
                ((OnWrcConnectListener) fragment).onStopScan();
            }
        }

        @Override
        public void onScanDevice(@NonNull IWrcDevice device, boolean firstScan) {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnWrcConnectListener) {
                ((OnWrcConnectListener) fragment).onScanDevice(device, firstScan);
            }
        }
    }

    /**
     * Relays HUD events in the same pattern as the WRC relay, with extra steps on connect and
     * disconnect. Its private constructor limits creation to HomeWrcManager.
     */
    public static class OnHudConnectListenerImpl implements OnHudConnectListener {

        private OnHudConnectListenerImpl() {}

        @Override
        public void onDeviceConnected(@NonNull IDevice device) {
            List<Fragment> fragments = ActivityBridge.getImpl().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof OnHudConnectListener) {
                        ((OnHudConnectListener) fragment).onDeviceConnected(device);
                    }
                }
            }
            // Besides the fragments, the foreground activity hears of the connection, but only if
            // it is a BaseActivity.
            Activity activity = CheckFrontAppUtils.getCurrentActivity();
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).onHudConnected(device);
            }

        }

        @Override
        public void onDeviceDisconnected(@Nullable IDevice device, int state) {
            List<Fragment> fragments = ActivityBridge.getImpl().getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof OnHudConnectListener) {
                        ((OnHudConnectListener) fragment).onDeviceDisconnected(device, state);
                    }
                }
            }
            // The bridge cache is cleared only after every matching fragment has been notified of
            // the disconnect.
            BleBridge.getImpl().clearCache();

        }

        @Override
        public void onReadDeviceInfo(@NonNull IDevice device) {
            // As with the WRC relay, events other than connect and disconnect reach only the top
            // fragment.
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnHudConnectListener) {
                ((OnHudConnectListener) fragment).onReadDeviceInfo(device);
            }
        }

        @Override
        public void onError(IErrorEvent event) {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnHudConnectListener) {
                ((OnHudConnectListener) fragment).onError(event);
            }
        }

        @Override
        public void onScanError(@NonNull String error) {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnHudConnectListener) {
                ((OnHudConnectListener) fragment).onScanError(error);
            }
        }

        @Override
        public void onStartScan() {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnHudConnectListener) {
                ((OnHudConnectListener) fragment).onStartScan();
            }
        }

        @Override
        public void onStopScan() {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnHudConnectListener) {
                ((OnHudConnectListener) fragment).onStopScan();
            }
        }

        @Override
        public void onScanDevice(@NonNull IDevice device, boolean firstScan) {
            BaseFragment fragment = ActivityBridge.getImpl().getTopFragment();
            if (fragment instanceof OnHudConnectListener) {
                ((OnHudConnectListener) fragment).onScanDevice(device, firstScan);
            }
        }
    }
}
