package net.fennora.sytaren.music.speech.txzplayer;

import androidx.annotation.NonNull;

import net.fennora.sytaren.music.speech.MusicSpeechModel;
import net.fennora.sytaren.music.speech.SlaverNewMusic;
import net.fennora.sytaren.music.speech.dispatcher.BaseMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.LocalMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.QQMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.RadioMusicDispatcher;
import net.fennora.sytaren.music.speech.dispatcher.XmlyMusicDispatcher;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.TxzBusiness;
import net.fennora.sytaren.speech.txz.tmp.ITmpAdapterManager;

/**
 * The music processor's engine-side tools (SlaverNewMusic.initSlaverTools): the music dispatchers
 * and the processor's result/model, which the TXZ media players carry their commands through. The
 * players are made once and handed to the speech engine.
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
    /** The media players handed to the engine, made once. */
    public TxzBasePlayer[] players;

    public void initDispatcher(LocalMusicDispatcher local, XmlyMusicDispatcher xmly, QQMusicDispatcher qq, RadioMusicDispatcher radio, BaseMusicDispatcher def, @NonNull TxzMusicSlaverActionListener listener) {
        localMusicDispatcher = local;
        xmlyMusicDispatcher = xmly;
        qqMusicDispatcher = qq;
        radioMusicDispatcher = radio;
        defaultMusicDispatcher = def;
        actionListener = listener;
        if (players == null) {
            players = new TxzBasePlayer[]{
                    new TxzCommonPlayer(listener, local, qq),
                    new TxzMusicDownloadPlayer(local, listener),
                    new TxzMusicXMLYPlayer(xmly, listener),
                    new TxzAudioPlayer(radio, xmly, listener),
                    new TxzNewsPlayer(listener),
                    new TxzMusicBluetoothPlayer(listener),
                    new TxzRadioPlayer(listener),
                    new TxzVideoPlayer(listener)};
            ITmpAdapterManager adapterManager = EngineManager.getEngine().adapterManager();
            for (TxzBasePlayer player : players) {
                adapterManager.addMediaPlayer(player);
            }
        }
        for (TxzBasePlayer player : players) {
            player.defaultMusicDispatcher = def;
        }
    }

    /** A new voice session: the engine's media commands start from a fresh model. */
    public void newSession() {
        if (actionListener != null) {
            actionListener.getSpeechModel().reset();
        }
    }
}
