/*
 * Runs a single background worker that takes car key events from a queue and replays each one on
 * the main thread as a phone-side action. Callers get the shared worker from getInstance, call
 * start, and feed it with addKey, which also wakes the worker. release stops the loop and swaps in
 * a fresh, unstarted worker that keeps the same parallel-world listener. Under some
 * configurations, a key may first be turned into a spoken prompt and dropped while a
 * danger-permission or Bluetooth cover is on top. Otherwise the key code selects an event bridge
 * call, a call on the top BaseActivity, an orientation change or a listener callback.
 */
package net.fennora.sytaren.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.ActivityStackManager;
import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.bridge.EcpEventBridge;
import net.fennora.sytaren.common.bluetoothpair.BluetoothAutoLinkHelper;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.sdk_communication.MultifunctionKey;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.DangerPermissionCheckHelper;
import net.fennora.sytaren.utils.L;

public class MultifunctionKeyThread extends Thread {
    public static final String TAG = "MultifunctionKeyThread";
    /**
     * This is a stop flag rather than a run flag: the loop in run keeps going while it is false,
     * and release sets it to true to end the loop.
     */
    @NonNull
    public final AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Guards start so that super.start runs at most once while the thread is live; run clears it
     * on exit.
     */
    @NonNull
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Holds keys waiting for dispatch; addKey fills it from any thread, and run drains one key per
     * loop pass.
     */
    @NonNull
    public final ConcurrentLinkedQueue<MultifunctionKey> keyQueue = new ConcurrentLinkedQueue<>();
    /**
     * The worker waits on this monitor when the queue is empty; addKey and release notify it, so a
     * new key or a stop request is seen without waiting out the 500 ms timeout.
     */
    public final Object lock = new Object();
    /**
     * Bound to the main looper, so every key handler posted below runs on the UI thread in queue
     * order.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Time in ms of the last accepted previous-track or next-track key; both cases share it, and
     * it is only touched on the main thread.
     */
    public long lastKeyTime;

    public MultifunctionKeyThread(String name) {
        super(name);
        // Uncaught exceptions on this worker go to the shared pool handler instead of the default
        // one.
        setUncaughtExceptionHandler (CBThreadPoolExecutor.sThreadUncaughtExceptionHandler);
    }

    public static MultifunctionKeyThread instance;

    @Nullable
    public OnParallelWorldKeyListener parallelWorldKeyListener;

    public void setOnParallelWorldKeyListener(@io.reactivex.rxjava3.annotations.NonNull OnParallelWorldKeyListener parallelWorldKeyListener) {
        this.parallelWorldKeyListener = parallelWorldKeyListener;
    }

    /**
     * Creates the shared worker lazily and checks again under the class lock, so concurrent first
     * calls build only one; release may later replace it.
     */
    public static MultifunctionKeyThread getInstance() {
        if (null == instance) {
            synchronized (MultifunctionKeyThread.class) {
                if (null == instance) {
                    instance = new MultifunctionKeyThread("MultiKey");
                }
            }
        }
        return instance;
    }

