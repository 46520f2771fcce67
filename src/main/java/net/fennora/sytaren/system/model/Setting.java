package net.fennora.sytaren.system.model;

/**
 * app设置页面 设置信息entity
 */
public class Setting {

    /**
     * Flags and the home place are kept as strings; only _id and mUploadTime are numeric.
     */
    public int _id;
    // 用户uid
    public String mUID;
    //是否导航报路况
    public String mReportNav;
    //是否监控报路况
    public String mReportMonitor;
    //回家地址
    public String mMyPlace;
    //handsfree功能
    public String mHandFree;
    public String mCurrentTraffic;
    //屏幕常亮
    public String mScreenAlwaysLight;
    //上传时间
    public long mUploadTime;


}
