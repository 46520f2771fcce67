// Stand-in for the speech engine (recognition, synthesis; a vendor engine that can't be had),
// behind the project's own ITmp interfaces. Recognition: the audio appended during a turn is
// taken as its transcript (UTF-8 text), handed back once silence follows it (its end of speech, as
// an engine's voice detection tells it) or at endAudioData. Synthesis: doSpeak writes
// 16 kHz mono 16-bit PCM, 200 ms per character, into a player from the program's player builder,
// then reports the end; it lists one built-in voice and takes a downloaded one. Wake words: the
// words set with setMvwKeyWords (';'-separated) fire onWakeup when the appended audio's text
// holds one while listening (thresholds are kept, a text transcript has no confidence to weigh
// them against). Media (the TXZ engine, when the car names it): the media players the program
// adds are asked first; a turn's text that names a media kind they claim (music, local music,
// Bluetooth music, Ximalaya, radio, news) with an operation (open, play, stop, close) goes to that
// player instead of the recognition listener. Every other call is accepted and does nothing.
package standin.speech;

import android.media.AudioFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.engine.IFlytekEngineAdapter;
import net.fennora.sytaren.speech.engine.TxzEngineAdapter;
import net.fennora.sytaren.speech.iflytek.tmp.ITmpIMVWListener;
import net.fennora.sytaren.speech.iflytek.tmp.ITmpISRListener;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibissmvw;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibissse;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibisssr;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibisstts;
import net.fennora.sytaren.speech.txz.tmp.ITmpAdapterManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpApplicationAdapter;
import net.fennora.sytaren.speech.txz.tmp.ITmpAsrManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpCancelableTask;
import net.fennora.sytaren.speech.txz.tmp.ITmpDownloadStatus;
import net.fennora.sytaren.speech.txz.tmp.ITmpIMediaPlayer;
import net.fennora.sytaren.speech.txz.tmp.ITmpModelListError;
import net.fennora.sytaren.speech.txz.tmp.ITmpSetModelError;
import net.fennora.sytaren.speech.txz.tmp.ITmpTTSModel;
import net.fennora.sytaren.speech.txz.tmp.ITmpInitManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpTtsListener;
import net.fennora.sytaren.speech.txz.tmp.ITmpTtsManager;
import net.fennora.sytaren.speech.txz.tmp.ITmpTxzPlayer;
import net.fennora.sytaren.speech.txz.tmp.ITmpUIBridgeManager;

public class SpeechEngineStandIn extends TxzEngineAdapter {
    public static final int SAMPLE_RATE = 16000;
    public static final int BYTES_PER_CHAR = SAMPLE_RATE * 2 / 5;
    /** Silence after speech that ends a turn: 0.3 s of 16 kHz 16-bit audio. */
    static final int END_OF_SPEECH = SAMPLE_RATE * 2 * 3 / 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITmpTxzPlayer.Builder playerBuilder;
    private final java.util.List<ITmpIMediaPlayer> mediaPlayers = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Media kinds as the words name them, by the ids the players claim; the first word found counts. */
    private static final Object[][] MEDIA_KINDS = {{"蓝牙音乐", 10003}, {"本地音乐", 10007}, {"下载的音乐", 10007},
            {"喜马拉雅", 10011}, {"新闻", 10014}, {"电台", 10013}, {"广播", 10013}, {"收音机", 10013},
            {"音乐", 10015}, {"歌", 10015}};
    private static final int MEDIA_EXIT = 5;
    // The one voice built into the engine; downloaded voices are chosen with setTTSModel.
    private final ITmpTTSModel builtInVoice = new ITmpTTSModel("builtin", "默认", true, ITmpDownloadStatus.DOWNLOADED, 0, 0);
    private ITmpTTSModel currentVoice = builtInVoice;

    private final IFlytekEngineAdapter managers = new IFlytekEngineAdapter() {
        @NonNull
        @Override
        public ITmplibissmvw libissmvw() {
            return wakeWords;
        }

        @NonNull
        @Override
        public ITmplibissse libissse() {
            return sseLib;
        }

        @NonNull
        @Override
        public ITmplibisssr libisssr() {
            return recognizer;
        }

        @NonNull
        @Override
        public ITmplibisstts libisstts() {
            return ttsLib;
        }
    };

