// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): a player
// of progressive PCM WAV media (16-bit), read through the media source's data source on a
// playback thread, paced in real time and written to the renderers' audio sink. Other formats and
// adaptive streams end in onPlayerError. Listeners hear state changes on the looper that built
// the player.
package com.google.android.exoplayer2.net.carman;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.android.exoplayer2.net.carman.audio.CarbitUsbAndAudioSink;
import com.google.android.exoplayer2.net.carman.source.MediaSource;
import com.google.android.exoplayer2.net.carman.trackselection.TrackSelectionParameters;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExoPlayer implements Player {
    private final CarbitUsbAndAudioSink sink;
    private final Handler appHandler;
    private final HandlerThread thread = new HandlerThread("ExoPlayerStandIn");
    private final Handler worker;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean playWhenReady;
    private volatile int state = STATE_IDLE;
    private volatile long positionMs;
    private volatile long durationMs = C.TIME_UNSET;
    private MediaSource mediaSource;
    private long startPositionMs;
    private InputStream in;
    private int byteRate;
    /** Bumped by the caller of prepare, seekTo and stop, so the feed of the source before ends at once. */
    private volatile int generation;
    private float volume = 1f;

    public static final class Builder {
        private final Context context;
        private final CarbitRenderersFactory renderersFactory;

        public Builder(Context context, CarbitRenderersFactory renderersFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
        }

        public ExoPlayer build() {
            return new ExoPlayer(renderersFactory.getMidetoUsbAndAudioSink());
        }
    }

    private ExoPlayer(CarbitUsbAndAudioSink sink) {
        this.sink = sink;
        Looper looper = Looper.myLooper();
        appHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        notifyState();
        worker.post(() -> {
            if (playWhenReady) {
                feed(generation);
            } else {
                sink.pause();
            }
        });
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setMediaSource(MediaSource mediaSource, long startPositionMs) {
        this.mediaSource = mediaSource;
        this.startPositionMs = Math.max(0, startPositionMs);
    }

    public void prepare(MediaSource mediaSource) {
        setMediaSource(mediaSource, 0);
        prepare();
    }

    public void prepare() {
        final MediaSource source = mediaSource;
        if (source == null) {
            return;
        }
        setState(STATE_BUFFERING);
        final int gen = ++generation;
        worker.post(() -> {
            if (gen != generation) {
                return;
            }
            try {
                open(source, startPositionMs);
                setState(STATE_READY);
                if (playWhenReady) {
                    feed(gen);
                }
            } catch (IOException e) {
                fail(e);
            }
        });
    }

    public void seekTo(long positionMs) {
        final MediaSource source = mediaSource;
        final int gen = ++generation;
        worker.post(() -> {
            if (source == null || state == STATE_IDLE || gen != generation) {
                return;
            }
            try {
                sink.flush();
                open(source, Math.max(0, positionMs));
                setState(STATE_READY);
                appHandler.post(() -> {
                    for (Listener l : listeners) {
                        l.onSeekProcessed();
                    }
                });
                if (playWhenReady) {
                    feed(gen);
                }
            } catch (IOException e) {
                fail(e);
            }
        });
    }

    public void stop() {
        stop(false);
    }

    public void stop(boolean reset) {
        generation++;
        worker.post(() -> {
            close();
            sink.pause();
            sink.flush();
        });
        if (reset) {
            mediaSource = null;
            positionMs = 0;
            durationMs = C.TIME_UNSET;
        }
        setState(STATE_IDLE);
    }

    public void release() {
        stop(true);
        worker.post(() -> {
            sink.release();
            thread.quitSafely();
        });
    }

    public void setVolume(float volume) {
        this.volume = volume;
        sink.setVolume(volume);
    }

    public float getVolume() {
        return volume;
    }

    public long getCurrentPosition() {
        return positionMs;
    }

    public long getDuration() {
        return durationMs;
    }

    public long getBufferedPosition() {
        return state == STATE_READY || state == STATE_ENDED ? Math.max(positionMs, durationMs) : positionMs;
    }

    public int getBufferedPercentage() {
        long d = durationMs;
        return d <= 0 || d == C.TIME_UNSET ? 0 : (int) Math.min(100, getBufferedPosition() * 100 / d);
    }

    public int getPlaybackState() {
        return state;
    }

    /**
     * Opens the source and reads the WAV header up to the PCM data, then skips to positionMs.
     */
    private void open(MediaSource source, long startMs) throws IOException {
        close();
        if (!source.progressive) {
            throw new IOException("adaptive streams are not supported by this player");
        }
        InputStream stream = source.dataSourceFactory.createDataSource().open(source.mediaItem.uri);
        DataInputStream din = new DataInputStream(stream);
        byte[] id = new byte[4];
        din.readFully(id);
        if (!"RIFF".equals(new String(id, "US-ASCII"))) {
            stream.close();
            throw new IOException("unsupported format");
        }
        readLe(din, 4);
        din.readFully(id);
        int channels = 0;
        int sampleRate = 0;
        int bits = 0;
        while (true) {
            din.readFully(id);
            long size = readLe(din, 4);
            String chunk = new String(id, "US-ASCII");
            if ("fmt ".equals(chunk)) {
                int format = (int) readLe(din, 2);
                channels = (int) readLe(din, 2);
                sampleRate = (int) readLe(din, 4);
                readLe(din, 6);
                bits = (int) readLe(din, 2);
                din.skipBytes((int) size - 16);
                if (format != 1 || bits != 16) {
                    stream.close();
                    throw new IOException("only 16-bit PCM is supported");
                }
            } else if ("data".equals(chunk)) {
                if (sampleRate == 0) {
                    stream.close();
                    throw new IOException("no format chunk");
                }
                byteRate = sampleRate * channels * 2;
                durationMs = size * 1000 / byteRate;
                long skip = Math.min(size, startMs * byteRate / 1000 / (channels * 2) * (channels * 2));
                long left = skip;
                while (left > 0) {
                    long n = din.skip(left);
                    if (n <= 0) {
                        throw new EOFException();
                    }
                    left -= n;
                }
                positionMs = skip * 1000 / byteRate;
                sink.configure(sampleRate, channels);
                in = din;
                return;
            } else {
                din.skipBytes((int) size);
            }
        }
    }

    private static long readLe(DataInputStream din, int n) throws IOException {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v |= (long) din.readUnsignedByte() << (8 * i);
        }
        return v;
    }

    /**
     * Feeds the sink in 20 ms chunks until paused, stopped, sought or at the end.
     */
    private void feed(int gen) {
        if (in == null || state != STATE_READY) {
            return;
        }
        byte[] buf = new byte[Math.max(4, byteRate / 50 / 4 * 4)];
        // the wall clock: under Robolectric, SystemClock.sleep does not wait but moves the shared clock on
        long startWall = System.nanoTime() / 1_000_000 - positionMs;
        while (playWhenReady && gen == generation && in != null) {
            int n;
            try {
                n = in.read(buf);
            } catch (IOException e) {
                fail(e);
                return;
            }
            if (n <= 0) {
                close();
                setState(STATE_ENDED);
                return;
            }
            sink.handleBuffer(buf, 0, n);
            positionMs += n * 1000L / byteRate;
            long ahead = startWall + positionMs - System.nanoTime() / 1_000_000;
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void close() {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
            in = null;
        }
    }

    private void fail(IOException e) {
        close();
        state = STATE_IDLE;
        PlaybackException error = new PlaybackException(e.getMessage(), e);
        appHandler.post(() -> {
            for (Listener l : listeners) {
                l.onPlayerError(error);
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        final boolean pwr = playWhenReady;
        final int s = state;
        appHandler.post(() -> {
            for (Listener l : listeners) {
                l.onPlayerStateChanged(pwr, s);
            }
        });
    }
}
