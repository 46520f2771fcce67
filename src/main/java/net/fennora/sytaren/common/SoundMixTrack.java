/*
 * Process-wide singleton that keeps a text trace of audio focus changes, Bluetooth media commands
 * and music pause or resume decisions, and also holds five flags that setFlag writes as a group.
 * Each event method appends one line made of a timestamp, an event name and a tag, but only while
 * logging is enabled. After that, whether or not it appended anything, it pushes the whole
 * accumulated text to the listener if one is set. The text builds up until reset empties it;
 * getAllLog returns the same text on request.
 */
package net.fennora.sytaren.common;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SoundMixTrack {
    /**
     * Only one listener is kept. Each event hands it the full log instead of just the new line,
     * and it is called even when logging is off, in which case the text is unchanged.
     */
    @Nullable
    public SoundEventListener mListener;
    /**
     * Grows by one line per logged event and is emptied only by reset.
     */
    public StringBuilder mLog = new StringBuilder();

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss:SSS", Locale.US);

    /**
     * False by default, so nothing is appended until enableLog(true) is called.
     */
    public boolean mEnableLog;

    /**
     * The five flags are written only by setFlag and are never read inside this class, only
     * through the getters.
     */
    public boolean mTTsFlag;
    public boolean mVRFlag;
    public boolean mTalkieFlag;
    public boolean mMusicFlag;
    public boolean mAutoChangeMusicOverBluetoothFlag;

    public boolean getTTsFlag() {
        return mTTsFlag;
    }

    public boolean getVRFlag() {
        return mVRFlag;
    }

    public boolean getTalkieFlag() {
        return mTalkieFlag;
    }

    public boolean getMusicFlag() {
        return mMusicFlag;
    }

    public boolean getAutoChangeMusicOverBluetoothFlag() {
        return mAutoChangeMusicOverBluetoothFlag;
    }

    public static SoundMixTrack sInstance;

    /**
     * Synchronized, so two first calls that race still create just one instance.
     */
    synchronized public static SoundMixTrack getInstance() {
        if (sInstance == null) {
            sInstance = new SoundMixTrack();
        }
        return sInstance;
    }

    /**
     * All five flags are overwritten together, so callers must pass the current value of any flag
     * they don't mean to change.
     */
    public void setFlag(boolean tTsFlag, boolean vRFlag, boolean talkieFlag, boolean musicFlag, boolean autoChangeMusicOverBluetoothFlag) {
        mTTsFlag = tTsFlag;
        mVRFlag = vRFlag;
        mTalkieFlag = talkieFlag;
        mMusicFlag = musicFlag;
        mAutoChangeMusicOverBluetoothFlag = autoChangeMusicOverBluetoothFlag;
    }

    public void onAudioShortFocusLoss(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onAudioShortFocusLoss").append('-').append(tag).append('\n');
        }
        // This runs outside the isEnableLog check, so the listener gets a call even when no line
        // was added.
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onAudioShortFocusGain(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onAudioShortFocusGain").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onAudioLongFocusLoss(String tag){
        if (isEnableLog()){
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onAudioLongFocusLoss").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onAudioLongFocusGain(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onAudioLongFocusGain").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    /**
     * The Bluetooth command methods use the same append-then-notify pattern, with the method name
     * as the event text.
     */
    public void onBluetoothCmdPlay(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onBluetoothCmdPlay").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onBluetoothCmdPause(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onBluetoothCmdPause").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onBluetoothCmdNext(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onBluetoothCmdNext").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onBluetoothCmdPrevious(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onBluetoothCmdPrevious").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onBluetoothCmdStop(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onBluetoothCmdStop").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onBluetoothSkipCmdPause(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onBluetoothSkipCmdPause").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void onBluetoothSkipCmdPlay(String tag){
        if (isEnableLog()) {
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("onBluetoothSkipCmdPlay").append('-').append(tag).append('\n');
        }
        if (null != mListener)
        mListener.onChange(mLog.toString());
    }

    public void setListener(SoundEventListener listener) {
        this.mListener = listener;
    }

    /**
     * Clears only the text; the listener, the flags and the logging switch keep their values.
     */
    public void reset() {
        mLog.setLength(0);
    }

    /**
     * Writes "PauseMusicBy" rather than the method name, so a search of the log must use that
     * word.
     */
    public void pauseMusicReallyBy(String tag){
        if (isEnableLog()){
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("PauseMusicBy").append('-').append(tag).append('\n');
        }
        if (null != mListener){
            mListener.onChange(mLog.toString());
        }
    }

    /**
     * Writes "ResumeMusicBy" rather than the method name.
     */
    public void tryReallyResume(String tag){
        if (isEnableLog()){
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("ResumeMusicBy").append('-').append(tag).append('\n');
        }
        if (null != mListener){
            mListener.onChange(mLog.toString());
        }
    }

    /**
     * Adds the boolean between the event name and the tag, e.g. "setOriginalPlaying-true-player".
     */
    public void setOriginalPlaying(boolean originalPlaying, String tag){
        if (isEnableLog()){
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("setOriginalPlaying").append('-').append(originalPlaying).append('-').append(tag).append('\n');
        }

        if (null != mListener){
            mListener.onChange(mLog.toString());
        }
    }

    public String getAllLog(){
        return mLog.toString();
    }

    /**
     * Controls only appending; listener calls go on regardless of this switch.
     */
    public void enableLog(boolean check) {
        mEnableLog = check;
    }

    public boolean isEnableLog() {
        return mEnableLog;
    }

    public void sendAcquireBtA2DP(String tag) {
        if (isEnableLog()){
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("sendAcquireBtA2DP").append('-').append(tag).append('\n');
        }
        if (null != mListener){
            mListener.onChange(mLog.toString());
        }
    }


    /**
     * Receives the complete log text after every event call.
     */
    public interface SoundEventListener {
        void onChange(String log);
    }

    @SuppressWarnings("unused")
    public void addEcpKeyEventLog(String log) {
        if (isEnableLog()){
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append("EcpKeyEvent").append('-').append(log).append('\n');
        }
        if (null != mListener){
            mListener.onChange(mLog.toString());
        }
    }

    /**
     * 蓝牙问题相关信息的log
     * @param log log
     */
    public void BTFixMsg(String log){
        // There is no event name here, so the caller's text follows the timestamp directly, as in
        // "14:03:07:045:message".
        if (isEnableLog()){
            mLog.append(TIME_FORMAT.format(new Date())).append(':').append(log).append('\n');
        }
        if (null != mListener){
            mListener.onChange(mLog.toString());
        }
    }

}
