// The recorder's Speex preprocessing (Recorder): denoises 16-bit PCM one frame at a time, in place.
// It tracks the noise floor (the lowest recent frame energy, rising slowly) and attenuates frames
// near it; frames well above it (speech) pass unchanged.
package net.fennora.sytaren.speexaudio;

public class Speex {
    private int frameSize;
    private boolean denoise;
    private double noiseFloor = -1;

    public void initPreprocess(int frameSize, int sampleRate) {
        this.frameSize = frameSize;
        noiseFloor = -1;
    }

    public void setDenoiseState(boolean state) {
        denoise = state;
    }

    public void runPreprocess(short[] pcm, int offset) {
        if (!denoise || frameSize <= 0 || offset + frameSize > pcm.length) {
            return;
        }
        double energy = 0;
        for (int i = offset; i < offset + frameSize; i++) {
            energy += (double) pcm[i] * pcm[i];
        }
        energy /= frameSize;
        if (noiseFloor < 0 || energy < noiseFloor) {
            noiseFloor = energy;
        } else {
            noiseFloor *= 1.02;
        }
        // Gain 0 at the noise floor, 1 from four times the floor up.
        double ratio = noiseFloor <= 0 ? 4 : energy / noiseFloor;
        double gain = Math.max(0, Math.min(1, (ratio - 1) / 3));
        if (gain < 1) {
            for (int i = offset; i < offset + frameSize; i++) {
                pcm[i] = (short) (pcm[i] * gain);
            }
        }
    }

    public void destoryPreprocess() {
        frameSize = 0;
    }
}
