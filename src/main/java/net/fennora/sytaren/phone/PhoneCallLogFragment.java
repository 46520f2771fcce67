/*
 * Shows the device call log in a list and lets a voice or remote command call an entry by its
 * index, falling back to a notice when READ_CALL_LOG is missing. initView builds the adapter
 * around the shared callLogUnits list and registers a permission callback, then calls
 * requestCallLogPermission. Once loading may proceed, initData hands this fragment to the
 * CallLogHelper singleton as its listener, starts a load, and watches the call log provider so any
 * change triggers a reload. Results come back through loadCallLogSuccess or loadCallLogFail, which
 * refill callLogUnits in place and switch between the list, the empty-text notice and the
 * permission view. BLECallPhone turns an index into a spoken prompt and places the call once the
 * prompt finishes.
 */
package net.fennora.sytaren.phone;

import android.Manifest;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.VoiceBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.MediaProjectService;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.phone.adapter.PhoneCallLogAdapter;
import net.fennora.sytaren.phone.helper.CallLogHelper;
import net.fennora.sytaren.phone.listener.CallLogPageListener;
import net.fennora.sytaren.phone.listener.LoadCallLogListener;
import net.fennora.sytaren.phone.model.CallLogUnit;
import net.fennora.sytaren.phone.utils.PhoneUtils;
import net.fennora.sytaren.speech.controller.VoiceController;
import net.fennora.sytaren.speech.presenter.TTSPlayEntry;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.SpUtil;

