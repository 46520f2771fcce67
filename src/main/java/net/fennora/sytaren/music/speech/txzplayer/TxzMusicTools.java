package net.fennora.sytaren.music.speech.txzplayer;

import androidx.annotation.NonNull;

import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.dispatcher.BaseMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.LocalMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.QQMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.RadioMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.XmlyMusicDispatcher;
import net.fennora.sytaren.speech.inter.TxzBusiness;

/**
 * The music processor's engine-side tools (SlaverNewMusic.initSlaverTools): the music dispatchers
 * and the processor's result/model, which the TXZ media players carry their commands through.
 */
public class TxzMusicTools implements TxzBusiness {

    /** What a TXZ media player takes from the music processor. */
    public interface TxzMusicSlaverActionListener {
        SlaverNewMusic.SlaverMusicResult getResult();

        MusicSpeechModel getSpeechModel();

        @NonNull
        String getStatFriendlyName();
    }

    public LocalMusicDispatcher localMusicDispatcher;
    public XmlyMusicDispatcher xmlyMusicDispatcher;
    public QQMusicDispatcher qqMusicDispatcher;
    public RadioMusicDispatcher radioMusicDispatcher;
    public BaseMusicDispatcher defaultMusicDispatcher;
    public TxzMusicSlaverActionListener actionListener;

    public void initDispatcher(LocalMusicDispatcher local, XmlyMusicDispatcher xmly, QQMusicDispatcher qq, RadioMusicDispatcher radio, BaseMusicDispatcher def, @NonNull TxzMusicSlaverActionListener listener) {
        localMusicDispatcher = local;
        xmlyMusicDispatcher = xmly;
        qqMusicDispatcher = qq;
        radioMusicDispatcher = radio;
        defaultMusicDispatcher = def;
        actionListener = listener;
    }

    /** A new voice session: the engine's media commands start from a fresh model. */
    public void newSession() {
        if (actionListener != null) {
            actionListener.getSpeechModel().reset();
        }
    }
}
