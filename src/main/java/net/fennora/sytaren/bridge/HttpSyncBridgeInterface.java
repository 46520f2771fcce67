package net.fennora.sytaren.bridge;

import net.fennora.sytaren.common.httpapi.model.UserDestinationsEntity;
import net.fennora.sytaren.common.httpapi.model.UserSettingsEntity;
import net.fennora.sytaren.common.httpapi.response.LoginResponse;
import net.fennora.sytaren.common.httpapi.response.LoginResponseOnSdk;
import net.fennora.sytaren.common.httpapi.response.UserFavoritesEntity;
import net.fennora.sytaren.common.httpapi.response.UserRemindEntity;

import java.util.List;

/**
 * What the account pages ask of the user-data sync: what was kept while signed out, and what to do
 * on sign-in, sign-out and changes.
 */
public interface HttpSyncBridgeInterface {

    List<UserSettingsEntity> getNoLoginWaitSyncUserSettings();

    List<UserDestinationsEntity> getNoLoginWaitSyncUserDestinations();

    List<UserRemindEntity> getNoLoginWaitSyncUserRemind();

    List<UserFavoritesEntity> getNoLoginWaitSyncUserFavorites();

    void saveLoginSuccessData(LoginResponse response);

    void saveLoginSuccessDataOnSdk(LoginResponseOnSdk response);

    void uploadExtraDataToServer();

    void loginOut();

    void clearPreAddAppsConfig();
}
