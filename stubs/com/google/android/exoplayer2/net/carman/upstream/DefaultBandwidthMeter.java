// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): measures nothing; the stand-in streams at whatever rate the source gives.
package com.google.android.exoplayer2.net.carman.upstream;

public class DefaultBandwidthMeter {
}