public final class PhoneCallLogFragment extends PhoneBaseFragment
        implements LoadCallLogListener {

    public static final String TAG = PhoneCallLogFragment.class.getSimpleName();
    public static final String SP_SHOW_PHONE_PERMISSION_DIALOG = "sp_show_phone_permission_dialog";
    public static final String SP_SHOW_CALLLOG_PERMISSION = "sp_show_calllog_permission";

    /**
     * Backing list handed to the adapter in initView; setAdapter only clears and refills it, so
     * the adapter keeps seeing the same object.
     */
    public ArrayList<CallLogUnit> callLogUnits;
    public PhonePermissionView permissionView;
    /**
     * Holds 10009 while a READ_CALL_LOG request is pending and -1 after its result arrives, so
     * requestCallLogPermission does not stack a second request on top of the first.
     */
    public int permissionRequestCode;

    public ListView getListView() {
        return listView;
    }

    public ListView listView;
    public ProgressBar progressBar;
    public TextView noCallLogText;
    @Nullable
    public PhoneCallLogAdapter adapter;
    public CallLogPageListener pageListener;
    @Nullable
    public Handler handler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 0:
                    View view = (View) msg.obj;
                    if (view != null) {
                        view.setPressed(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutViewId() {
        return R.layout.view_phone_calllog;
    }

    @Override
    public void initView(@NonNull View view) {
        L.i(TAG, "initView" + System.currentTimeMillis());
        listView = view.findViewById(R.id.lv_call_log);
        progressBar = view.findViewById(R.id.pb_phone_calllog);
        noCallLogText = view.findViewById(R.id.tv_no_calllog);
        permissionView = view.findViewById(R.id.ppv_view);
        callLogUnits = new ArrayList<>();
        adapter = new PhoneCallLogAdapter(mContext, callLogUnits);
        listView.setAdapter(adapter);
        if (mContext != null) {
            // Links request code 10009 and a prompt to a callback: on grant it reruns
            // requestCallLogPermission, which then reaches initData, and on denial it shows the
            // failure state.
            PermissionCheck.PermissionsCache permissionsCache = new PermissionCheck.PermissionsCache(
                    getString(R.string.please_open_read_calllog_permission),
                    10009,
                    new String[]{Manifest.permission.READ_CALL_LOG},
                    grant -> {
                        if (grant) {
                            requestCallLogPermission();
                        } else {
                            loadCallLogFail();
                        }
                    }
            );
            PermissionCheck.startCheckPermissionRunnable(getActivity(), permissionsCache);
            requestCallLogPermission();
        }
    }

    /**
     * With permission already held it goes straight to initData. Without it, a pending request
     * stops here; if the host activity is showing, the system dialog is shown only while the
     * stored flag is still true, else the failure notice appears; if it is not showing and a
     * projection is connected, only a toast is shown. In the remaining case it still falls through
     * to initData.
     */
    private void requestCallLogPermission() {
        if (mContext == null) {
            return;
        }
        if (!PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CALL_LOG)) {
            if (permissionRequestCode == 10009) {
                return;
            }
            BaseActivity baseActivity = ((BaseActivity) mContext);
            if (baseActivity.isShowing()) {
                boolean mShouldShowPhonePermissionRequested = SpUtil.getBoolean(mContext, SP_SHOW_CALLLOG_PERMISSION, true);
                if (mShouldShowPhonePermissionRequested) {
                    permissionRequestCode = 10009;
                    requestPermissions(new String[]{Manifest.permission.READ_CALL_LOG}, 10009);
                    // The flag is cleared right after the first request, so later visits show the
                    // permission notice instead of asking again.
                    SpUtil.put(mContext, SP_SHOW_CALLLOG_PERMISSION, false);
                } else {
                    loadCallLogFail();
                }
                return;
            } else {
                if (MediaProjectService.getInstance().isProjectionConnected()) {
                    CToast.show(Config.get().getAppNameStr(R.string.ec_permission_notice));
                    return;
                }
            }
        }
        initData();
    }

    @Nullable
    public ContentResolver contentResolver;

    /**
     * The listener is set before loading starts so the result is delivered to this fragment; the
     * observer is registered only when the permission is held, and onDestroy removes it.
     */
    public void initData() {
        CallLogHelper.getInstance().setPhoneLoadCallLogListener(this);
        CallLogHelper.getInstance().loadCallLog(getActivity());
        if (null != mContext) {
            contentResolver = mContext.getContentResolver();
        }
        if (null == mContext || contentResolver == null) {
            return;
        }
        boolean mHasReadCallLogPermission = PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CALL_LOG);

        if (mHasReadCallLogPermission) {
            contentResolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogObserver);
        }

    }

    @NonNull
    public ContentObserver callLogObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);

            L.i(getLogTag(), "onChange");

            // getActivity returns null once the fragment is detached; the reload is then skipped.
            if (getActivity() != null) {
                CallLogHelper.getInstance().loadCallLog(getActivity());
            }
        }

    };

    @Override
    public void loadFirstCallLog(CallLogUnit callLog) {

    }

    public static String getLogTag() {
        return TAG;
    }

    @Override
    public void loadCallLogSuccess(@NonNull List<CallLogUnit> list) {

        L.i(TAG, "size=========" + list.size());

        if (isAdded()) {

            dismissProgress();
            setAdapter(list);

            if (pageListener != null) {
                pageListener.initComplete(list);

            }
        }

    }

    @Override
    public void loadCallLogFail() {
        if (isAdded()) {
            dismissProgress();
            setAdapter(null);
            if (mContext != null) {

                boolean mHasReadPhonePermission = PermissionCheck.checkPermissionGrant(Manifest.permission.READ_CALL_LOG);

                showNoCallLogNotice(!mHasReadPhonePermission);


            }
        }
    }

    @Override
    public void BLEPageUp() {
    }

    @Override
    public void BLEPageDown() {
    }

    /**
     * Only indexes below the list size are used: with 3 entries, position 2 calls the third entry
     * and position 3 is ignored. findViewWithTag finds a row only while a laid-out row carries an
     * equal Integer tag, so an entry scrolled off screen is still called, but without the press
     * effect.
     */
    @Override
    public void BLECallPhone(int position) {


        if (callLogUnits != null && callLogUnits.size() > 0 && position < callLogUnits.size()) {
            CallLogUnit callLogUnit = callLogUnits.get(position);

            if (callLogUnit == null) {
                return;
            }

            // 根据index找到对应的列表项
            View targetView = listView.findViewWithTag(position);

            if (targetView != null && handler != null) {
                targetView.setPressed(true);
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = targetView;
                handler.sendMessageDelayed(message, 200);
            }
            executeBLEAction(callLogUnit);
        }


    }

    /**
     * 调用某一item序号，执行打电话操作
     */
    public void executeBLEAction(@NonNull final CallLogUnit callLogUnit) {

        if (TextUtils.isEmpty(callLogUnit.getNumber())
                || "-1".equals(callLogUnit.getNumber())) {
            if (mContext != null) {
                String tts = getString(R.string.phone_invalid_calllog);
                VoiceBridge.getImpl().ttsDirection(tts);
            }
        } else {
            String tts = "";
            if (callLogUnit.getNumber() != null) {
                if (callLogUnit.getNumber()
                        .equals(callLogUnit.getName())) {
                    tts = (getString(R.string.call_phone_number) + callLogUnit.getNumber());
                } else {
                    if (callLogUnit.getName() != null) {
                        tts = getString(R.string.call_phone_name).replace("##",
                                callLogUnit.getName());
                    }

                }
            }

            TTSPlayEntry entry = new TTSPlayEntry() {

                @Override
                public void executeSuccess() {
                    PhoneUtils.clickCallPhone(mContext, callLogUnit.getName(), callLogUnit.getNumber(), 0);
                }
            };
            entry.setTTSContent(tts);

            if (mContext != null) {
                VoiceController.getController().startPlay(mContext, entry);
            }

        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    /**
     * A null or empty list leaves the view empty; the list is filled in place so the adapter keeps
     * the same reference.
     */
    public void setAdapter(@Nullable List<CallLogUnit> list) {
        L.i(TAG, "-----setAdapter------");
        callLogUnits.clear();
        if (list != null && !list.isEmpty()) {
            callLogUnits.addAll(list);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != contentResolver) {
            contentResolver.unregisterContentObserver(callLogObserver);
        }

    }

    public void setPageListener(CallLogPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * 隐藏进度条及提示
     */
    public void dismissProgress() {

        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        if (noCallLogText.getVisibility() == View.VISIBLE) {
            noCallLogText.setVisibility(View.GONE);
        }
        if (permissionView != null) {
            permissionView.setVisibility(View.GONE);
        }

    }

    /**
     * 显示无通话记录的提示
     */
    public void showNoCallLogNotice(boolean permission) {

        if (noCallLogText.getVisibility() == View.GONE) {
            noCallLogText.setVisibility(View.VISIBLE);
        }

        if (!isAdded()) {
            return;
        }

        if (permission) {
            noCallLogText.setVisibility(View.GONE);
            permissionView.setVisibility(View.VISIBLE);
            permissionView.setDesc(getString(R.string.permission_phone_notice_calllog));
            noCallLogText.setText(getString(R.string.phone_no_calllog_no_permission));

        } else {
            noCallLogText.setText(getString(R.string.phone_no_calllog));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CToast.show("PhoneCallLogFragment = " + requestCode);
        switch (requestCode) {
            case 10009:
                permissionRequestCode = -1;
                initData();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the helper's callback when the views go away, so a late result does not reach
        // views that no longer exist.
        CallLogHelper.getInstance().setPhoneLoadCallLogListener(null);
    }

    @NonNull
    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        // Redraws the rows so they pick up the new theme's colours.
        super.onThemeChanged(theme);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
