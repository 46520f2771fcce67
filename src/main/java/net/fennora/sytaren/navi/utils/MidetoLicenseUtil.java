/*
 * Talks to a license backend over HTTP for motorcycle devices. Two static calls fetch a device key
 * ("get-key") or register a binding ("binding") from a serial number and check code, and report
 * through the caller's callback; both fail at once with code -1 when no network is open.
 * Constructing an instance queues a background pass that replays pending bind tasks, which are
 * stored as a JSON list in shared preferences. Codes of tasks already sent are kept concatenated
 * under a second preference key, so a repeat is answered without a request. A RemoveUpdateTask
 * callback removes each successful task from the stored list, while a failed one stays for a later
 * pass.
 */
package net.fennora.sytaren.navi.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.httpapi.BaseJsonHttpResponseListener;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.api.GaoDeBindingInfoHttp;
import net.fennora.sytaren.common.httpapi.api.GaoDeKeyBindingInfoHttp;
import net.fennora.sytaren.common.httpapi.api.GaoDeKeyGetHttp;
import net.fennora.sytaren.common.httpapi.request.GaoDeBindingInfoRequest;
import net.fennora.sytaren.common.httpapi.request.GaoDeKeyBindingInfoRequest;
import net.fennora.sytaren.common.httpapi.response.GaoDeBindingInfoResponse;
import net.fennora.sytaren.common.httpapi.response.GaoDeKeyBindingInfoResponse;
import net.fennora.sytaren.common.httpapi.response.GaoDeKeyGetResponse;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.model.MotoUpdateInfo;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.SpUtil;

public class MidetoLicenseUtil {
    private static final String TAG = "MidetoLicenseUtil";
    /**
     * Preference key for the concatenated codes of already bound devices. Its text is the same as
     * TAG's.
     */
    private static final String CAR_BIT_CODE_KEY = "MidetoLicenseUtil";
    /**
     * Preference key holding the pending tasks as a JSON array of MotoUpdateInfo.
     */
    private static final String MOTO_UPDATE_TASK = "ec_moto_update_task";

