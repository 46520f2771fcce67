/*
 * Builds TXZ audio players and routes their PCM either to a local AudioTrack or, while the car
 * link is connecting and phone TTS audio goes to the car, to the car as start, data, stop and
 * interrupt commands. The builder keeps each built player in playerList and holds a shared
 * playerIsVR flag. Each player copies that flag at start() to choose VR or TTS command types. In
 * car mode, writes are paced to real time by waiting on writeLock. A drain schedules completion
 * and a stop command on the player's own handler thread, from the bytes written. onCarVrSpeakEnd
 * or the timeout then releases whoever is waiting on the drain. The expected order is start, write
 * calls, drainSync or drainAsync, stop, release.
 */
package net.fennora.sytaren.speech.txz;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_INTERRUPT;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_START;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_STOP;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_TTS_DATA;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_AUDIO_VR_DATA;
import net.fennora.sytaren.sdk_communication.PXCForCar;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.sdk_communication.SendCmdProcessor;
import net.fennora.sytaren.speech.txz.tmp.ITmpTxzPlayer;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

public class TxzPlayerBuilder implements ITmpTxzPlayer.Builder {
    @NonNull
    public List<TxzAndroidPlayer> playerList = new ArrayList<>();
    @NonNull
    public AtomicBoolean playerIsVR = new AtomicBoolean(false);

    @Override
    public ITmpTxzPlayer build(int channelConfig, int sampleRateInHz, int audioFormat) {
        // build takes the channel config first, while the constructor takes the sample rate first;
        // the arguments are reordered here to match.
        TxzPlayerBuilder.TxzAndroidPlayer txzPlayer = new TxzPlayerBuilder.TxzAndroidPlayer(sampleRateInHz, channelConfig, audioFormat);
        L.ps("TxzAndroidPlayer", "build() -->>>>>>> player: " + txzPlayer);
        playerList.add(txzPlayer);
        return txzPlayer;
    }

    /**
     * Treats the car's end of speech as the end of the drain for every player. Each player cancels
     * its pending complete and timeout callbacks and releases its drain waiter, so
     * onPlayComplete's stop is not sent on this path.
     */
    public void onCarVrSpeakEnd() {
        L.d("TxzAndroidPlayer", "onCarVrSpeakEnd() playerList.size: " + playerList.size());
        for (TxzPlayerBuilder.TxzAndroidPlayer txzPlayer : playerList) {
            if (txzPlayer != null) {
                txzPlayer.onDrainFinished(false);
            }
        }
    }

