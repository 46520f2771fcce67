package net.fennora.sytaren.speech.engine;

import java.util.List;

import net.fennora.sytaren.speech.inter.IBaseController;
import net.fennora.sytaren.speech.mvw.MvwThresholdWord;

/**
 * An engine's wake words: the global words (wake word and custom commands with thresholds),
 * the words of the page shown, and listening on and off.
 */
public interface IEngineMVW {
    void onConnectReady();

    boolean getInitState();

    boolean initMVW(List<MvwThresholdWord> mvwThresholdWord);

    void onEngineEnd();

    int release();

    void startMVW();

    void startConfirmMVW();

    void stopMVW();

    int setNickName(String fixedName, String keyword);

    int setGlobalWord(List<MvwThresholdWord> keyWordArray);

    int removeMVWWords(List<String> words);

    int setCurrentPageMVWWords(List<MvwThresholdWord> currentPageKeyWordArray);

    void resetPageMvw();

    void setApplicationPageMvw(IBaseController iBaseController);

    void setCarPageMvwDomain(String[] mvwTypes);

    void setCarPageMvwWords(List<MvwThresholdWord> mvwThresholdWord);
}
