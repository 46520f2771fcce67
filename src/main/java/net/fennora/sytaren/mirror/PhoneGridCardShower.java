package net.fennora.sytaren.mirror;

import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.qq.QQMusicApi;

/**
 * Which cards the home screens show: the QQ Music card only where this build's channel has QQ
 * Music and the custom-made config keeps it on.
 */
public final class PhoneGridCardShower {

    private PhoneGridCardShower() {
    }

    public static boolean isQQMusicSupported() {
        return QQMusicApi.getInstance(MainApplication.getInstance()).supportQQMusic()
                && CustomMadeManager.config().supportQQMusic();
    }
}
