/*
 * Models a downloadable voice resource whose download state (0 not downloaded, 1 downloading, 2
 * downloaded) is derived from an attached TTS model. setTtsModel reads the model's local flag, its
 * download status ordinal and its byte counts to set both the state and the shown progress. For
 * some statuses it also checks SpeechResourceDownloader's list. updateStateAndProgress lets a
 * caller overwrite state and progress directly, and getState exposes the result through the base
 * class override.
 */
package net.fennora.sytaren.speech.model;

import androidx.annotation.DrawableRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fennora.sytaren.speech.txz.tmp.ITmpDownloadStatus;
import net.fennora.sytaren.speech.txz.tmp.ITmpTTSModel;
import net.fennora.sytaren.speech.utils.SpeechResourceDownloader;
import net.fennora.sytaren.utils.L;

public class TxzVoiceResourceEntity extends VoiceResourceEntity {
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownState {
    }

    public ITmpTTSModel ttsModel;
    @DrawableRes
    public int res;
    // 0: not downloaded, 1: downloading, 2: downloaded
    public @DownState
    int downloadState = 0;

    public TxzVoiceResourceEntity() {
    }

    @Override
    public int getState() {
        return this.downloadState;
    }

    @Override
    @DrawableRes
    public int getRes() {
        return res;
    }

    public ITmpTTSModel getTtsModel() {
        return this.ttsModel;
    }

    public void setRes(@DrawableRes int res) {
        this.res = res;
    }

    /**
     * Takes the state as given, with no check against the 0 to 2 range, and passes progress to the
     * inherited setShowProgress.
     */
    @Override
    public void updateStateAndProgress(@DownState int state, int progress) {
        this.downloadState = state;
        setShowProgress(progress);
    }

    public void setTtsModel(ITmpTTSModel ttsModel) {
        // A null model leaves downloadState unchanged, but the stored model is still replaced with
        // null at the end.
        if (ttsModel != null) {
            if (ttsModel.getLocal()) {
                this.downloadState = 2;
            } else {
                ITmpDownloadStatus downloadStatus = ttsModel.getDownloadStatus();
                if (downloadStatus != null) {
                    // Ordinals not listed below, like a null status, leave downloadState as it
                    // was.
                    switch (downloadStatus.ordinal()) {
                        case 0:
                        case 2:
                        case 4:
                            // For these ordinals the status alone does not decide: the entity
                            // counts as downloading only if the downloader already holds it in its
                            // list.
                            if (SpeechResourceDownloader.getInstance().isInList(this)) {
                                L.d("TxzVoiceResourceEntity", "name = " + getName() + " in downLoadState");
                                this.downloadState = 1;
                            } else {
                                this.downloadState = 0;
                            }
                            break;
                        case 3:
                            setShowProgress(100);
                            this.downloadState = 2;
                            break;
                        case 1:
                            long max = ttsModel.getContentLength();
                            long downloadIndex = ttsModel.getDownloadLength();
                            if (max > 0) {
                                // The multiply happens in long before the divide, so it cannot
                                // overflow int; e.g. 500 of 2000 bytes gives 500*100/2000 = 25.
                                setShowProgress((int) (downloadIndex * 100 / max));
                            }
                            this.downloadState = 1;
                            break;
                    }
                }
            }
        }
        L.d("TxzVoiceResourceEntity", "name = " + getName() + ", state = " + this.downloadState);
        this.ttsModel = ttsModel;
    }

    @Override
    public String toString() {
        return "TxzVoiceResourceEntity{" +
                "name =" + getName() +
                ", downLoadState=" + downloadState +
                ", ttsModel=" + ttsModel +
                '}';
    }
}
