// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): the audio sink of one audio type. It takes the decoded PCM and writes it to an AudioTrack of
// that format, at the sink's volume.
package com.google.android.exoplayer2.net.carman.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;

public class CarbitUsbAndAudioSink {
    public final ECP_AUDIO_TYPE audioType;
    private AudioTrack track;
    private int sampleRate;
    private int channels;
    private float volume = 1f;

    public CarbitUsbAndAudioSink(ECP_AUDIO_TYPE audioType) {
        this.audioType = audioType;
    }

    /**
     * Opens (or reopens for a new format) the track for 16-bit PCM.
     */
    public synchronized void configure(int sampleRate, int channels) {
        if (track != null && this.sampleRate == sampleRate && this.channels == channels) {
            return;
        }
        release();
        this.sampleRate = sampleRate;
        this.channels = channels;
        int mask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT), sampleRate * channels * 2 / 5);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
        track.setVolume(volume);
    }

    public synchronized void handleBuffer(byte[] pcm, int offset, int length) {
        if (track == null) {
            return;
        }
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            track.play();
        }
        track.write(pcm, offset, length);
    }

    public synchronized void pause() {
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            track.pause();
        }
    }

    public synchronized void flush() {
        if (track != null) {
            track.flush();
        }
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (track != null) {
            track.setVolume(volume);
        }
    }

    public synchronized float getVolume() {
        return volume;
    }

    public synchronized void release() {
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
