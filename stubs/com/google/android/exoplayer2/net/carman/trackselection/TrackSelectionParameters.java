// Stand-in for the ExoPlayer fork com.google.android.exoplayer2.net.carman (not served): track choice; the stand-in plays the one audio track.
package com.google.android.exoplayer2.net.carman.trackselection;

import android.content.Context;

public final class TrackSelectionParameters {
    public static final class Builder {
        public Builder(Context context) {
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters();
        }
    }
}
