/*
 * Shows the stored nickname with actions to log out and to destroy the account. Logout goes from a
 * confirmation dialog to clickLoginOut, which checks the network and token, then to loginOut,
 * which posts the request. Both success and failure run the same local cleanup on the main thread
 * and pop layers. Destroy goes from showDialog to posting a "log-off" request. Success triggers
 * the same static releaseAccount cleanup and navigation back, while failure only shows a toast.
 */
package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.amap3d.database.FootMarkUiHelper;
import net.fennora.sytaren.bridge.HttpSyncBridge;
import net.fennora.sytaren.common.CustomMadeManager;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.httpapi.BaseJsonHttpResponseListener;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.ToastHttpCodeMessage;
import net.fennora.sytaren.common.httpapi.api.LoginOutHttp;
import net.fennora.sytaren.common.httpapi.request.BaseRequest;
import net.fennora.sytaren.common.httpapi.request.LoginOutReqeust;
import net.fennora.sytaren.common.httpapi.response.BaseResponse;
import net.fennora.sytaren.common.httpapi.response.CommonResponse;
import net.fennora.sytaren.common.utils.PersonalInfoChangeManager;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.bridge.UserSettingInterfaceImpl;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.Accounts;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;

public class AccountManagermentLayer extends SettingBaseLayer {
    public TextView item_destroy_account;
    public TextView item_login_out;
    public TextView nick_name;
    public TextView tvNickName;
    public MirrorStandardDialog confirmDialog;
    @Override
    public String TAG() {
        return "AccountManagermentLayer";
    }

