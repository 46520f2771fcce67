package net.fennora.sytaren.amap3d.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.fennora.sytaren.amap3d.database.model.FootMarkModel;
import net.fennora.sytaren.common.httpapi.response.FootMarkResponse;
import net.fennora.sytaren.utils.L;

/**
 * Foot marks between the server's form and the page's, and the tracks fetched from the server,
 * kept in one file as "code<TAB>points" lines.
 */
public class UserFootMarkUtil {
    private static final String TAG = "UserFootMarkUtil";

    /** "MM-dd HH:mm-HH:mm" of a navigation. */
    public static String getFormatNavigationTime(Context context, long start, long end) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(start))
                + "-" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(end));
    }

    public static synchronized void writeToSdCard(Context context, String filePath, String code, String points) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(code + "\t" + points + "\n");
        } catch (IOException e) {
            L.e(TAG, "writeToSdCard " + e);
        }
    }

    /** The stored track of a navigation, or null when none is stored. */
    public static synchronized String getFootMarkGeoHashStrPointsByNative(String filePath, String code) {
        File file = new File(filePath);
        if (code == null || !file.exists()) {
            return null;
        }
        try (BufferedReader r = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = r.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0 && code.equals(line.substring(0, tab))) {
                    return line.substring(tab + 1);
                }
            }
        } catch (IOException e) {
            L.e(TAG, "read foot mark points " + e);
        }
        return null;
    }

    public static List<FootMarkModel> getFootMarkModelTypeData(List<FootMarkResponse.NaviHistory> histories) {
        List<FootMarkModel> list = new ArrayList<>();
        if (histories == null) {
            return list;
        }
        for (FootMarkResponse.NaviHistory h : histories) {
            FootMarkModel m = new FootMarkModel();
            m.navigation_code = h.getNavi_code();
            m.origin_name = h.getStart_name();
            m.destination_name = h.getEnd_name();
            m.navigation_start_time = h.getStart_time();
            m.navigation_end_time = h.getEnd_time();
            m.distance = h.getMileage();
            if (h.getPoints() != null) {
                m.setRealAllGeoHashPoints(h.getPoints());
            }
            list.add(m);
        }
        return list;
    }
}
