package net.fennora.sytaren.common.base;

import android.media.MediaFormat;

import java.util.Arrays;

/**
 * Timings and sizes of one projection frame, filled in by the data thread and the encoder and
 * logged (or written as a CSV line) once the frame is sent.
 */
public class RVLogInfo {

    public String titleMsg;
    public int displayId;
    public int frameIndex;
    public long timeStamp;
    public byte[] cmd;
    public byte[] extData;
    /** 1: normal data, 2: next command, 3: other command (set by handleNextCmd). */
    public int type;
    public long receiveCost;
    public long localCost;
    public int fps;
    public long sleepTime;
    public long controlFrameCost;
    public int queueIndex;
    public long queueCost;
    public int queueCacheCount;
    public int dequeueIndex;
    public long dequeueCost;
    public long encodeCost;
    public long waitSystemCost;
    public int frameType;
    public long writeSize;
    public long writeCost;
    public MediaFormat mediaFormat;
    public String spspps;
    public boolean printLog;

    public void reset() {
        titleMsg = null;
        displayId = 0;
        frameIndex = 0;
        timeStamp = 0;
        cmd = null;
        extData = null;
        type = 0;
        receiveCost = 0;
        localCost = 0;
        fps = 0;
        sleepTime = 0;
        controlFrameCost = 0;
        queueIndex = 0;
        queueCost = 0;
        queueCacheCount = 0;
        dequeueIndex = 0;
        dequeueCost = 0;
        encodeCost = 0;
        waitSystemCost = 0;
        frameType = 0;
        writeSize = 0;
        writeCost = 0;
        mediaFormat = null;
        spspps = null;
    }

    public String toCSVString() {
        return displayId + "," + frameIndex + "," + timeStamp + "," + type + "," + receiveCost + ","
                + localCost + "," + fps + "," + sleepTime + "," + controlFrameCost + "," + queueCost + ","
                + queueCacheCount + "," + dequeueCost + "," + encodeCost + "," + waitSystemCost + ","
                + frameType + "," + writeSize + "," + writeCost;
    }

    @Override
    public String toString() {
        return "RVLogInfo{" + titleMsg
                + ", displayId=" + displayId
                + ", frameIndex=" + frameIndex
                + ", type=" + type
                + ", cmd=" + Arrays.toString(cmd)
                + ", extData=" + (extData == null ? 0 : extData.length)
                + ", receiveCost=" + receiveCost
                + ", localCost=" + localCost
                + ", fps=" + fps
                + ", sleepTime=" + sleepTime
                + ", controlFrameCost=" + controlFrameCost
                + ", queue=" + queueIndex + "/" + queueCost + "/" + queueCacheCount
                + ", dequeue=" + dequeueIndex + "/" + dequeueCost
                + ", encodeCost=" + encodeCost
                + ", waitSystemCost=" + waitSystemCost
                + ", frameType=" + frameType
                + ", write=" + writeSize + "/" + writeCost
                + (mediaFormat != null ? ", mediaFormat=" + mediaFormat : "")
                + (spspps != null ? ", spspps=" + spspps : "")
                + "}";
    }
}