    @Override
    public int getLayoutId() {
        // In landscape, mirror screen type 1 selects the wide landscape layout and any other type
        // selects the normal landscape layout; portrait always uses the base layout.
        if(OrientationManager.get().isLand(getContext())){
            if (OrientationManager.get().getMirrorScreenType() == 1) {
                return R.layout.layer_account_management_wide_land;
            } else {
                return R.layout.layer_account_management_land;
            }
        }
        return R.layout.layer_account_management;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        nick_name.setTextColor(theme.color(R.color.c_t12));
        tvNickName.setTextColor(theme.color(R.color.c_t13));
        item_login_out.setTextColor(theme.colorStateList(R.color.select_log_out_txt));
        item_login_out.setBackground(theme.drawable(getContext(), R.drawable.select_log_out));
        item_destroy_account.setTextColor(theme.colorStateList(R.color.select_destroy_account_txt));
        item_destroy_account.setBackground(theme.drawable(getContext(), R.drawable.select_destroy_account));

    }

    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        item_destroy_account = rootView.findViewById(R.ViewIds.item_destroy_account);
        item_login_out = rootView.findViewById(R.ViewIds.item_login_out);
        item_destroy_account.setOnClickListener(listener);
        item_login_out.setOnClickListener(listener);
        if (getContext() instanceof Activity) {
            // With an Activity context the logout button is hidden, so the logout path only runs
            // in non-Activity contexts.
            item_login_out.setVisibility(View.GONE);
        }
        tvNickName = rootView.findViewById(R.ViewIds.tv_nick_name);
        nick_name = rootView.findViewById(R.ViewIds.nick_name);
        // The nickname comes from the "nick_name" preference and is empty when none is stored. The
        // nick_name view is only themed, not filled.
        String userNickName = SpUtil.getString(getContext(),"nick_name","");
        tvNickName.setText(userNickName);
    }

    public OnSingleClickListener listener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(View v) {
            if (v.getId() == R.ViewIds.item_destroy_account){
                showDialog();
            }else if (v.getId() == R.ViewIds.item_login_out) {//退出登录
                // The dialog is only configured and shown when the factory returns one; a null
                // result makes the tap do nothing.
                MirrorStandardDialog mirrorDialog = DialogFactory.createDialog(getContext(), MirrorStandardDialog.class);
                if (mirrorDialog != null) {
                    // The button labels are swapped: the enter button reads cancel and the cancel
                    // button reads exit, which is why logout hangs off onCancelClick.
                    mirrorDialog.setEnterText(R.string.easy_conn_dialog_cancel);
                    mirrorDialog.setCancelText(R.string.exit);
                    mirrorDialog.setTitle("");
                    mirrorDialog.setContent(R.string.logout_reconfirm);
                    mirrorDialog.setActionListener(new StandardDialog.OnActionListener() {
                        @Override
                        public void onCancelClick() {
                            super.onCancelClick();
                            clickLoginOut();
                        }

                    });
                    mirrorDialog.show();
                }
            }
        }
    };

    private void clickLoginOut(){
        if (NetUtils.isOpenNetWork(getContext())){
            // The token is read through the application instance. An empty token shows an error
            // toast and sends no request.
            if (!TextUtils.isEmpty(Accounts.getToken(MainApplication.getInstance()))) {
                // The loading indicator shown here is dismissed in handleLogoutResult on both
                // outcomes.
                MirrorLoadingUtils.show(getContext());
                loginOut();
            }else {
                MToast.show(R.string.error_info);
            }
        }else {
            MToast.show(R.string.stander_network_avoid);
        }
    }

    private void loginOut() {
        HttpApiBase mBaseApi = new LoginOutHttp();
        LoginOutReqeust loginOutReqeust = new LoginOutReqeust();
        loginOutReqeust.setAction("logout");
        mBaseApi.setBody(loginOutReqeust);
        mBaseApi.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<CommonResponse>() {

            @Override
            public void onSuccess(CommonResponse response, String msg) {
                // Success and failure take the same path, so the local account is cleared even
                // when the server call fails.
                handleLogoutResult();
            }

            @Override
            public void onFailure(Throwable e, String msg) {
                handleLogoutResult();
            }

            private void handleLogoutResult() {
                L.d(TAG(), "handle logout result");
                // The cleanup and layer pops are posted to the main thread because they touch
                // dialogs and views.
                CBThreadPoolExecutor.runOnMainThread(() -> {
                    MirrorLoadingUtils.dismiss();
                    releaseAccount();
                    UserSettingInterfaceImpl.get().userLogout();

                    // On a phone, the phone stack's top is popped if that stack exists, then the
                    // main stack is popped only if its top is still an account layer. On a car,
                    // the phone stack is popped only when its top is an account layer, and the
                    // main stack is always popped.
                    if (getContext() instanceof Activity) { // on phone
                        if (LayerManager.get().getPhoneImpl() != null) {
                            LayerManager.get().getPhoneImpl().pop();
                        }
                        if (LayerManager.get().getTop() instanceof AccountManagermentLayer) { // top layer is user manager layer
                            LayerManager.get().pop();
                        }
                    } else { // on car
                        if (LayerManager.get().getPhoneImpl() != null && LayerManager.get().getPhoneImpl().getTop() instanceof AccountManagermentLayer) {
                            LayerManager.get().getPhoneImpl().pop();
                        }

                        LayerManager.get().pop();
                    }
                    // Listeners hear of the login change only after the account state has been
                    // released.
                    CustomMadeManager.get().onUserUserLoginChanged();
                });
            }
        });
        mBaseApi.post();
    }

    public void showDialog(){
        // A new dialog is built only when none exists or the last one is closed; while one is
        // showing, the call does nothing, which prevents stacked dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = DialogFactory.createDialog(getContext(), MirrorStandardDialog.class);
            if (confirmDialog != null) {
                confirmDialog.setTitle(R.string.system_personal_details_destroy_account_dialog_title);
                confirmDialog.setEnterText(R.string.easy_conn_dialog_cancel);
                confirmDialog.setCancelText(R.string.system_personal_details_destroy_account_confirm);
                confirmDialog.setContent(R.string.system_personal_details_destroy_account_dialog_info);
                confirmDialog.setActionListener(new StandardDialog.OnActionListener() {
                    @Override
                    public void onCancelClick() {
                        // As with logout, the confirming action is the cancel button, which
                        // carries the destroy-confirm label.
                        DestroyAccountRequest request = new DestroyAccountRequest();
                        HttpApiBase base = new DestroyAccountHttp();
                        base.setBody(request);
                        base.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<Object>() {
                            @Override
                            public void onSuccess(Object LogOffResponse, String msg) {
                                MToast.show(getContext(), R.string.system_personal_details_destroy_account_success);
                                // This is the same shared cleanup the logout path uses, but no
                                // loading indicator is shown around this request.
                                releaseAccount();
                                UserSettingInterfaceImpl.get().userLogout();
                                // A phone context backs out of the phone stack, then out of the
                                // main stack if an account layer is still on top. A car context
                                // backs out of the mirror stack, then out of the phone stack if
                                // its top is an account layer.
                                if (getContext() instanceof Activity) {
                                    ///手机上,回到个人中心
                                    LayerManager.get().getPhoneImpl().onBackPressed();
                                    if (LayerManager.get().getTop() instanceof AccountManagermentLayer) {
                                        LayerManager.get().onBackPressed();
                                    }
                                } else {
                                    //车机
                                    LayerManager.get().pressMirrorBack();
                                    if (LayerManager.get().getPhoneImpl() != null && LayerManager.get().getPhoneImpl().getTop() instanceof AccountManagermentLayer) {
                                        LayerManager.get().getPhoneImpl().pressMirrorBack();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error, String msg) {
                                MToast.show(getContext(), R.string.system_personal_details_destroy_account_failure);
                                // The failure toast is shown before the base listener's own
                                // handling runs.
                                super.onFailure(error, msg);
                            }
                        });
                        base.post();
                    }

                });
                confirmDialog.show();
            }
        }
    }
    /**
     * This adds no fields of its own, so the request body carries only what BaseRequest provides.
     */
    public class DestroyAccountRequest extends BaseRequest{

    }
    public class DestroyAccountHttp extends HttpApiBase<DestroyAccountLayer.DestroyAccountRequest,Object>{

        @Override
        public @Nullable Class getClazz() {
            // The response is parsed as BaseResponse even though the listener's type argument is
            // Object.
            return BaseResponse.class;
        }

        @Override
        public @NonNull String getApiName() {
            return "log-off";
        }
    }

    /**
     * Static and public, so it runs without an instance. It releases account state in a fixed
     * order: IM logout, a "dropMusicCollection" event-bus post, analytics sign-off, clearing
     * cached user info, resetting foot-mark fields, the sync-bridge logout and pre-added app
     * config, and finally the change notification.
     */
    public static void releaseAccount() {
        ImDispatcher.get().onLogout();
        EventBus.getDefault().post("dropMusicCollection");
        removeUmenAccountStats();
        ToastHttpCodeMessage.clearUserInfo();
        FootMarkUiHelper.resetAllField();
        HttpSyncBridge.getImpl().loginOut();
        HttpSyncBridge.getImpl().clearPreAddAppsConfig();
        sendLoginOutByHand();

    }
    private static void removeUmenAccountStats() {
        MobclickAgent.onProfileSignOff();
    }


    private static void sendLoginOutByHand(){
        // Change code 13 is sent to PersonalInfoChangeManager listeners as the last step of
        // releaseAccount.
        PersonalInfoChangeManager.get().notifyChange(13);
    }
}
