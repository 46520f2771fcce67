package net.fennora.sytaren.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.mirror.presenter.MirrorAppPositionHelper;
import net.fennora.sytaren.thirdapp.inter.AppNotifyAction;
import net.fennora.sytaren.thirdapp.present.AppInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The order of the cards on the car's home screen, as the user sorted them (card order setting),
 * kept in the preferences by the cards' values.
 */
public class PageSetting {
    private static final String TAG = "PageSetting";
    private static final String KEY_HOME_ORDER = "home_card_order";
    private static final IHomeType[] DEFAULT_ORDER = {IHomeType.NAVI, IHomeType.MUSIC, IHomeType.PHONE, IHomeType.WECHAT};
    private static final PageSetting INSTANCE = new PageSetting();

    public static PageSetting getInstance() {
        return INSTANCE;
    }

    /** The cards in their order; the default order until the user sorts them. */
    @NonNull
    public static ArrayList<IHomeType> getHomeArray() {
        ArrayList<IHomeType> list = new ArrayList<>();
        String stored = SpUtil.getString(MainApplication.getInstance(), KEY_HOME_ORDER, "");
        if (TextUtils.isEmpty(stored)) {
            for (IHomeType type : DEFAULT_ORDER) {
                list.add(type);
            }
            return list;
        }
        for (String value : stored.split(",")) {
            for (IHomeType type : IHomeType.values()) {
                if (type.getValue().equals(value)) {
                    list.add(type);
                    break;
                }
            }
        }
        return list;
    }

    /** Keeps the cards' new order. */
    public void updatePosition(@NonNull List<IHomeType> order) {
        StringBuilder builder = new StringBuilder();
        for (IHomeType type : order) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(type.getValue());
        }
        SpUtil.put(MainApplication.getInstance(), KEY_HOME_ORDER, builder.toString());
    }

    /** The car home lays its cards out again and tells the car (connType 0: the added apps' cards, 1: the cards in the kept order). */
    public void notifyReset(int connType) {
        L.d(TAG, "notifyReset connType=" + connType + " order=" + getHomeArray());
        // the car home's helper is told of the app list's changes (PalaceGridContainerManager registers it)
        for (AppNotifyAction action : AppInfoManager.getInstance().getAppActions()) {
            if (action instanceof MirrorAppPositionHelper) {
                ((MirrorAppPositionHelper) action).notifyReset(connType);
            }
        }
    }
}