    private final ITmpAdapterManager adapterManager = (ITmpAdapterManager) java.lang.reflect.Proxy.newProxyInstance(
            ITmpAdapterManager.class.getClassLoader(), new Class<?>[]{ITmpAdapterManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("setPlayerBuilder")) {
                    playerBuilder = (ITmpTxzPlayer.Builder) args[0];
                } else if (method.getName().equals("addMediaPlayer")) {
                    mediaPlayers.add((ITmpIMediaPlayer) args[0]);
                } else if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(managers.adapterManager(), args);
                } else {
                    method.invoke(managers.adapterManager(), args);
                }
                return null;
            });

    private final ITmplibisssr recognizer = (ITmplibisssr) java.lang.reflect.Proxy.newProxyInstance(
            ITmplibisssr.class.getClassLoader(), new Class<?>[]{ITmplibisssr.class}, new java.lang.reflect.InvocationHandler() {
                private ITmpISRListener listener;
                private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
                private boolean started;
                private int silence;

                private boolean silent(byte[] data, int n) {
                    for (int i = 0; i < n; i++) {
                        if (data[i] != 0) {
                            return false;
                        }
                    }
                    return true;
                }

                /** The turn ends: what was heard goes to a media player that claims it, else to the listener. */
                private void end() {
                    started = false;
                    silence = 0;
                    String text = new String(audio.toByteArray(), StandardCharsets.UTF_8).trim();
                    if (EngineManager.isTxz() && toMediaPlayer(text)) {
                        return;
                    }
                    if (listener != null) {
                        if (text.isEmpty()) {
                            listener.onError(1);
                        } else {
                            listener.onResult(text);
                        }
                    }
                }

                @Override
                public synchronized Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                    switch (method.getName()) {
                        case "create":
                            listener = (ITmpISRListener) args[1];
                            break;
                        case "createEx":
                            listener = (ITmpISRListener) args[2];
                            break;
                        case "start":
                            audio.reset();
                            silence = 0;
                            started = true;
                            break;
                        case "appendAudioData":
                            if (!started) {
                                return -1;
                            }
                            byte[] data = (byte[]) args[0];
                            int n = (Integer) args[1];
                            if (!silent(data, n)) {
                                audio.write(data, 0, n);
                                silence = 0;
                            } else if (audio.size() > 0 && (silence += n) >= END_OF_SPEECH) {
                                end();
                            }
                            break;
                        case "endAudioData":
                            if (!started) {
                                return -1;
                            }
                            end();
                            break;
                        case "stop":
                        case "resetSession":
                        case "clearResult":
                            started = false;
                            audio.reset();
                            break;
                        case "destroy":
                            started = false;
                            listener = null;
                            break;
                        default:
                            break;
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                }
            });

    private String[] words = new String[0];
    private final java.util.Map<Integer, Integer> thresholds = new java.util.HashMap<>();

    /** The threshold the wake words were last given for a word, -1 when it is not among them. */
    public synchronized int thresholdOf(String word) {
        int i = java.util.Arrays.asList(words).indexOf(word);
        Integer level = i < 0 ? null : thresholds.get(i);
        return level == null ? -1 : level;
    }

    private final ITmplibissmvw wakeWords = (ITmplibissmvw) java.lang.reflect.Proxy.newProxyInstance(
            ITmplibissmvw.class.getClassLoader(), new Class<?>[]{ITmplibissmvw.class}, new java.lang.reflect.InvocationHandler() {
                private ITmpIMVWListener listener;
                private final StringBuilder heard = new StringBuilder();
                private boolean started;

                @Override
                public synchronized Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
                    switch (method.getName()) {
                        case "create":
                        case "createEx":
                            listener = (ITmpIMVWListener) args[2];
                            break;
                        case "setMvwKeyWords":
                            String list = (String) args[2];
                            words = list == null || list.isEmpty() ? new String[0] : list.split(";");
                            break;
                        case "setThreshold":
                            thresholds.put((Integer) args[1], (Integer) args[2]);
                            break;
                        case "start":
                            started = true;
                            heard.setLength(0);
                            break;
                        case "stop":
                        case "destroy":
                            started = false;
                            break;
                        case "isCouldAppendAudioData":
                            return started;
                        case "appendAudioData":
                            if (!started) {
                                return -1;
                            }
                            heard.append(new String((byte[]) args[1], 0, (Integer) args[2], StandardCharsets.UTF_8));
                            for (int i = 0; i < words.length; i++) {
                                if (!words[i].isEmpty() && heard.indexOf(words[i]) >= 0) {
                                    heard.setLength(0);
                                    if (listener != null) {
                                        listener.onWakeup(i, words[i]);
                                    }
                                    break;
                                }
                            }
                            // only a tail that may begin a word is kept: hours of listening stay small
                            if (heard.length() > 64) {
                                heard.delete(0, heard.length() - 64);
                            }
                            break;
                        default:
                            break;
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                }
            });

    private final ITmpTtsManager tts = (ITmpTtsManager) java.lang.reflect.Proxy.newProxyInstance(
            ITmpTtsManager.class.getClassLoader(), new Class<?>[]{ITmpTtsManager.class}, (proxy, method, args) -> {
                if (method.getName().equals("doSpeak")) {
                    return speak((String) args[0], (ITmpTtsListener) args[2]);
                } else if (method.getName().equals("getTTSModelList")) {
                    @SuppressWarnings("unchecked")
                    kotlin.jvm.functions.Function2<ITmpModelListError, java.util.List<ITmpTTSModel>, Void> cb =
                            (kotlin.jvm.functions.Function2<ITmpModelListError, java.util.List<ITmpTTSModel>, Void>) args[0];
                    handler.post(() -> cb.invoke(ITmpModelListError.OK, java.util.Collections.singletonList(builtInVoice)));
                    return null;
                } else if (method.getName().equals("getCurTTSModel")) {
                    return currentVoice;
                } else if (method.getName().equals("setTTSModel") && args[0] instanceof ITmpTTSModel) {
                    ITmpTTSModel model = (ITmpTTSModel) args[0];
                    if (!model.getLocal() && model.getDownloadStatus() != ITmpDownloadStatus.DOWNLOADED) {
                        return ITmpSetModelError.NOT_DOWNLOADED;
                    }
                    currentVoice = model;
                    return ITmpSetModelError.OK;
                } else if (method.getName().equals("cancel")) {
                    if (args[0] != null) {
                        ((ITmpCancelableTask) args[0]).cancelled = true;
                    }
                    return null;
                }
                return method.invoke(managers.ttsManager(), args);
            });

    /**
     * Hands text to the media player claiming the kind it names, on the main thread; false when
     * it names no operation on a kind a player claims.
     */
    private boolean toMediaPlayer(String text) {
        int oper = text.matches(".*(关闭|退出|关掉).*") ? 4 : text.matches(".*(暂停|停止).*") ? 3
                : text.matches(".*(打开|进入|启动).*") ? 1 : text.matches(".*(播放|听|放|来).*") ? 2 : 0;
        if (oper == 0) {
            return false;
        }
        int kind = text.matches("^退出$") ? MEDIA_EXIT : 0;
        for (Object[] k : MEDIA_KINDS) {
            if (kind == 0 && text.contains((String) k[0])) {
                kind = (Integer) k[1];
            }
        }
        for (ITmpIMediaPlayer player : mediaPlayers) {
            for (int type : player.getPlayerType()) {
                if (type == kind) {
                    final int biz = kind;
                    final int op = oper;
                    handler.post(() -> player.onMediaRequest(biz, op, text));
                    return true;
                }
            }
        }
        return false;
    }

    private ITmpCancelableTask speak(String text, ITmpTtsListener listener) {
        ITmpCancelableTask task = new ITmpCancelableTask();
        new Thread(() -> {
            if (listener != null) {
                listener.onStart();
            }
            ITmpTxzPlayer player = playerBuilder == null ? null
                    : playerBuilder.build(AudioFormat.CHANNEL_OUT_MONO, SAMPLE_RATE, AudioFormat.ENCODING_PCM_16BIT);
            byte[] chunk = new byte[BYTES_PER_CHAR];
            if (player != null) {
                player.start();
            }
            int n = text == null ? 0 : text.length();
            for (int i = 0; i < n && !task.cancelled; i++) {
                // a plain tone per character: its pitch follows the character
                double f = 200 + (text.charAt(i) % 400);
                for (int s = 0; s < chunk.length / 2; s++) {
                    short v = (short) (Math.sin(2 * Math.PI * f * s / SAMPLE_RATE) * 8000);
                    chunk[2 * s] = (byte) v;
                    chunk[2 * s + 1] = (byte) (v >> 8);
                }
                if (player != null) {
                    player.write(chunk, 0, chunk.length);
                }
            }
            if (player != null) {
                if (task.cancelled) {
                    player.stop();
                } else {
                    player.drainSync();
                }
                player.release();
            }
            if (listener != null) {
                handler.post(task.cancelled ? () -> listener.onError(-1) : listener::onEnd);
            }
        }, "tts-standin").start();
        return task;
    }

    @NonNull
    @Override
    public ITmpApplicationAdapter applicationAdapter() {
        return managers.applicationAdapter();
    }

    @NonNull
    @Override
    public ITmpAdapterManager adapterManager() {
        return adapterManager;
    }

    @NonNull
    @Override
    public ITmpInitManager initManager() {
        return managers.initManager();
    }

    @NonNull
    @Override
    public ITmpAsrManager asrManager() {
        return managers.asrManager();
    }

    @NonNull
    @Override
    public ITmpUIBridgeManager uIBridgeManager() {
        return managers.uIBridgeManager();
    }

    @NonNull
    @Override
    public ITmpTtsManager ttsManager() {
        return tts;
    }

    @NonNull
    @Override
    public ITmplibisssr libisssr() {
        return recognizer;
    }

    @NonNull
    @Override
    public ITmplibissmvw libissmvw() {
        return wakeWords;
    }

    @Override
    public boolean supportTTSOnly() {
        return false;
    }
}
