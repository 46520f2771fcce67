/*
 * Matches custom-protocol packets exchanged with the peer. Outgoing requests get increasing
 * sequence numbers and, when a callback is given, are recorded in a pending table keyed by that
 * number. Incoming packets whose response sequence is zero go straight to the packet's own
 * callback; others are cloned and posted to a dedicated handler thread, which finds the pending
 * entry, calls its callback and removes it. A checker on the same thread runs once a second to
 * count down each entry's timeout and report expiry. init must supply the pair before any send or
 * reply, and release stops the thread.
 */
package net.fennora.sytaren.sdk_communication;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.atomic.AtomicInteger;

import net.fennora.sytaren.sdk_communication.C2P.ECP_C2P_CUSTOM_PROTOCOL;
import net.fennora.sytaren.sdk_communication.P2C.ECP_P2C_CUSTOM_PROTOCOL;
import net.fennora.sytaren.utils.L;

public class PxcCustomProtocolHandler {

    /**
     * Shared by requests and replies and starting at 1, so the first packets are numbered 1, 2, 3
     * and not the 0 that onReceiveCmd reads as an unsolicited packet.
     */
    public AtomicInteger mSendSeq = new AtomicInteger(1);

    /**
     * Pending requests keyed by send sequence. Every access is synchronized on the array itself,
     * because senders, the message handler and the timeout checker all touch it.
     */
    public final SparseArray<CustomDataResponseItem> mPendingRequests = new SparseArray<>();

    @Nullable
    public Handler mHandler = null;

    public HandlerThread handlerThread;

    public PXCBasePair mPxcBasePair;

    public void init(PXCBasePair basePair) {
        mPxcBasePair = basePair;
    }

    public PxcCustomProtocolHandler() {
        // The thread starts here, but the Handler on its looper is created only when initHandler
        // is first needed.
        handlerThread = new HandlerThread("customProtocol");
        handlerThread.start();
    }

