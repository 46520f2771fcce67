// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): makes the renderers of a player; here the one audio sink of the given audio type.
package com.google.android.exoplayer2.net.carman;

import android.content.Context;

import com.google.android.exoplayer2.net.carman.audio.CarbitUsbAndAudioSink;

import net.fennora.sytaren.sdk_communication.ECP_AUDIO_TYPE;

public class CarbitRenderersFactory {
    private final CarbitUsbAndAudioSink sink;

    public CarbitRenderersFactory(Context context, ECP_AUDIO_TYPE type) {
        sink = new CarbitUsbAndAudioSink(type);
    }

    public CarbitUsbAndAudioSink getMidetoUsbAndAudioSink() {
        return sink;
    }
}
