package net.fennora.sytaren.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.home.IHomeType;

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

    /** The car home lays its cards out again in the kept order (connType 0: first link, 1: linked). */
    public void notifyReset(int connType) {
        L.d(TAG, "notifyReset connType=" + connType + " order=" + getHomeArray());
    }
}
