/*
 * Tracks which music source is active and tells subscribers when it moves between local sources
 * and VM sources. It registers itself with MusicPlayingManager at construction to receive
 * sourceChanged. Of the VM music callbacks, only onAudioFocusAbandon acts. forceReplace is the one
 * place that changes state: the names xmly, local, qplay and radio count as local and update
 * currentSource, while any other name, or an empty one, sets vmMediaSource and records
 * pendingSource. Listeners are notified only when vmMediaSource flips or currentSource changes.
 */
package net.fennora.sytaren.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.event.IListener;
import net.fennora.sytaren.event.ListenerImp;
import net.fennora.sytaren.music.manager.MusicPlayingManager;

/**
 * 媒体源处理Helper
 * <p>
 * 区分本地音源与影子音源，音源切换时通知监听
 */
public class MediaSourceHelper implements MusicPlayingManager.MusicSourceListener,
        VMBridge.VmMusicInfoStatusCallback, IListener<MediaSourceHelper.MediaSourceChangeListener> {

    /**
     * 音源切换后的通知监听
     *
     * @param listener 监听回调
     */
    @Override
    public void addListener(MediaSourceChangeListener listener) {
        // Subscriber storage is delegated to the shared ListenerImp.
        listeners.addListener(listener);
    }

    @Override
    public void removeListener(MediaSourceChangeListener listener) {
        listeners.removeListener(listener);
    }

    public interface MediaSourceChangeListener {
        void onMediaSourceChange();
    }

    /**
     * 当前手机音源的播放源
     * 真实状态 随MusicPlayingManager
     */
    public String currentSource;
    /**
     * 是否在VM源中
     */
    public boolean vmMediaSource = false;

    /**
     * 非本地音源时记录的播放源
     */
    public String pendingSource;

    /**
     * Holds the subscribers that forceReplace notifies.
     */
    public final ListenerImp<MediaSourceChangeListener> listeners = new ListenerImp<>();

    private MediaSourceHelper() {
        // The singleton registers itself here and has no unregister path, so it receives source
        // changes for the life of the process.
        MusicPlayingManager.get().addMusicChangeListener(this);
    }

    public static MediaSourceHelper getInstance() {
        // The nested holder class is initialized on the first call, and JVM class initialization
        // makes that creation happen once.
        return MediaSourceHelper.My.get();
    }

    @SuppressWarnings("SpellCheckingInspection")
    public static class My {
        public static final MediaSourceHelper INSTANCE = new MediaSourceHelper();

        public static MediaSourceHelper get() {
            return INSTANCE;
        }
    }

    /**
     * 判断是否处于VM影子音源中
     */
    public boolean isVMMediaSource() {
        return vmMediaSource;
    }

    /**
     * 获取影子音源包名
     */
    public String getVMSourcePackName() {
        // Always returns null.
        return null;
    }

    /**
     * 对外获取当前手机播放源
     */
    public String getLocalSource() {
        // Until forceReplace stores a local source, the value is fetched from MusicPlayingManager
        // and cached.
        if (currentSource == null) {
            currentSource = MusicPlayingManager.get().getMusicPlaying().getCurrentMusicType();
        }
        return currentSource;
    }

    /**
     * 音源切换
     */
    @Override
    public void sourceChanged(String source) {
        // 尝试根据当前播放源 判断是否抛出事件
        if (vmMediaSource || !TextUtils.equals(currentSource, source)) {
            // A differing source, or any source while in VM, triggers forceReplace, which compares
            // again in each branch.
            forceReplace(source);
        }
    }

    /**
     * 音频焦点回收
     */
    @Override
    public void onAudioFocusAbandon(String packageName) {
        L.d("MediaSourceHelper", "onAudioFocusAbandon: packageName = " + packageName);
        // 跟随sourceChanged
        if (TextUtils.equals(null, packageName)) {
            // Re-applies the current source. A local name clears VM mode and notifies; a null
            // source keeps or enters VM mode.
            forceReplace(currentSource);
        }
    }

    @Override
    public void onPlay(@NonNull VMBridge.VmMusicInfo musicInfo) {
        // 不使用到
    }

    @Override
    public void onPause(@NonNull VMBridge.VmMusicInfo musicInfo) {
        // 不使用到
    }

    /**
     * 音频途径源发生切换
     *
     * @param source 当前设置的播放源，无论有无信息播放
     */
    public void forceReplace(String source) {
        boolean doNotify = false;
        // Null and empty sources both take the VM branch below.
        if (!TextUtils.isEmpty(source)) {
            switch (source) {
                // 本地音源，此时判断是否由影子切换过来
                case "xmly":
                case "local":
                case "qplay":
                case "radio":
                    // Example: in VM mode, receiving "local" while currentSource is already
                    // "local" clears VM mode, and the notification fires once.
                    if (vmMediaSource) {
                        vmMediaSource = false;
                        doNotify = true;
                    }
                    if (!TextUtils.equals(currentSource, source)) {
                        currentSource = source;
                        doNotify = true;
                    }
                    break;
                default:
                    // 其他音源按影子音源处理
                    if (!vmMediaSource) {
                        vmMediaSource = true;
                        doNotify = true;
                    }
                    if (!TextUtils.equals(pendingSource, source)) {
                        pendingSource = source;
                    }
                    break;
            }
        } else {
            // 空音源同样按影子音源处理
            if (!vmMediaSource) {
                vmMediaSource = true;
                doNotify = true;
            }

            if (!TextUtils.equals(pendingSource, source)) {
                pendingSource = source;
            }
        }

        if (doNotify) {
            L.d("MediaSourceHelper", "forceReplace:notifyAll source = " + source);
            // Each subscriber's onMediaSourceChange runs on the thread that called forceReplace.
            listeners.notifyAll(MediaSourceChangeListener::onMediaSourceChange);
        }
    }

    /**
     * 音源切换回调 默认带执行线程切换Handler
     */
    public static class DefMediaSourceChangeListener implements MediaSourceChangeListener {

        /**
         * Hands the notification to a WeakHandler built on the main looper instead of calling the
         * wrapped listener directly.
         */
        public final WeakHandler<MediaSourceChangeListener> handler;

        public DefMediaSourceChangeListener(MediaSourceChangeListener listener) {
            this.handler = new WeakHandler<>(new Handler(Looper.getMainLooper()), listener);
        }

        @Override
        public void onMediaSourceChange() {
            Message message = Message.obtain();
            handler.execute(message, (listener, msg) -> {
                // The listener passed to the lambda can be null, so it is checked before the call.
                if (listener != null) {
                    listener.onMediaSourceChange();
                }
            });
        }
    }
}
