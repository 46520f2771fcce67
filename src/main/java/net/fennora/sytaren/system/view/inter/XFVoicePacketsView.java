package net.fennora.sytaren.system.view.inter;

import java.util.List;

import net.fennora.sytaren.speech.model.XfVoiceResourceEntity;

/**
 * The voice pack page as its presenter reports to it; calls may come from any thread.
 */
public interface XFVoicePacketsView {
    void getVoicePacketSuccessed(List<XfVoiceResourceEntity> list);

    void getVoicePacketFailed(String code);

    void updateDownloadProgress(int position, int progress);

    void downloadCompleted(int position, String code);

    void downloadFailed(int position, String code);

    void updateAuditionProgress(int position, int progress);

    void auditionCompletion(int position);

    void auditionFaild(int position, String code);
}
