/*
 * Process-wide singleton that tracks whether the home screen shows a new-version red dot, kept as
 * a boolean preference, and holds listeners for the settings red dot.
 */
package net.fennora.sytaren.common;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.utils.SpUtil;

public class NewActionHelper {

    public static NewActionHelper instance;

    @NonNull
    public ArrayList<OnSettingNewActionListener> listeners = new ArrayList<>();
    public interface OnNewActionClickListener {
        void onNewActionClick(boolean isClicked);
    }

    public interface OnSettingNewActionListener {
        void onNewActionClick(boolean isClicked);
    }

    public void init(Activity activity) {

    }

    /**
     * Synchronized lazy creation, so concurrent first calls share one instance.
     */
    public static synchronized NewActionHelper getInstance() {
        if (instance == null) {
            instance = new NewActionHelper();
        }
        return instance;
    }

    /**
     * Writes false under the same key that isHomeShowRedPoint reads.
     */
    public void dismissHomeOtaRedPoint() {
        SpUtil.put(MainApplication.getInstance(), "OTA_NEW_VERSION", Boolean.FALSE);
    }

    public void showHomeOtaRedPoint() {

    }

    /**
     * Returns false when the key has never been written.
     */
    public boolean isHomeShowRedPoint(){
        return SpUtil.getBoolean(MainApplication.getInstance(), "OTA_NEW_VERSION", false);
    }


    /**
     * Duplicates are not checked: adding a listener twice stores it twice, and one remove call
     * takes out only the first copy.
     */
    public void addSettingShowRedPoint(OnSettingNewActionListener listener) {
        listeners.add(listener);
    }

    public void removeSettingShowRedPoint(OnSettingNewActionListener listener) {
        listeners.remove(listener);
    }


}
