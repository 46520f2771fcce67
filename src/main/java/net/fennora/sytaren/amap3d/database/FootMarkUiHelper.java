package net.fennora.sytaren.amap3d.database;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.amap3d.database.model.FootMarkModel;

/**
 * What the foot mark page shows, kept across its openings: the list, whether it came from the
 * phone or the server, how many the server still holds, and the totals.
 */
public class FootMarkUiHelper {
    public static final List<FootMarkModel> sCacheDisplayData = new ArrayList<>();
    public static boolean isUseNativeFootMarkData = true;
    public static int resetTotalNum;
    public static int totalNavigationCount;
    public static float totalNavigationDistance;

    /** The code of the last foot mark shown, from which the next page is asked; "" when none. */
    public static String getLastNavigationCode() {
        if (sCacheDisplayData.isEmpty()) {
            return "";
        }
        String code = sCacheDisplayData.get(sCacheDisplayData.size() - 1).getNavigation_code();
        return code == null ? "" : code;
    }

    /** Forgets everything, as on logout. */
    public static void resetAllField() {
        sCacheDisplayData.clear();
        isUseNativeFootMarkData = true;
        resetTotalNum = 0;
        totalNavigationCount = 0;
        totalNavigationDistance = 0;
    }
}