    /**
     * Enqueues first, then notifies under the lock, so the woken worker finds the key on its next
     * isEmpty check.
     */
    public void addKey(MultifunctionKey key) {
        keyQueue.add(key);
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Nullable
    public BaseActivity getBaseActivity() {
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        if (activity instanceof  BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    /**
     * Ends this worker's loop. Keys already queued but not yet polled stay in this instance's
     * queue and are not moved to the replacement.
     */
    public void release() {
        running.set(true);
        synchronized (MultifunctionKeyThread.class) {
            if (instance == this) {
                // A finished thread cannot run again, so later start() calls go to a fresh one.
                instance = new MultifunctionKeyThread("MultiKey");
                // Carries the listener over, so parallel-world keys keep reaching the same
                // receiver after the swap.
                instance.parallelWorldKeyListener = parallelWorldKeyListener;
            }
        }
        // Wakes the worker if it is waiting, so it sees the stop flag at once.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        // Each pass either polls one key and posts it, or waits up to 500 ms when the queue is
        // empty, then rechecks the stop flag.
        while (!running.get()) {
            if (!keyQueue.isEmpty()) {
                // Only this thread polls, so after the non-empty check the poll returns a key.
                MultifunctionKey key = keyQueue.poll();

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cover checks apply only under these configurations and only when
                        // isNiProduct is false; everywhere else, every key goes straight to
                        // dispatch.
                        if (Config.isStand() || Config.isNeutral() || Config.isFord()){
                            BluetoothAutoLinkHelper autoConnectHelper = BluetoothAutoLinkHelper.getInstance();
                            PXCForCar sytaRen = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
                            // While a danger-permission fragment is on top, any key that
                            // shouldDispatchKey accepts is turned into a spoken prompt and
                            // dropped; the prompt uses Bluetooth wording if the cover is showing.
                            // Keys 4224 and 4164 fall through to the next check.
                            if (ActivityBridge.getImpl().isTopDangerFragment() && !sytaRen.isNiProduct()
                                    && shouldDispatchKey(key.getKeyFuntion())) {
                                //第三方链接被挤下来 禁掉车机转发手机的事件
                                if (autoConnectHelper.isBluetoothCoverShowing()){
                                    autoConnectHelper.showTTSForBlueTooth("MultifunctionKey = " + key.getKeyFuntion());
                                }else {
                                    DangerPermissionCheckHelper.showTTSForPermission("MultifunctionKey = " + key.getKeyFuntion());
                                }
                                return;
                            } else if (autoConnectHelper.isShowBluetoothCover() && !sytaRen.isNiProduct()) {
                                    //蓝牙弹框被挤下来 禁掉车机转发手机的事件
                                    // 除返回键   其余的都屏蔽
                                    if (shouldDispatchKey(key.getKeyFuntion())) {
                                        autoConnectHelper.showTTSForBlueTooth("MultifunctionKey = " + key.getKeyFuntion());
                                    }
                                    // With the Bluetooth cover shown, every key except 4224 is
                                    // dropped after its prompt. Key 4164 gets no prompt and is
                                    // still dropped, while 4224 goes on to dispatch.
                                    if (key.getKeyFuntion() != 4224) {
                                        return;
                                    }
                            }
                        }

                        //端点打印时间  方便问题定位
                        long startTime = System.currentTimeMillis();
                        // Every key that passes the gating is reported here, including codes that
                        // the switch ignores.
                        MobclickAgent.onAction(NewMotion.ECP_C2P_KEY_CONTROL, String.valueOf(key.getKeyFuntion()));

                        switch (key.getKeyFuntion()) {
                            case 4144:// 手机语音助手
                                EcpEventBridge.getImpl().onSpeechEvent();
                                break;
                            case 4128:// 导航键
                                EcpEventBridge.getImpl().onNavigationEvent();
                                break;
                            case 4176: // 音量加
                                EcpEventBridge.getImpl().onVolumeUpEvent();
                                break;
                            case 4177: // 音量减
                                EcpEventBridge.getImpl().onVolumeDownEvent();
                                break;
                            case 4160: // 播放
                                EcpEventBridge.getImpl().onPlayingEvent();
                                break;
                            case 4163:
                            case 4164:// 暂停播放
                                EcpEventBridge.getImpl().onMusicPauseEvent();
                                break;
                            case 4167: // 媒体播放/暂停
                                EcpEventBridge.getImpl().onMusicPlayPauseEvent("ECP_EVENT");
                                break;
                            case 4162: // 上一首
                                // This debounce is shared with the next-track case. A
                                // previous-track key at t=1000 ms followed by a next-track key at
                                // t=1300 ms is skipped (300 < 500). A skip does not update
                                // lastKeyTime, so a key at t=1600 ms passes.
                                if (System.currentTimeMillis() - lastKeyTime < 500) {
                                    L.e(TAG, "skip event because too soon " + key.getKeyFuntion());
                                    break;
                                }
                                lastKeyTime = System.currentTimeMillis();
                                EcpEventBridge.getImpl().onMusicPrevEvent("ECP_EVENT");
                                break;
                            case 4161: // 下一首
                                if (System.currentTimeMillis() - lastKeyTime < 500) {
                                    L.e(TAG, "skip event because too soon " + key.getKeyFuntion());
                                    break;
                                }
                                lastKeyTime = System.currentTimeMillis();
                                EcpEventBridge.getImpl().onMusicNextEvent("ECP_EVENT");
                                break;
                            case 4224: // 返回键
                                EcpEventBridge.getImpl().onBackEvent();
                                break;
                            case 4208: // 模式切换
                                EcpEventBridge.getImpl().onModeEvent();
                                break;
                            case 4112:
                                EcpEventBridge.getImpl().onTakieEvent();
                                break;

                            case 4113:
                                EcpEventBridge.getImpl().onTakieMuteEvent();
                                break;
                            case 4114:
                                EcpEventBridge.getImpl().onTakieCancelMuteEvent();
                                break;
                            case 4115:
                                EcpEventBridge.getImpl().onTakieSwitchMuteEvent();
                                break;
                            case 4192://左拨杆向上
                                // The lever keys pass the key action through to the top
                                // BaseActivity.
                                BaseActivity top1 = getBaseActivity();
                                if (top1 != null) {
                                    top1.onLeftUpKey(key.getAction());
                                }
                                break;
                            case 4194://左拨杆向下
                                BaseActivity top2 = getBaseActivity();
                                if (top2 != null) {
                                    top2.onLeftDownKey(key.getAction());
                                }
                                break;
                            case 4193:
                                //右拨杆向上
                                BaseActivity top3 = getBaseActivity();
                                if (top3 != null) {
                                    top3.onRightUpKey(key.getAction());
                                }
                                break;
                            case 4195:
                                //右拨杆向下
                                BaseActivity top4 = getBaseActivity();
                                if (top4 != null) {
                                    top4.onRightDownKey(key.getAction());
                                }
                                break;
                            case 4240:
                                ActivityBridge.getImpl().enforceLandscape();
                                break;
                            case 4241:
                                ActivityBridge.getImpl().enforceLandscapeCancel();
                                break;
                            case 4242:
                                // Rotation 90 or 270 makes ecpDirectionSelect false, and rotation
                                // 0 or 180 makes it true; the result is passed along with the key
                                // action.
                                int displayRotation = ((WindowManager) (MainApplication.getInstance().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getRotation();
                                L.d(TAG, "ECP_BTN_ENFORCE_OR_CANCEL_LANDSCAPE displayRotation:" + displayRotation);
                                boolean ecpDirectionSelect = ((displayRotation != Surface.ROTATION_90) && (displayRotation != Surface.ROTATION_270));
                                ActivityBridge.getImpl().enforceLandscapeOrPortrait(ecpDirectionSelect, key.getAction());
                                break;
                            case 4608:
                                // The listener may be null, in which case these codes are ignored.
                                if (parallelWorldKeyListener != null) {
                                    parallelWorldKeyListener.onReceiveMenuKey();
                                }
                                break;
                            case 4609:
                                if (parallelWorldKeyListener != null) {
                                    parallelWorldKeyListener.onReceiveHomeKey();
                                }
                                break;
                            case 4610:
                                if (parallelWorldKeyListener != null) {
                                    parallelWorldKeyListener.onReceiveBackKey();
                                }
                                break;
                            default:
                                break;
                        }
                        //端点打印时间  方便问题定位
                        L.d(TAG, "process cost:" + (System.currentTimeMillis() - startTime));
                    }
                });
            } else {
                synchronized (lock) {
                    try {
                        lock.wait(500);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        // Cleared after the loop, so started reflects that this thread has finished.
        started.set(false);
    }

    @Override
    public synchronized void start() {
        if (!started.get()) {
            started.set(true);
            super.start();
        }
    }

    /**
     * Returns false only for 4224 and 4164, the codes exempted from the spoken-prompt path; for
     * example, 4161 returns true.
     */
    public boolean shouldDispatchKey(int keyOption){
        return keyOption != 4224 && keyOption != 4164;
    }


    /**
     * Receives codes 4608, 4609 and 4610 as menu, home and back callbacks, always on the main
     * thread.
     */
    public interface OnParallelWorldKeyListener {
        void onReceiveMenuKey();
        void onReceiveHomeKey();
        void onReceiveBackKey();
    }
}
