package net.fennora.sytaren.im;

/**
 * 对讲的本地设置
 */
public interface IStore {
    /** 是否向房间上报位置 */
    boolean isReportLocation();

    /** 是否用高采样率录音 */
    boolean isHighFrequencyRecord();
}