    public void onStopSpeak() {
        Application applicationContext = MainApplication.getInstance();
        PXCForCar forCar = PXCService.getInstance(applicationContext).getPXCForCar();
        // Runs only when TTS or VR audio goes to the car. It sends an interrupt and then a stop,
        // both typed by the shared flag, and then resets the flag to TTS.
        if (forCar.isPhoneTTSAudioDownload2Car() || forCar.isPhoneVRAudioDownload2Car()) {
            forCar.addSendCmdIfConnected(playerIsVR.get() ? new ECP_P2C_AUDIO_INTERRUPT(applicationContext, ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_VR) : new ECP_P2C_AUDIO_INTERRUPT(applicationContext, ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS));
            ECP_P2C_AUDIO_STOP audioStop = new ECP_P2C_AUDIO_STOP(applicationContext);
            if (playerIsVR.get()) {
                audioStop.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_VR);
            } else {
                audioStop.setAudioType(ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS);
            }
            forCar.addSendCmdIfConnected(audioStop);
            playerIsVR.set(false);
        }
    }

    public void onVoiceStateChanged(boolean isAlive) {
        // Logs and writes only when the value actually changes.
        if (playerIsVR.get() != isAlive) {
            L.d("TxzAndroidPlayer", "isAlive = " + isAlive);
            playerIsVR.set(isAlive);
        }
    }

    public void playPCMData(byte[] bytes) {
        L.d("TxzAndroidPlayer", "txz playerList size = " + playerList.size());
        // An empty list or null bytes is ignored; otherwise the whole array goes to the first
        // built player.
        if (playerList.size() > 0 && bytes != null) {
            TxzPlayerBuilder.TxzAndroidPlayer txzPlayer = playerList.get(0);
            txzPlayer.playPCMData(bytes, 0, bytes.length);
        }
    }


    public class TxzAndroidPlayer implements ITmpTxzPlayer {
        @NonNull
        public AtomicBoolean playing = new AtomicBoolean(false);
        @NonNull
        public AtomicBoolean isVr = new AtomicBoolean(true);
        /**
         * drainSync waits on this for up to 3000 ms, and onDrainFinished notifies it when no async
         * runnable is stored.
         */
        public final Object drainLock = new Object();
        /**
         * elapsedRealtime of the first write after start(), where 0 means no write yet; waitDrain
         * measures played time from it.
         */
        public long writeStartTime;
        /**
         * Bytes written since start(), counted by both write and playPCMData; drives pacing and
         * the drain duration.
         */
        public long writeTotalBytes;
        public int sampleRate;
        public int channelConfig;
        public int audioFormat;
        public int bufferSize;
        @NonNull
        public final Object writeLock = new Object();
        @NonNull
        public final PXCForCar pxcForCar;
        /**
         * Wall-clock base for write pacing. Set 600 ms in the past, so roughly the first 600 ms of
         * audio is sent without waiting: at 16000 Hz that is 19200 bytes.
         */
        public long lastStartTime;
        protected AudioTrack audioTrack;
        /**
         * True means stop() must send interrupt and stop. waitDrain clears it, so a stop after a
         * drain sends them only while waitingPlayEnd is still set.
         */
        public final AtomicBoolean sendStopPending = new AtomicBoolean(true);
        /**
         * True means no start() session is open: car-mode playPCMData then brackets its data with
         * its own start and stop commands. start() clears it, and waitDrain and stop set it again.
         */
        public final AtomicBoolean startPending = new AtomicBoolean(true);
        /**
         * True from the moment waitDrain schedules completion until completion or stop, so stop()
         * still interrupts playback the car has not finished.
         */
        public final AtomicBoolean waitingPlayEnd = new AtomicBoolean(false);
        @Nullable
        public AudioManager audioManager;
        @Nullable
        public Handler drainHandler;
        /**
         * Async drain callback. onDrainFinished posts it to drainHandler once and then clears it.
         */
        @Nullable
        public Runnable drainRunnable;
        /**
         * Runs completeRunnable and timeoutRunnable; removeCallbacksAndMessages(null) cancels both
         * at once.
         */
        @NonNull
        public final Handler playHandler;
        @NonNull
        public final Runnable timeoutRunnable = this::onPlayTimeout;
        @NonNull
        public final Runnable completeRunnable = this::onPlayComplete;


        public TxzAndroidPlayer(int sampleRateInHz, int channelConf, int audioFormat) {
            L.d("TxzAndroidPlayer", String.format("new instance sampleRateInHz:%s channelConfig:%s audioFormat:%s", sampleRateInHz, channelConf, audioFormat));
            // Saves the sample rate in preferences under "sample_rate_txz".
            SpUtil.put(MainApplication.getInstance(), "sample_rate_txz", sampleRateInHz);
            this.sampleRate = sampleRateInHz;
            this.channelConfig = channelConf;
            this.audioFormat =audioFormat;
            bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConf, audioFormat);
            Application app = MainApplication.getInstance();
            pxcForCar = PXCService.getInstance(app).getPXCForCar();
            // Streaming STREAM_MUSIC track; start() plays it only in local mode, and release()
            // frees it.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConf, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
            if (audioManager == null) {
                audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
            }
            HandlerThread handlerThread = new HandlerThread("TxzAndroidPlayer");
            handlerThread.start();
            // Own looper so that release() can quit it
            playHandler = new Handler(handlerThread.getLooper());
        }


        @Override
        public void start() {
            // Copying the flag fixes this session's type, so later changes to playerIsVR do not
            // switch it midway.
            isVr.set(playerIsVR.get());
            L.d("TxzAndroidPlayer", "[TxzPlayer] receive TXZ start() isVr: " + isVr.get() + " this: " + this);
            // Resets the byte count and write start, so the pacing and drain figures cover only
            // this session.
            writeTotalBytes = 0;
            writeStartTime =0;
            lastStartTime = System.currentTimeMillis() - 600;
            sendStopPending.set(true);
            startPending.set(false);
            Application applicationContext = MainApplication.getInstance();
            PXCForCar forCar = PXCService.getInstance(applicationContext).getPXCForCar();
            // Car mode is decided by isConnecting plus isPhoneTTSAudioDownload2Car, the same test
            // that write, waitDrain, isPlaying and stop use.
            if (forCar.isConnecting() && forCar.isPhoneTTSAudioDownload2Car()) {
                sendStart(MainApplication.getInstance());
                playing.set(true);
            } else {
                AudioManager audioManager = this.audioManager;
                if (audioManager!= null) {
                    // The voice call stream is used while Bluetooth SCO is on, and music otherwise.
                    int audioType =  audioManager.isBluetoothScoOn() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
                    // Audio focus is requested before local playback, and stop() abandons it.
                    MusicPlayerStatusManager.getInstance(applicationContext).requestAudioFocusBySelf(audioType, AudioManager.STREAM_MUSIC, "ASR");
                }
                audioTrack.play();
            }
        }


        public final void sendStart(Context applicationContext) {
            ECP_AUDIO_TYPE audioType;
            if (this.isVr.get()) {
                audioType = ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_VR;
            } else {
                audioType = ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS;
            }
            ECP_P2C_AUDIO_START audioStart = new ECP_P2C_AUDIO_START(applicationContext);
            audioStart.setAudioFormat(audioFormat);
            audioStart.setSampleRateInHz(sampleRate);
            audioStart.setChannelCnt(channelConfig);
            // The car receives the same format, rate, channel config and buffer size the local
            // AudioTrack was built with.
            audioStart.setBufferSize(bufferSize);
            audioStart.setAudioType(audioType);
            pxcForCar.addSendCmdIfConnected(audioStart);
        }


        @Override
        public void drainAsync(Runnable runnable, Handler handler) {
            waitDrain(runnable, handler);
        }


        /**
         * With a runnable and a handler, the callback is stored for later. Otherwise the caller
         * blocks on drainLock for up to 3000 ms before going on. In car mode it then schedules
         * completion from the bytes written.
         */
        public final void waitDrain(@Nullable Runnable runnable, @Nullable Handler handler) {
            sendStopPending.set(false);
            startPending.set(true);
            if (runnable != null && handler != null) {
                drainRunnable = runnable;
                drainHandler = handler;
                L.d("TxzAndroidPlayer", "[TxzPlayer] receive TXZ drainAsync() runnable: " + runnable);
            } else {
                drainRunnable = null;
                long start = System.currentTimeMillis();
                synchronized (drainLock) {
                    try {
                        drainLock.wait(3000);
                    } catch (InterruptedException ignored) {
                    }
                }
                L.d("TxzAndroidPlayer", "[TxzPlayer] receive TXZ drainSync() sleep:" + (System.currentTimeMillis() - start));
            }
            if (pxcForCar.isConnecting() && pxcForCar.isPhoneTTSAudioDownload2Car()) {
                // Remaining play time is the total audio length minus the time since the first
                // write; the factor 2 counts two bytes per frame. Example: 64000 bytes at 16000 Hz
                // is 2000 ms, so with the first write 1500 ms ago, completion runs in 500 ms and
                // the timeout in 2500 ms.
                long duration = writeTotalBytes * 1000 / (sampleRate * 2) - (SystemClock.elapsedRealtime() - writeStartTime);
                long timeout = duration + 2000;
                L.d("TxzAndroidPlayer", String.format("wait play end writeTotalBytes:%s completeMs:%s timeoutMs:%s", writeTotalBytes, duration, timeout));
                if (duration > 0) {
                    waitingPlayEnd.set(true);
                    // Cancels any earlier complete or timeout callback before scheduling new ones.
                    playHandler.removeCallbacksAndMessages(null);
                    playHandler.postDelayed(completeRunnable, duration);
                    playHandler.postDelayed(timeoutRunnable, timeout);
                } else {
                    // When the audio should already be over, or no write happened (writeStartTime
                    // 0 makes duration negative), completion runs at once on the caller's thread
                    // and sends the stop.
                    completeRunnable.run();
                }
            }
        }


        /**
         * Ends car-side playback and sends the stop. It does not release the drain waiter; the
         * timeout or onCarVrSpeakEnd does that.
         */
        public final void onPlayComplete() {
            waitingPlayEnd.set(false);
            playing.set(false);
            sendStop(MainApplication.getInstance());
        }


        /**
         * The timeout flag is only logged. A sync waiter is woken when no runnable is stored;
         * otherwise the stored runnable is posted once and cleared.
         */
        public final void onDrainFinished(boolean timeout) {
            L.d("TxzAndroidPlayer", "[TxzPlayer] call TXZ drainRunnable.run() " + this.drainRunnable + " timeout: " + timeout);
            playHandler.removeCallbacksAndMessages(null);
            if (this.drainRunnable == null) {
                synchronized (this.drainLock) {
                    this.drainLock.notify();
                }
            } else {
                if (this.drainHandler != null) {
                    this.drainHandler.post(this.drainRunnable);
                }
                this.drainRunnable = null;
            }
        }

        public final void onPlayTimeout() {
            onDrainFinished(true);
        }

        @Override
        public void drainSync() {
            waitDrain(null, null);
        }


        @Override
        public void pause() {
            // Only the local AudioTrack is paused; nothing is sent to the car.
            audioTrack.pause();
            L.d("TxzAndroidPlayer", "[TxzPlayer] receive TXZ pause()");
        }

        @Override
        public boolean isPlaying() {
            L.d("TxzAndroidPlayer", "[TxzPlayer] receive TXZ isPlaying()");
            boolean phoneTTS = false;
            // Car mode reports the playing flag. Local mode reports whether the AudioTrack is in
            // PLAYSTATE_PLAYING.
            if (pxcForCar.isConnecting() && pxcForCar.isPhoneTTSAudioDownload2Car()) {
                phoneTTS = playing.get();
            } else {
                if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                    phoneTTS = true;
                }
            }
            return phoneTTS;
        }


        @Override
        public void stop() {
            // Reads the pending flag before resetting it. It is still true unless a drain ran
            // since start().
            boolean sendStop = sendStopPending.get();
            sendStopPending.set(true);
            startPending.set(true);
            playing.set(false);
            L.d("TxzAndroidPlayer", "[TxzPlayer] receive TXZ stop() sendStop: " + sendStop + " this: " + this);
            Application app1 = MainApplication.getInstance();

            if (pxcForCar.isConnecting() && pxcForCar.isPhoneTTSAudioDownload2Car()) {
                // Interrupt and stop go out when the session was never drained, or when its drain
                // is still waiting for the end of play. Cancelling the handler first stops
                // onPlayComplete from sending a second stop.
                if (sendStop || waitingPlayEnd.get()) {
                    waitingPlayEnd.set(false);
                    playHandler.removeCallbacksAndMessages(null);
                    ECP_AUDIO_TYPE audioType;
                    if (isVr.get()) {
                        audioType = ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_VR;
                    } else {
                        audioType = ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS;
                    }
                    pxcForCar.addSendCmdIfConnected(new ECP_P2C_AUDIO_INTERRUPT(app1, audioType));
                    sendStop(app1);
                }
            } else {
                // Audio focus is abandoned in finally, so it is released even if AudioTrack.stop
                // throws IllegalStateException.
                try {
                    audioTrack.stop();
                } finally {
                    if (audioManager != null) {
                        MusicPlayerStatusManager.getInstance(app1).abandonAudioFocusBySelf(AudioManager.STREAM_MUSIC, "ASR");
                    }
                }
            }
        }

        public final void sendStop(Context applicationContext) {
            ECP_AUDIO_TYPE audioType;
            if (isVr.get()) {
                audioType = ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_VR;
            } else {
                audioType = ECP_AUDIO_TYPE.ECP_AUDIO_TYPE_TTS;
            }
            ECP_P2C_AUDIO_STOP audioStop = new ECP_P2C_AUDIO_STOP(applicationContext);
            audioStop.setAudioType(audioType);
            pxcForCar.addSendCmdIfConnected(audioStop);
        }


        /**
         * Direct PCM path: car mode sends and paces like write but does not set writeStartTime,
         * and local mode writes to the AudioTrack.
         */
        public void playPCMData(byte[] bytes, int offset, int len) {
            Application applicationContext = MainApplication.getInstance();
            if (pxcForCar.isConnecting() && pxcForCar.isPhoneTTSAudioDownload2Car() && startPending.get()) {
                sendStart(applicationContext);
            }
            if (pxcForCar.isConnecting() && pxcForCar.isPhoneTTSAudioDownload2Car()) {
                    Context app = MainApplication.getInstance();
                    SendCmdProcessor processor;
                    if (isVr.get()) {
                        ECP_P2C_AUDIO_VR_DATA vrData = new ECP_P2C_AUDIO_VR_DATA(app);
                        vrData.setAudioData(bytes, offset, len);
                        processor = vrData;
                    } else {
                        ECP_P2C_AUDIO_TTS_DATA ttsData = new ECP_P2C_AUDIO_TTS_DATA(app);
                        ttsData.setAudioData(bytes, offset, len);
                        processor = ttsData;
                    }
                    pxcForCar.addSendCmdIfConnected(processor);
                    writeTotalBytes += len;
                    // Milliseconds of audio sent so far: 32000 bytes at 16000 Hz gives 1000 ms.
                    long streamDuration = writeTotalBytes * 1000 / sampleRate / 2;
                    long sndDuration = System.currentTimeMillis() - lastStartTime;
                    // When sending runs more than 10 ms ahead of wall time since lastStartTime,
                    // the thread waits out the difference; an interrupt ends the wait early and is
                    // logged.
                    if ((streamDuration - sndDuration) > 10) {
                        synchronized (writeLock) {
                            try {
                                writeLock.wait(streamDuration - sndDuration);
                            } catch (InterruptedException e) {
                                L.e("TxzAndroidPlayer", e);
                            }
                        }
                    }
                    // Still pending means no start() session is open, so this one-shot chunk is
                    // closed with its own stop.
                    if (startPending.get()) {
                        sendStop(applicationContext);
                    }
            } else {
                audioTrack.write(bytes, offset, len);
            }
        }

        @Override
        public void release() {
            L.d("TxzAndroidPlayer", "[TxzPlayer] receive TXZ release()");
            // Frees the AudioTrack, drops pending callbacks and quits the handler's looper;
            // AudioTrack calls after this throw IllegalStateException.
            audioTrack.release();
            if (playHandler != null) {
                playHandler.removeCallbacksAndMessages(null);
                playHandler.getLooper().quit();
            }
        }


        @Override
        public int write(byte[] btAryBuffer, int nOffsetInBytes, int nSizeInBytes) {
            L.v("TxzAndroidPlayer", "[TxzPlayer] receive TXZ write() len: " + nSizeInBytes);
            // The first write of a session records the base that waitDrain subtracts.
            if (writeStartTime == 0) {
                writeStartTime = SystemClock.elapsedRealtime();
            }
            // Counted in both modes, though only car-mode pacing and the drain read it.
            writeTotalBytes += nSizeInBytes;
            Application app = MainApplication.getInstance();
            if (pxcForCar.isConnecting() && pxcForCar.isPhoneTTSAudioDownload2Car()) {
                SendCmdProcessor processor;
                if (isVr.get()) {
                    ECP_P2C_AUDIO_VR_DATA vrData = new ECP_P2C_AUDIO_VR_DATA(app);
                    vrData.setAudioData(btAryBuffer, nOffsetInBytes, nSizeInBytes);
                    processor = vrData;
                } else {
                    ECP_P2C_AUDIO_TTS_DATA ttsData = new ECP_P2C_AUDIO_TTS_DATA(app);
                    ttsData.setAudioData(btAryBuffer, nOffsetInBytes, nSizeInBytes);
                    processor = ttsData;
                }
                pxcForCar.addSendCmdIfConnected(processor);

                long streamDuration = writeTotalBytes * 1000 / sampleRate / 2;
                long sndDuration = System.currentTimeMillis() - lastStartTime;
                if ((streamDuration - sndDuration) > 10) {
                    synchronized (writeLock) {
                        try {
                            writeLock.wait(streamDuration - sndDuration);
                        } catch (InterruptedException e) {
                            L.e("TxzAndroidPlayer", e);
                        }
                    }
                }

                // Car mode reports every byte as written, whatever the send did; local mode
                // returns AudioTrack.write's result, which can be a negative error code.
                return nSizeInBytes;
            } else {
                return audioTrack.write(btAryBuffer, nOffsetInBytes, nSizeInBytes);
            }
        }
    }
}
