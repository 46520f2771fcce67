/*
 * Singleton that turns track details and cover bitmaps from VMBridge into ECP_P2C_MUSIC_INFO and
 * ECP_P2C_NOTIFY_MUSIC_INFO_COVER messages and queues them on the car-side PXC pair, only while
 * that pair reports isConnecting. When the singleton is built, it registers an adapter with
 * VMBridge. That adapter fills the message objects and routes them into this class's own send
 * methods, so direct callers and bridge callers share one path. The current music source comes
 * from an optional Callback installed through setCallback. A pause message is dropped when a
 * non-empty current source names a different package.
 */
package net.fennora.sytaren.common;

import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.VMBridge;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_MUSIC_INFO;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_NOTIFY_MUSIC_INFO_COVER;
import net.fennora.sytaren.sdk_communication.PXCBasePair;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.utils.L;

public class SendMusicInfoManager {

    /**
     * Fallback package for pages that map to no installed app, and the value isCurrentMusicVM
     * compares against.
     */
    public static final String SOURCE_EC = "net.fennora";
    public interface Callback{
        String getCurrentMusicSource();
    }

    /**
     * Null until setCallback is called; it is read again on every getCurrentMusicSource call.
     */
    public @Nullable
    Callback callback;

    /**
     * Runs once, when SendMusicInfoManagerHolder is initialized, so the VMBridge registration
     * happens at that moment and not at application start.
     */
    private SendMusicInfoManager() {
        VMBridge.getImpl().setCurrentMusicSourceWithCallback(new VMBridge.CurrentMusicSourceCallback(){
            @Override
            public String getCurrentMusicSource() {
                return SendMusicInfoManager.this.getCurrentMusicSource();
            }

            @Override
            public void send_ECP_P2C_MUSIC_INFO(String packageName, String title, String album, String artist, long duration, boolean isPlaying) {
                ECP_P2C_MUSIC_INFO musicInfo = new ECP_P2C_MUSIC_INFO(MainApplication.getInstance());
                // The package is turned into a page here, and send_ECP_P2C_MUSIC_INFO turns the
                // page back into a package for its source check.
                musicInfo.setPage(VMBridge.InstallAppInfo.getEcpAppPage(packageName));
                musicInfo.setTitle(title);
                musicInfo.setAlbum(album);
                musicInfo.setArtist(artist);
                musicInfo.setLength(duration);
                // Playing maps to status 1 and anything else to 2; status 2 is the value the pause
                // filter in send_ECP_P2C_MUSIC_INFO checks.
                musicInfo.setPlayStats(isPlaying ? 1 : 2);
                SendMusicInfoManager.this.send_ECP_P2C_MUSIC_INFO(musicInfo);
            }

            @Override
            public void send_ECP_P2C_NOTIFY_MUSIC_INFO_COVER(Bitmap bitmap) {
                ECP_P2C_NOTIFY_MUSIC_INFO_COVER cover = new ECP_P2C_NOTIFY_MUSIC_INFO_COVER(MainApplication.getInstance());
                cover.setBitmap(bitmap);
                SendMusicInfoManager.this.send_ECP_P2C_NOTIFY_MUSIC_INFO_COVER(cover);
            }
        });
    }

    @NonNull
    public static SendMusicInfoManager getInstance() {
        return SendMusicInfoManagerHolder.getInstance();
    }

    /**
     * Returns "" when no callback is set; otherwise it passes the callback's value through
     * unchanged, null included.
     */
    public String getCurrentMusicSource(){
        String source = "";
        if (callback != null) {
            source = callback.getCurrentMusicSource();
        }
        L.d("SendMusicInfoManager", "getCurrentMusicSource:" + source);
        return source;
    }

    /**
     * With no callback the source is "", so this returns true; it returns false only for null or
     * exactly SOURCE_EC.
     */
    public boolean isCurrentMusicVM() {
        String source = getCurrentMusicSource();
        return source != null && !source.equals(SOURCE_EC);
    }

    public void send_ECP_P2C_MUSIC_INFO(@Nullable ECP_P2C_MUSIC_INFO musicInfo) {
        if (musicInfo == null) {
            L.e("SendMusicInfoManager", "Failed to send music information because it is empty");
            return;
        }
        PXCBasePair pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        // When the pair is not connecting, the message is dropped without a log line.
        if (pxc.isConnecting()) {
            String packageName = VMBridge.InstallAppInfo.getPackageName(musicInfo.getPage());
            // An unknown page yields an empty name, which is replaced with SOURCE_EC so the pause
            // comparison still has a value.
            if (TextUtils.isEmpty(packageName)) {
                packageName = SOURCE_EC;
            }
            L.d("SendMusicInfoManager", "send_ECP_P2C_MUSIC_INFO: packageName=" + packageName + " ,music_info=" + musicInfo);
            // Example: if the current source is "a.b" and the message maps to "c.d", a status-2
            // message returns here, while a status-1 message is still sent.
            if (musicInfo.getPlayStatus() == 2) {
                // 即将播放暂停，先确认是否为当前播放器
                String curSource = getCurrentMusicSource();
                if (!TextUtils.isEmpty(curSource) && !TextUtils.equals(packageName, curSource)) {
                    L.w("SendMusicInfoManager", "send_ECP_P2C_MUSIC_INFO: pause, not currentMusicSource, return! packageName=" + packageName + " ,currentMusicSource=" + curSource);
                    return;
                }
            }
            pxc.addSendCmdIfConnected(musicInfo);
        }
    }

    public void send_ECP_P2C_NOTIFY_MUSIC_INFO_COVER(@Nullable ECP_P2C_NOTIFY_MUSIC_INFO_COVER cover) {
        if (cover == null) {
            L.e("SendMusicInfoManager", "Failed to send cover information because it is empty");
            return;
        }
        PXCBasePair pxc = PXCService.getInstance(MainApplication.getInstance()).getPXCForCar();
        // Covers carry no package, so they skip the current-source check that music info gets.
        if (pxc.isConnecting()) {
            pxc.addSendCmdIfConnected(cover);
        }
    }


    /**
     * Replaces any earlier callback; passing null sends getCurrentMusicSource back to returning
     * "".
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        L.d("SendMusicInfoManager", "setCallback: " + callback);
    }

    /**
     * Uses the holder idiom: the JVM creates instance during class initialization, which happens
     * once even when several threads call at the same time.
     */
    public static class SendMusicInfoManagerHolder {
        public static final SendMusicInfoManager instance = new SendMusicInfoManager();

        public static SendMusicInfoManager getInstance() {
            return instance;
        }
    }

}