    public final void initHandler() {
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public synchronized void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    // Message 1 carries a cloned incoming response. The callback runs on this
                    // thread outside the lock, and the entry is removed only after the callback
                    // returns.
                    case 1: {
                        ECP_C2P_CUSTOM_PROTOCOL data = (ECP_C2P_CUSTOM_PROTOCOL) msg.obj;
                        if (data != null) {
                            CustomDataHead head = new CustomDataHead(data.mCmdBaseReqWithData.getByteData());
                            int seq = head.getResponseSeq();
                            CustomDataResponseItem responseItem;
                            synchronized (mPendingRequests) {
                                responseItem = mPendingRequests.get(seq);
                            }
                            if (responseItem != null) {
                                responseItem.iOnCustomDataResponse.onReceive(data);
                                synchronized (mPendingRequests) {
                                    mPendingRequests.remove(seq);
                                }
                            } else {
                                // No pending entry matches, for example because it already timed
                                // out or was sent without a callback.
                                L.e("PxcCustomProtocolHandle", "not find:" + seq);
                            }
                        }
                    }
                    break;
                }
            }
        };
    }

    public void onReceiveCmd(ECP_C2P_CUSTOM_PROTOCOL response) {
        CustomDataHead head = new CustomDataHead(response.mCmdBaseReqWithData.getByteData());
        int seq = head.getResponseSeq();
        // Sequence 0 marks a packet that answers no request, and it is delivered on the caller's
        // thread. Any other sequence is cloned and matched on the handler thread.
        if (seq == 0) {
            IPxcCallback callback = response.mPxcCallback;
            callback.onCustomDataReceive(response.cloneSelf());
        } else {
            if (mHandler == null) {
                initHandler();
            }
            mHandler.sendMessage(mHandler.obtainMessage(1, response.cloneSelf()));
        }
    }

    public Runnable mTimeOutChecker = new Runnable() {
        @Override
        public void run() {
            synchronized (mPendingRequests) {
                for (int i = 0; i < mPendingRequests.size(); i++) {
                    int key = mPendingRequests.keyAt(i);
                    CustomDataResponseItem item = mPendingRequests.get(key);
                    // A timeout of -1 never expires, so the entry stays until it is answered and
                    // keeps the checker rescheduling. Other values drop by 1000 on each tick and
                    // expire once below 1000: 2500 becomes 1500, then 500, and times out on the
                    // third tick.
                    if (item.mTimeout != -1) {
                        if (item.mTimeout < 1000) {
                            L.d("PxcCustomProtocolHandle", "time out for:" + item.mRequestNo);
                            mPendingRequests.remove(key);
                            IOnCustomDataResponse iOnCustomDataResponse = item.getOnCustomDataResponse();
                            if (iOnCustomDataResponse != null) {
                                iOnCustomDataResponse.onTimeOut();
                            }
                            i--;
                        } else {
                            item.mTimeout -= 1000;
                        }

                    }

                }
                // The checker reschedules itself only while entries remain, so it stops once the
                // table is empty. removeCallbacks keeps at most one run queued.
                if (mPendingRequests.size() > 0) {
                    if (mHandler == null) {
                        initHandler();
                    }
                    mHandler.removeCallbacks(mTimeOutChecker);
                    mHandler.postDelayed(mTimeOutChecker, 1000);
                }
            }
        }
    };

    public boolean replayCustomData(Context context, byte[] response, int subCmd, int seq) throws Exception {
        // Replies must use an odd sub-command. seq is the sequence of the request being answered,
        // and it is sent back as the response sequence so the peer can match it.
        if (subCmd % 2 != 1) {
            throw new Exception("回复的命令应该是奇数，请确认是否回复了正确的协议指令。");
        }
        ECP_P2C_CUSTOM_PROTOCOL customData = new ECP_P2C_CUSTOM_PROTOCOL(context, response);
        customData.setSubCmd(subCmd);
        customData.setSendReq(mSendSeq.getAndIncrement());
        customData.setResponseSeq(seq);
        return mPxcBasePair.addSendCmdIfConnected(customData);

    }

    public boolean sendCustomData(ECP_P2C_CUSTOM_PROTOCOL customData, long timeout, IOnCustomDataResponse responseCallBack) throws Exception {
        // Requests must use an even sub-command, so they pair with the odd sub-commands that
        // replies use.
        if (customData.getSubCmd() % 2 != 0) {
            throw new Exception("发送的命令应该是偶数，请确认是否发送了正确的协议指令。");
        }
        customData.setSendReq(mSendSeq.getAndIncrement());
        customData.setResponseCallBack(responseCallBack);
        // Without a callback nothing is recorded, so the later response is logged as "not find".
        // Each registration restarts the checker a full second later.
        if (responseCallBack != null) {
            CustomDataResponseItem customDataResponseItem = new CustomDataResponseItem(customData.getSendReq(), timeout, responseCallBack);
            synchronized (mPendingRequests) {
                mPendingRequests.append(customDataResponseItem.getRequestNo(), customDataResponseItem);
                if (mHandler == null) {
                    initHandler();
                }
                mHandler.removeCallbacks(mTimeOutChecker);
                mHandler.postDelayed(mTimeOutChecker, 1000);
            }
        }
        return mPxcBasePair.addSendCmdIfConnected(customData);

    }

    public void release() {
        // Drops queued responses and any scheduled checker run; entries still in the pending table
        // are left as they are.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

    }

    /**
     * Record for one request: the sequence it was sent with, its callback, and its remaining
     * timeout in milliseconds, which the checker lowers by 1000 on each tick.
     */
    public static class CustomDataResponseItem {

        public int mRequestNo;

        public IOnCustomDataResponse iOnCustomDataResponse;

        public long mTimeout;

        public int getRequestNo() {
            return mRequestNo;
        }

        public IOnCustomDataResponse getOnCustomDataResponse() {
            return iOnCustomDataResponse;
        }

        public CustomDataResponseItem(int requestNo, long timeout, IOnCustomDataResponse onCustomDataResponse) {
            mRequestNo = requestNo;
            iOnCustomDataResponse = onCustomDataResponse;
            mTimeout = timeout;
        }
    }

}
