package net.fennora.sytaren.speech.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.utils.L;

/**
 * Bluetooth SCO for voice over a headset or the car's hands-free link: the talk record waits for
 * the SCO link to come up (or for a timeout), and music is paused while the talk holds it.
 */
public class ScoStateManager {
    private static final String TAG = "ScoStateManager";
    private static final long SCO_TIMEOUT_MS = 3000;
    private static ScoStateManager instance;

    private final Context context;
    private final AudioManager audioManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean receiverRegistered;
    private boolean musicPausedByIM;

    private final BroadcastReceiver scoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_ERROR);
            L.d(TAG, "sco state " + state);
            if (state == AudioManager.SCO_AUDIO_STATE_CONNECTED || state == AudioManager.SCO_AUDIO_STATE_ERROR) {
                runPending();
            }
        }
    };

    private final Runnable timeout = this::runPending;

    public static synchronized ScoStateManager getInstance() {
        if (instance == null) {
            instance = new ScoStateManager(MainApplication.getInstance());
        }
        return instance;
    }

    private ScoStateManager(@NonNull Context context) {
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Runs r once SCO is up; at once when no Bluetooth SCO is available or it is already on.
     */
    public void runAfterScoState(@NonNull Runnable r) {
        if (audioManager == null || !audioManager.isBluetoothScoAvailableOffCall() || audioManager.isBluetoothScoOn()) {
            handler.post(r);
            return;
        }
        synchronized (pending) {
            pending.add(r);
        }
        if (!receiverRegistered) {
            context.registerReceiver(scoReceiver, new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED));
            receiverRegistered = true;
        }
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        handler.removeCallbacks(timeout);
        handler.postDelayed(timeout, SCO_TIMEOUT_MS);
    }

    private void runPending() {
        handler.removeCallbacks(timeout);
        List<Runnable> run;
        synchronized (pending) {
            run = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : run) {
            handler.post(r);
        }
    }

    /**
     * Drops SCO (keepMode leaves the audio mode as it is).
     */
    public void resetBluetoothScoState(boolean keepMode) {
        synchronized (pending) {
            pending.clear();
        }
        handler.removeCallbacks(timeout);
        if (receiverRegistered) {
            context.unregisterReceiver(scoReceiver);
            receiverRegistered = false;
        }
        if (audioManager == null) {
            return;
        }
        if (audioManager.isBluetoothScoOn()) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
        if (!keepMode) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public void pauseMusicByScoWhenStartIM(@NonNull Context context) {
        if (!musicPausedByIM) {
            musicPausedByIM = true;
            MusicPlayerStatusManager.getInstance(context).pausePlayByIM();
        }
    }

    public void resumeMusicByScoWhenStartIM(@NonNull Context context) {
        if (musicPausedByIM) {
            musicPausedByIM = false;
            MusicPlayerStatusManager.getInstance(context).resumePlayByIM();
        }
    }
}
