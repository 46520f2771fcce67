/*
 * Account-deletion screen: it shows a title and a confirm button, asks again in a StandardDialog,
 * and on confirmation posts an empty request to the "log-off" API. On success it shows a toast,
 * calls PersonalDetailsFragment.releaseAccount, and after 500 ms goes back and tells the
 * registered DestroyAccountListener. On failure it shows a toast and hands off to the base
 * listener. Setup is split across BaseSystemFragment overrides: initPresenter makes the handler,
 * assignViews finds the views, registListener wires the clicks and doAction sets the title.
 * newInstance hands out one cached instance until its view is destroyed.
 */
package net.fennora.sytaren.system.fragment.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.httpapi.BaseJsonHttpResponseListener;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.BaseRequest;
import net.fennora.sytaren.common.httpapi.response.BaseResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.theme.Theme;

public class DestroyAccount extends BaseSystemFragment {
    /**
     * Shared cached instance. newInstance creates it on the first call and returns it afterwards,
     * and onDestroyView clears it so that the next call builds a fresh fragment.
     */
    @Nullable
    protected static DestroyAccount INSTANCE = null;
    protected RelativeLayout mRlLeft;
    protected TextView mTvTitle;
    protected TextView mConfirm;

    public Handler mHandler;
    public DestroyAccountListener listener;
    public ImageView vBack;

    @NonNull
    @Override
    public String getSelfTag() {
        return "DestroyAccount";
    }

    @Nullable
    public static DestroyAccount newInstance() {
        return newInstance(null);
    }

    @Nullable
    public static DestroyAccount newInstance(@Nullable Bundle args) {
        if (INSTANCE == null) {
            INSTANCE = new DestroyAccount();
        }
        // Passing null args keeps whatever arguments the cached instance already holds.
        if (args != null) {
            INSTANCE.setArguments(args);
        }
        return INSTANCE;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (INSTANCE != null) {
            INSTANCE = null;
        }
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_system_personal_destroy_account;
    }

    @Override
    public void initPresenter() {
        // A Handler built without a Looper binds to the calling thread's looper. It is used only
        // for the delayed back navigation after a successful deletion.
        mHandler = new Handler();
    }

    @Override
    public void assignViews(@NonNull View v) {
        mRlLeft = v.findViewById(R.id.rl_left);
        mTvTitle = v.findViewById(R.id.tv_title);
        mConfirm = v.findViewById(R.id.tv_destroy_account_confirm);
        vBack = v.findViewById(R.id.iv_left);
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // Relies on assignViews having already set vBack.
        vBack.setImageDrawable(theme.drawable(getContext(), R.drawable.common_back_selector));
    }

    @Override
    public void registListener() {
        mRlLeft.setOnClickListener(mSingleClickListener);
        mConfirm.setOnClickListener(mSingleClickListener);
    }

    @Override
    public void getBundleExtras(Bundle bundle) {

    }

    @Override
    public void doAction() {
        setTopTitle();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Only one listener is held, and a later call replaces it. The success path calls it without a
     * null check, so it must be set before the user confirms.
     */
    public void setOnClickListener(DestroyAccountListener listener) {
        this.listener = listener;
    }

    @NonNull
    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            if (v.getId() == R.id.rl_left) {
                onClickTopLeftButton();
            } else if (v.getId() == R.id.tv_destroy_account_confirm) {
                showDialog();
            }
        }
    };

    public void onClickTopLeftButton() {
        if (mFragmentActivity != null) {
            mFragmentActivity.onBackPressed();
        }
    }

    public void setTopTitle() {
        mTvTitle.setText(R.string.system_personal_destroy_account);
    }

    @Nullable
    public StandardDialog confirmDialog;

    public void showDialog() {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // repeated taps never stack dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = VirtualDialogFactory.create(StandardDialog.class);
            if (confirmDialog != null) {
                // Title, button and message texts are set only while the host activity is present.
                if (mFragmentActivity != null) {
                    confirmDialog.setTitle(R.string.hint);
                    confirmDialog.setEnterText(R.string.system_personal_details_destroy_account_confirm);
                    confirmDialog.setContent(R.string.system_personal_details_destroy_account_tip_info);
                }
                confirmDialog.setActionListener(new StandardDialog.OnActionListener() {
                    @Override
                    public void onEnterClick() {
                        // The request declares no fields of its own, so its body holds only what
                        // BaseRequest supplies.
                        DestroyAccountRequest request = new DestroyAccountRequest();
                        DestroyAccountHttp httpApi = new DestroyAccountHttp();
                        httpApi.setBody(request);
                        httpApi.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<Object>() {

                            @Override
                            public void onSuccess(Object response, String headers) {
                                CToast.show(R.string.system_personal_details_destroy_account_success);
                                // isAdded() tells releaseAccount whether this fragment is still
                                // attached at the moment the response arrives.
                                PersonalDetailsFragment.releaseAccount(mFragmentActivity, isAdded());
                                // After 500 ms the screen navigates back and then notifies the
                                // listener, in that order.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        onClickTopLeftButton();
                                        listener.onClickBack();
                                    }
                                }, 500);
                            }

                            @Override
                            public void onFailure(Throwable t, String message) {
                                CToast.show(R.string.system_personal_details_destroy_account_failure);
                                super.onFailure(t, message);
                            }
                        });

                        httpApi.post();
                    }
                });
                confirmDialog.show();
            }
        }
    }

    public interface DestroyAccountListener {
        void onClickBack();
    }

    public class DestroyAccountRequest extends BaseRequest {
    }

    /**
     * Posts to the "log-off" endpoint. getClazz makes the base class parse the response as
     * BaseResponse, and the result reaches the listener typed as Object.
     */
    @SuppressWarnings("rawtypes")
    public class DestroyAccountHttp extends HttpApiBase<DestroyAccountRequest, Object> {

        @SuppressWarnings("rawtypes")
        @Nullable
        @Override
        public Class getClazz() {
            return BaseResponse.class;
        }

        @NonNull
        @Override
        public String getApiName() {
            return "log-off";
        }
    }
}
