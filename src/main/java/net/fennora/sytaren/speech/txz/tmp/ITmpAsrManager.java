package net.fennora.sytaren.speech.txz.tmp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Recognition and wake-word settings of the speech engine.
 */
public interface ITmpAsrManager {
    @Nullable
    Boolean getEnableWakeup();

    void enableWakeup(boolean enable);

    void enableWakeupMain(boolean enable);

    void enableWakeupGlobal(boolean enable);

    void enableWakeupAsr(boolean enable);

    void enableOneshot(boolean enable);

    void updateDomainKeywords(String domain, String keywords, String... splitWords);

    void regContactWechat(String... contacts);

    void regContactMobile(String... contacts);

    void regAppNames(String... models);

    void updateCurrentDomain(String... keywords);

    void regCustomGlobalCommands(String... keywords);

    void updateAsrDomainKeywords(String keywords, String nlu, String... scenes);

    void updateWakeupKeywords(@NonNull String... keywords);

    void updateNickname(@NonNull String nickname);

    void regListRange(String domain, int range);

    void regListName(String domain, String... models);

    void regAudioChannel(String domain, String... models);

    void setNicknameListener(@Nullable ITmpNicknameListener nicknameListener);

    void setNLUInterceptor(ITmpINLUInterceptor interceptor);

    @Nullable
    ITmpNicknameListener getNicknameListener();

    void stopDialogFlow(boolean continueDialog);

    void nextDialogFlow(boolean continueDialog);

    void closeDialogFlow();

    void openDialogFlow();

    interface ITmpNicknameListener {
    }
}
