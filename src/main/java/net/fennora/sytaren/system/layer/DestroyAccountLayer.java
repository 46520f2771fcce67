/*
 * Runs the account deletion screen. A confirm tap opens a single confirmation dialog. Accepting it
 * either unbinds a bound TBox first and waits for the result, or posts the log-off request
 * directly. After a successful request, the account is released and the layer is popped half a
 * second later. Callers learn the outcome through DestroyAccountListener. onDestroy drops the TBox
 * listener and any pending delayed pop.
 */
package net.fennora.sytaren.system.layer;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.TBoxBridge;
import net.fennora.sytaren.bridge.TBoxBridgeInterface;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.httpapi.BaseJsonHttpResponseListener;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.BaseRequest;
import net.fennora.sytaren.common.httpapi.response.BaseResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.Config;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;

public class DestroyAccountLayer extends BaseLayer {

    @Nullable
    public MirrorStandardDialog confirmDialog;
    /**
     * These views are assigned in onCreate, from either the landscape or the portrait layout.
     */
    protected RelativeLayout mRlLeft;
    protected TextView mTvTitle;
    protected TextView mConfirm;
    /**
     * Created in onCreate on that thread's looper. It carries the delayed pop that onDestroy
     * cancels.
     */
    public Handler mHandler;
    public DestroyAccountListener listener;

    /**
     * onClickBack fires only after a successful deletion, just before
     * onDestroyAccountResult(true). Failures call only onDestroyAccountResult(false).
     */
    public interface DestroyAccountListener {
        void onClickBack();
        void onDestroyAccountResult(boolean result);
    }

    public OnSingleClickListener mSingleClickListener = new OnSingleClickListener() {
        @Override
        public void onSingleClick(@NonNull View v) {
            if (v.getId() == R.id.rl_left) {
                LayerManager.get().pressMirrorBack();
            } else if (v.getId() == R.id.tv_destroy_account_confirm) {
                showDialog();
            }
        }
    };

    @Override
    public String TAG() {
        return "DestroyAccountLayer";
    }

    @Override
    public int getLayoutId() {
        return OrientationManager.get().isLand(getContext()) ? R.layout.layer_destroy_account_land : R.layout.layer_destroy_account;
    }


    @Override
    public void onCreate(@NonNull View container) {
        super.onCreate(container);
        mHandler = new Handler();
        mRlLeft = container.findViewById(R.id.rl_left);
        mTvTitle = container.findViewById(R.id.tv_title);
        mConfirm = container.findViewById(R.id.tv_destroy_account_confirm);
        mRlLeft.setOnClickListener(mSingleClickListener);
        mConfirm.setOnClickListener(mSingleClickListener);
        mTvTitle.setText(R.string.system_personal_destroy_account);
    }

    public void setTopTitle() {
        mTvTitle.setText(R.string.system_personal_destroy_account);
    }

    public void showDialog() {
        // A new dialog is built only when none is currently showing, so repeated taps don't stack
        // dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = DialogFactory.createDialog(getContext(), MirrorStandardDialog.class);
            if (confirmDialog != null) {
                confirmDialog.setTitle(R.string.hint);
                confirmDialog.setEnterText(R.string.system_personal_details_destroy_account_confirm);
                confirmDialog.setContent(R.string.system_personal_details_destroy_account_tip_info);
                confirmDialog.setActionListener(new StandardDialog.OnActionListener() {
                    @Override
                    public void onEnterClick() {
                        // Removing before adding keeps the listener registered once, even if
                        // confirm is accepted again while an unbind is pending.
                        if (Config.isMotorGy() && TBoxBridge.getImpl().isBinded()) {
                            MirrorLoadingUtils.show(getContext());
                            TBoxBridge.getImpl().unboundTbox(false);
                            TBoxBridge.getImpl().removeOnTBoxStatusChangedListener(onTBoxStatusChangedListener);
                            TBoxBridge.getImpl().addOnTBoxStatusChangedListener(onTBoxStatusChangedListener);
                        } else {
                            netDestroyAccount();
                        }
                    }
                });
                confirmDialog.show();
            }
        }
    }

    public TBoxBridgeInterface.OnTBoxStatusChangedListener onTBoxStatusChangedListener = new TBoxBridgeInterface.OnTBoxStatusChangedListener() {
        @Override
        public void onUnbindResult(boolean isSuccess) {
            L.d(TAG(), "onUnbindResult() " + isSuccess);
            // The listener unregisters itself after the first unbind result, so one confirmation
            // yields one log-off attempt.
            TBoxBridge.getImpl().removeOnTBoxStatusChangedListener(this);
            if (isSuccess) {
                netDestroyAccount();
            } else {
                MirrorLoadingUtils.dismiss();
                MToast.show(R.string.system_personal_details_destroy_account_failure);
                if (DestroyAccountLayer.this.listener != null) {
                    DestroyAccountLayer.this.listener.onDestroyAccountResult(false);
                }
            }
        }

        @Override
        public void onTBoxIdChanged(@Nullable String tboxId) {

        }
    };

    /**
     * Sends an empty BaseRequest to the "log-off" API. Both callbacks dismiss the loading
     * indicator, which in the non-TBox path was never shown.
     */
    public final void netDestroyAccount() {
        DestroyAccountRequest request = new DestroyAccountRequest();
        DestroyAccountHttp http = new DestroyAccountHttp();
        http.setBody(request);

        http.setOnJsonHttpResponseListener(new BaseJsonHttpResponseListener<Object>() {
            @Override
            public void onSuccess(Object o, String responseString) {
                MirrorLoadingUtils.dismiss();
                CToast.show(R.string.system_personal_details_destroy_account_success);
                AccountManagermentLayer.releaseAccount();
                // Popping the layer waits 500 ms after the success toast. onDestroy cancels this
                // if the layer goes away first.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LayerManager.get().pressMirrorBack();
                        if (listener != null) {
                            listener.onClickBack();
                            listener.onDestroyAccountResult(true);
                        }
                    }
                }, 500);
            }

            @Override
            public void onFailure(Throwable throwable, String errorString) {
                MirrorLoadingUtils.dismiss();
                MToast.show(R.string.system_personal_details_destroy_account_failure);
                // The base failure handling still runs before the listener is told of the failure.
                super.onFailure(throwable, errorString);
                if (listener != null) {
                    listener.onDestroyAccountResult(false);
                }
            }
        });
        http.post();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TBoxBridge.getImpl().removeOnTBoxStatusChangedListener(onTBoxStatusChangedListener);
        // The null token clears every pending callback, including the delayed pop posted in
        // netDestroyAccount.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the result listener, not a view click listener. Null disables the callbacks.
     */
    public void setOnClickListener(DestroyAccountListener listener) {
        this.listener = listener;
    }

    public class DestroyAccountRequest extends BaseRequest {
    }

    public class DestroyAccountHttp extends HttpApiBase<DestroyAccountRequest, Object> {

        @NonNull
        @Override
        public String getApiName() {
            return "log-off";
        }

        /**
         * The response type parameter is Object while this reports BaseResponse, so the success
         * callback receives the body as an untyped Object.
         */
        @Nullable
        @Override
        public Class getClazz() {
            return BaseResponse.class;
        }
    }

}
