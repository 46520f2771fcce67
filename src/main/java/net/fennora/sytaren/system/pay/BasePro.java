/*
 * Base class for paid-feature gates. It defines the trial-state codes, the trial-timing constants
 * and a free-channel flag. That flag is loaded once from shared preferences when the class
 * initializes. Subclasses decide, given a window id and the free-channel flag, whether the feature
 * may be used.
 */
package net.fennora.sytaren.system.pay;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.system.pay.inter.TrialFreeInterface;
import net.fennora.sytaren.utils.SpUtil;

public abstract class BasePro implements TrialFreeInterface.OnTrialFreeActionListener {

    @IntDef({TYPE_NOT_TRIAL, TYPE_TRIALING, TYPE_TRIAL_LAST, TYPE_TRIAL_OVER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrialType {
    }

    public static final int TYPE_NOT_TRIAL = 0;                  //  没有启动试用
    public static final int TYPE_TRIALING = 1;                   // 试用中
    public static final int TYPE_TRIAL_LAST = 2;                // 试用即将结束
    public static final int TYPE_TRIAL_OVER = 3;               // 试用结束

    /**
     * Not final, so other code can change the trial length at runtime, unlike the constants around
     * it.
     */
    public static int TOTAL_DAYS = 3;    // 试用3天
    public static final int LAST_DAYS = 2;    // 最后2天弹窗提醒
    public static final int DATE_INVALIDE = -1;    // 试用时间错误
    protected static final String FREE_CHANNEL = "connect_pro_is_free_channel";
    /**
     * Read a single time at class load, which requires MainApplication.getInstance() to be usable
     * by then. ConnectPro later overwrites it on connect.
     */
    protected static boolean isFreeChannel = SpUtil.getBoolean(MainApplication.getInstance(), FREE_CHANNEL, false);
    public static final String MUID = "mUid";

    public abstract boolean supportUse(int winId, boolean isFreeChannel);

    /**
     * Returns an empty string when nothing has been saved. ConnectPro.onEasyConnect stores this
     * value as channel + "." + HUID.
     */
    public static String getSaveUUid() {
        String mUid = SpUtil.getString(MainApplication.getInstance(), MUID, "");
        return mUid;
    }

}
