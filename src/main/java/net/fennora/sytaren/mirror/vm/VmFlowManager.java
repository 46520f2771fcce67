package net.fennora.sytaren.mirror.vm;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.ChannelUtil;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.vm.VmManagerHelper;
import net.fennora.sytaren.vm.VmManagerInterface;

/**
 * The twin space's (VM's) run behind the car screen: the car root starts it at the size of its
 * mirror area, with the app lists of the car's channel; the split mirror shuts it down a while
 * after it takes the car screen and brings it back when it ends; and the car views follow its
 * messages and its ROM download through the callbacks added here. It is the VmManagerInterface
 * through which the car screens open the twin space's apps and drive its music.
 */
public class VmFlowManager implements VmManagerInterface {

    private static final String TAG = "VmFlowManager";
    /** How long the split mirror may cover the car screen before the twin space is powered off. */
    public static final int SHUTDOWN_WITH_MIRROR_DELAY = 30_000;

    private static volatile VmFlowManager instance;

    private final CopyOnWriteArrayList<VMBridge.VmMessageCallback> messageCallbacks = new CopyOnWriteArrayList<>();
    @Nullable
    private Size vmSize;
    private int vmDpi;
    private boolean daProduct;
    /** The twin space was powered off for the split mirror, so the mirror's end starts it again. */
    private volatile boolean shutdownByMirror;

    private final Runnable shutdownWithMirrorRunnable = () -> {
        if (VMBridge.getImpl().isRunning() || VMBridge.getImpl().isLaunching()) {
            shutdownByMirror = true;
            VMBridge.getImpl().shutdownVm("splitMirror");
        }
    };

    private VmFlowManager() {
        // The twin space's app lists as last stored, until the car's channel brings fresh ones.
        VmWhiteAppListHelper.getInstance().init(MainApplication.getInstance());
        // The car screens drive the twin space's apps and music through VmManagerHelper.
        VmManagerHelper.getInstance().setVmManagerInterface(this);
    }

    public static VmFlowManager getInstance() {
        if (instance == null) {
            synchronized (VmFlowManager.class) {
                if (instance == null) {
                    instance = new VmFlowManager();
                }
            }
        }
        return instance;
    }

    /** A twin-space ROM is installed on the phone. */
    public boolean isRomInstalled() {
        return VMBridge.getImpl().getInstalledRomVersionCode() > 0;
    }

    /** The twin space has booted and runs. */
    public boolean isBootCompleted() {
        return VMBridge.getImpl().isRunning();
    }

    public void addMessageCallback(@Nullable VMBridge.VmMessageCallback callback) {
        if (callback != null) {
            messageCallbacks.addIfAbsent(callback);
        }
    }

    public void removeMessageCallback(@Nullable VMBridge.VmMessageCallback callback) {
        messageCallbacks.remove(callback);
    }

    /**
     * Boots the twin space at the car's mirror size, once the build supports it, the user has it on,
     * its ROM is installed and it is not already up, and not when it is kept for the phone alone.
     * The views hear of the launch, or of its failure.
     */
    public void startVM(@NonNull Size size, int dpi, boolean isDAProduct) {
        vmSize = size;
        vmDpi = dpi;
        daProduct = isDAProduct;
        VMBridge bridge = VMBridge.getImpl();
        L.d(TAG, "startVM: size=" + size + ", dpi=" + dpi + ", isDAProduct=" + isDAProduct
                + ", supportVM=" + bridge.supportVM() + ", enableVm=" + bridge.enableVm());
        if (!bridge.supportVM() || !bridge.enableVm() || bridge.isAllowUseVmPhoneOnly() || !isRomInstalled()) {
            return;
        }
        if (bridge.isRunning() || bridge.isLaunching()) {
            L.d(TAG, "startVM: already up");
            return;
        }
        if (size.getWidth() <= 0 || size.getHeight() <= 0) {
            L.e(TAG, "startVM: no display size");
            return;
        }
        shutdownByMirror = false;
        // The app lists of this car's channel go to the twin space (VMBridge.setVmLimit*).
        VmWhiteAppListHelper.getInstance().getWhiteAppList(ChannelUtil.getLinkChannel(MainApplication.getInstance()), null);
        if (bridge.startVm(size.getWidth(), size.getHeight(), dpi)) {
            for (VMBridge.VmMessageCallback callback : messageCallbacks) {
                callback.onStartVmProgress(VMBridge.StartVmStep.Launch, 0);
            }
        } else {
            for (VMBridge.VmMessageCallback callback : messageCallbacks) {
                callback.onStartVmError(VMBridge.StartVmStep.Launch, -1, "start refused");
            }
        }
    }

