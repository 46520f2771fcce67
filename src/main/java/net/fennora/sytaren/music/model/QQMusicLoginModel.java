package net.fennora.sytaren.music.model;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.qq.QQConstant;
import net.fennora.sytaren.music.qq.QQMusicApi;

/**
 * Asks QQ Music whether a user is logged in.
 */
public class QQMusicLoginModel {

    /**
     * Runs onNotLogin when QQ Music says no user is logged in, or can't say.
     */
    public void requestLogin(@NonNull Runnable onNotLogin) {
        QQMusicApi.getInstance(MainApplication.getInstance()).executeSync(QQConstant.URL_GET_LOGIN_STATE, null, new QQMusicApi.ExecuteListener() {
            @Override
            public void onExecuteSuccess(@NonNull String url, @Nullable Bundle request, @NonNull Bundle result) {
                if (!Boolean.parseBoolean(result.getString("data"))) {
                    onNotLogin.run();
                }
            }

            @Override
            public void onExecuteError(@NonNull String url, int code) {
                onNotLogin.run();
            }
        }, 0);
    }
}