    /**
     * The result arrives on the HTTP listener, not on return. A response without device info is
     * reported the same way as a transport error, as -8 with the no-count message, so callers
     * cannot tell the two apart.
     */
    public static void getKeyForDeviceV2(String serialNumber, String checkCode,
                                         @NonNull AMapMotoLicenseUtil.OnKeyGetResultCallBack callBack) {
        Context context = MainApplication.getInstance();
        if (!NetUtils.isOpenNetWork(context)) {
            callBack.onFailure(-1, context.getString(R.string.im_network_error));
            L.d(TAG, "getKeyForDeviceV2 no net");
            return;
        }
        HttpApiBase<GaoDeKeyBindingInfoRequest, GaoDeKeyGetResponse> api = new GaoDeKeyGetHttp();
        GaoDeKeyBindingInfoRequest body = new GaoDeKeyBindingInfoRequest();
        body.formatData("get-key", serialNumber, checkCode);
        api.setBody(body);
        api.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<GaoDeKeyGetResponse>() {
            @Override
            public void onSuccess(GaoDeKeyGetResponse response, String s) {
                if (response != null && response.getDevice_info() != null) {
                    L.cd(MidetoLicenseUtil.TAG, "getKeyForDeviceV2 onSuccess response = " + response + ",s = " + s);
                    callBack.onSuccess(response.getDevice_info());
                } else {
                    callBack.onFailure(-8, context.getString(R.string.ec_amap_no_count));
                }
            }

            @Override
            public void onFailure(Throwable t, String errMsg) {
                L.cd(MidetoLicenseUtil.TAG, "getKeyForDeviceV2 onFailure rawJsonData = " + errMsg);
                callBack.onFailure(-8, context.getString(R.string.ec_amap_no_count));
            }
        });
        api.post();
    }

    /**
     * Unlike the key request, any response that reaches onSuccess counts as success. Transport
     * errors pass the raw error message on with code -1, the same code used for no network.
     */
    public static void bindingDeviceV2(String serialNumber, String checkCode,
                                       @NonNull AMapMotoLicenseUtil.OnResultCallBack callBack) {
        Context context = MainApplication.getInstance();
        if (!NetUtils.isOpenNetWork(context)) {
            callBack.onFailure(-1, context.getString(R.string.im_network_error));
            L.d(TAG, "getKeyForDeviceV2 no net");
            return;
        }
        HttpApiBase<GaoDeKeyBindingInfoRequest, GaoDeKeyBindingInfoResponse> api = new GaoDeKeyBindingInfoHttp();
        GaoDeKeyBindingInfoRequest body = new GaoDeKeyBindingInfoRequest();
        body.formatData("binding", serialNumber, checkCode);
        api.setBody(body);
        api.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<GaoDeKeyBindingInfoResponse>() {
            @Override
            public void onFailure(Throwable t, String errMsg) {
                L.d(TAG, "bindingDeviceV2 onFailure rawJsonData = " + errMsg);
                callBack.onFailure(-1, errMsg);
            }

            @Override
            public void onSuccess(GaoDeKeyBindingInfoResponse response, String s) {
                L.d(TAG, "bindingDeviceV2 onSuccess response = " + response + ",s = " + s);
                callBack.onSuccess();
            }
        });
        api.post();
    }

    /**
     * Each new instance submits one upload pass to the shared pool and returns at once; the pass
     * runs on a pool thread.
     */
    public MidetoLicenseUtil(){
        CBThreadPoolExecutor.getThreadPoolExecutor().execute(new UploadRunnable());
    }

    /** Uploads the device bindings still pending in the preferences. */
    public static class UploadRunnable implements Runnable{

        /**
         * Private, so a pass can be created only by code inside MidetoLicenseUtil, such as its
         * constructor.
         */
        private UploadRunnable(){

        }
        @Override
        public void run() {
            Context mainContext = MainApplication.getInstance();
            // The task list is read once, so tasks stored after this read wait for a later pass.
            List<MotoUpdateInfo> tasks = GsonUtils.parseArray(SpUtil.getString(mainContext, MOTO_UPDATE_TASK, ""), MotoUpdateInfo.class);
            if(tasks != null){
                for(MotoUpdateInfo task : tasks){
                    if(task == null){
                        continue;
                    }
                    String deviceID = task.getDeviceID();
                    String terminalID = task.getTerminalID();
                    String channel = task.getChannel();
                    String userId = task.getUserId();
                    String nickName = task.getNickName();
                    String deviceName = task.getDeviceName();
                    // Every outcome for this task goes through this callback, including no
                    // network. Only success edits the stored list.
                    AMapLicenseUtil.OnResultCallBack callback = new RemoveUpdateTask(task);
                    Context context = MainApplication.getInstance();
                    // The trailing semicolon ends each entry in the stored codes. For example,
                    // device D1, terminal T2, channel C3 and user U4 give "D1-T2-C3-U4;", and that
                    // string is then looked up with contains.
                    final String code = String.format("%s-%s-%s-%s;", deviceID, terminalID, channel, userId);
                    // codes of all devices already uploaded, concatenated
                    final String codes = SpUtil.getString(context, CAR_BIT_CODE_KEY, "");
                    // Checked per task, so if the connection is lost mid-pass, each remaining task
                    // fails here and stays pending.
                    if (!NetUtils.isOpenNetWork(context)) {
                        callback.onFailure(-1, context.getString(R.string.im_network_error));
                        L.d(TAG, "uploadDevice no net");
                        continue;
                    }
                    // A code already recorded counts as sent, and the task is dropped from the
                    // list without a request.
                    if (codes.contains(code)) {
                        callback.onSuccess();
                        L.d(TAG, "already upload codes = " + codes + ",code = " + code);
                        continue;
                    }
                    HttpApiBase<GaoDeBindingInfoRequest, GaoDeBindingInfoResponse> api = new GaoDeBindingInfoHttp();
                    GaoDeBindingInfoRequest body = new GaoDeBindingInfoRequest();
                    body.formatData("bind", deviceID, terminalID, channel, userId, nickName, deviceName);
                    api.setBody(body);
                    api.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<GaoDeBindingInfoResponse>() {
                        @Override
                        public void onSuccess(GaoDeBindingInfoResponse response, String s) {
                            L.d(TAG, "bind response = " + s);
                            // Appends to the codes snapshot read before this request, not to the
                            // value stored now. For example, snapshot "A;" plus code "B;" stores
                            // "A;B;".
                            String n = String.format("%s%s", codes, code);
                            SpUtil.put(context, CAR_BIT_CODE_KEY, n);
                            callback.onSuccess();
                        }

                        @Override
                        public void onFailure(Throwable t, String errMsg) {
                            L.d(TAG, "uploadDevice onFailures = " + errMsg);
                            callback.onFailure(-1, errMsg);
                        }
                    });
                    api.post();
                }
            }
        }
    }

    /** Removes an uploaded task from the pending list once it succeeded. */
    public static class RemoveUpdateTask implements AMapLicenseUtil.OnResultCallBack{
        /**
         * The task this callback removes. List.remove finds it by MotoUpdateInfo equality.
         */
        public final MotoUpdateInfo updateInfo;

        public RemoveUpdateTask(MotoUpdateInfo info){
            this.updateInfo = info;
        }
        @Override
        public void onSuccess() {
            Context mainContext = MainApplication.getInstance();
            // Re-reads the stored list instead of using the pass's copy, so removals made by
            // earlier callbacks are kept when this one writes back.
            List<MotoUpdateInfo> infos = GsonUtils.parseArray(SpUtil.getString(mainContext, MOTO_UPDATE_TASK, ""), MotoUpdateInfo.class);
            // Removes only the first entry equal to updateInfo, so a duplicate entry stays stored.
            infos.remove(updateInfo);
            String data = GsonUtils.toJson(infos);
            SpUtil.put(mainContext, MOTO_UPDATE_TASK, data);
            L.d(TAG, "need upload data = " + data);
        }

        /**
         * Does nothing, which leaves the task in the stored list for a later pass.
         */
        @Override
        public void onFailure(int code, String errMsg) {

        }
    }

}