    /**
     * The split mirror took the car screen: the twin space is powered off after
     * SHUTDOWN_WITH_MIRROR_DELAY, or at once when delay is false.
     */
    public void shutdownVMWithMirror(String from, boolean delay) {
        L.d(TAG, "shutdownVMWithMirror: from=" + from + ", delay=" + delay);
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(shutdownWithMirrorRunnable);
        if (delay) {
            CBThreadPoolExecutor.getThreadPoolExecutor().executeDelay(shutdownWithMirrorRunnable, SHUTDOWN_WITH_MIRROR_DELAY);
        } else {
            shutdownWithMirrorRunnable.run();
        }
    }

    /** The split mirror ended: a pending power-off is dropped, and a twin space it powered off starts again. */
    public void cancelShutdownVMWithMirror(String from) {
        L.d(TAG, "cancelShutdownVMWithMirror: from=" + from + ", shutdownByMirror=" + shutdownByMirror);
        CBThreadPoolExecutor.getThreadPoolExecutor().removeExecuteDelay(shutdownWithMirrorRunnable);
        if (shutdownByMirror && vmSize != null) {
            startVM(vmSize, vmDpi, daProduct);
        }
    }

    @Override
    public void addMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback) {
        VMBridge.getImpl().registerMusicInfoStatusCallback(callback);
    }

    @Override
    public void removeMusicInfoStatusCallback(VMBridge.VmMusicInfoStatusCallback callback) {
        VMBridge.getImpl().unregisterMusicInfoStatusCallback(callback);
    }

    @Override
    public void launchApp(String packageName) {
        L.d(TAG, "launchApp: " + packageName);
        VMBridge.getImpl().launchApp(packageName);
    }

    /** "play", "pause", "next" or "previous" for the twin space's music. */
    @Override
    public void mediaDispatch(String action) {
        VMBridge.getImpl().controlMusic(action);
    }

    /** Told the twin-space ROM to update to; null when there is none. */
    public interface OnRomInfoCallback {
        void onRomInfo(@Nullable VMBridge.VmRomInfoBean romInfoBean);
    }

    public boolean isRomInstalling() {
        return VMBridge.getImpl().isRomInstalling();
    }

    /** The ROM's download has not finished (or not begun). */
    public boolean isRomNotDownloaded() {
        RomDownLoadManager downloads = RomDownLoadManager.getInstance();
        return downloads.getStatus(downloads.getDownloadingRomInfoBean()) != RomDownLoadManager.STATUS_COMPLETED;
    }

    /** A ROM is on the phone: installed, or downloaded. */
    public boolean isRomExist() {
        return isRomInstalled() || !isRomNotDownloaded();
    }

    /** The ROM to update to is the one being downloaded. */
    public void getToUpdateRomInfo(@NonNull OnRomInfoCallback callback) {
        callback.onRomInfo(RomDownLoadManager.getInstance().getDownloadingRomInfoBean());
    }

    public int getSoFarBytes(@Nullable VMBridge.VmRomInfoBean romInfoBean) {
        return RomDownLoadManager.getInstance().getSoFarBytes(romInfoBean);
    }

    public int getTotalBytes(@Nullable VMBridge.VmRomInfoBean romInfoBean) {
        return RomDownLoadManager.getInstance().getTotalBytes(romInfoBean);
    }

    public int getDownloadStatus(@Nullable VMBridge.VmRomInfoBean romInfoBean) {
        return RomDownLoadManager.getInstance().getStatus(romInfoBean);
    }

    public void addRomDownloadListener(@Nullable VMBridge.VmRomDownloadListener listener) {
        RomDownLoadManager.getInstance().addListener(listener);
    }

    public void removeRomDownloadListener(@Nullable VMBridge.VmRomDownloadListener listener) {
        RomDownLoadManager.getInstance().removeListener(listener);
    }
}
