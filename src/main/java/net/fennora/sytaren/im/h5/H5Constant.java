package net.fennora.sytaren.im.h5;

/**
 * H5 页面地址
 */
public final class H5Constant {

    /** 真镜像（投屏）会员购买页 */
    public static final String SCREEN_MIRROR_URL = "https://files.vendor.example/file/app/screenmirror.html";

    private H5Constant() {
    }

    /**
     * 购买页地址带一个随机参数，WebView 每次都重新加载，不用缓存的旧页面
     */
    public static String getRandomScreenMirrorUrl() {
        return SCREEN_MIRROR_URL + "?r=" + System.currentTimeMillis();
    }
}
