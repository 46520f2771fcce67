package net.fennora.sytaren.bridge;

import net.fennora.sytaren.common.httpapi.model.UserDestinationsEntity;
import net.fennora.sytaren.common.httpapi.model.UserSettingsEntity;
import net.fennora.sytaren.common.httpapi.response.LoginResponse;
import net.fennora.sytaren.common.httpapi.response.LoginResponseOnSdk;
import net.fennora.sytaren.common.httpapi.response.UserFavoritesEntity;
import net.fennora.sytaren.common.httpapi.response.UserRemindEntity;
import net.fennora.sytaren.utils.L;

import java.util.List;

/**
 * Forwards to the build's HttpSyncBridgeImpl, loaded by name. Without one nothing waits to be
 * synced and sign-in/out keep no extra data.
 */
public class HttpSyncBridge implements HttpSyncBridgeInterface {

    private static volatile HttpSyncBridgeInterface sInstance;
    private HttpSyncBridgeInterface mImpl;

    public static HttpSyncBridgeInterface getImpl() {
        if (sInstance == null) {
            synchronized (HttpSyncBridge.class) {
                if (sInstance == null) {
                    sInstance = new HttpSyncBridge();
                }
            }
        }
        return sInstance;
    }

    private HttpSyncBridge() {
        String implName = getClass().getName() + "Impl";
        try {
            mImpl = (HttpSyncBridgeInterface) Class.forName(implName).newInstance();
        } catch (Exception e) {
            L.e("HttpSyncBridge", "not support " + implName);
        }
    }

    @Override
    public List<UserSettingsEntity> getNoLoginWaitSyncUserSettings() {
        return mImpl != null ? mImpl.getNoLoginWaitSyncUserSettings() : null;
    }

    @Override
    public List<UserDestinationsEntity> getNoLoginWaitSyncUserDestinations() {
        return mImpl != null ? mImpl.getNoLoginWaitSyncUserDestinations() : null;
    }

    @Override
    public List<UserRemindEntity> getNoLoginWaitSyncUserRemind() {
        return mImpl != null ? mImpl.getNoLoginWaitSyncUserRemind() : null;
    }

    @Override
    public List<UserFavoritesEntity> getNoLoginWaitSyncUserFavorites() {
        return mImpl != null ? mImpl.getNoLoginWaitSyncUserFavorites() : null;
    }

    @Override
    public void saveLoginSuccessData(LoginResponse response) {
        if (mImpl != null) {
            mImpl.saveLoginSuccessData(response);
        }
    }

    @Override
    public void saveLoginSuccessDataOnSdk(LoginResponseOnSdk response) {
        if (mImpl != null) {
            mImpl.saveLoginSuccessDataOnSdk(response);
        }
    }

    @Override
    public void uploadExtraDataToServer() {
        if (mImpl != null) {
            mImpl.uploadExtraDataToServer();
        }
    }

    @Override
    public void loginOut() {
        if (mImpl != null) {
            mImpl.loginOut();
        }
    }

    @Override
    public void clearPreAddAppsConfig() {
        if (mImpl != null) {
            mImpl.clearPreAddAppsConfig();
        }
    }
}
