package net.fennora.sytaren.speech.inter;

/**
 * The engine-side tools of a processor (e.g. the media players it hands the TXZ engine), built
 * once by VoiceSlaver.initSlaverTools.
 */
public interface TxzBusiness {
}
