/*
 * Presenter for a personal-details screen: most click handlers forward to IPersonalDetailsView,
 * and the rest read binding state from SpUtil or bind a QQ or WeChat account. BindThird starts an
 * authorization through UmengAccounts with this object as listener. onLoginSuccess turns the
 * returned map into a BindThirdRequest, which requestHttp sends with code 0. Error codes 3004,
 * 3005 and 3011 lead to showCoverBind, whose confirmation resends the same request with that code.
 * A SytarenDialogUtil progress dialog spans these steps, and successful binds are announced
 * through PersonalInfoChangeManager.
 */
package net.fennora.sytaren.system.present.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.Map;

import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.dialog.StandardDialog;
import net.fennora.sytaren.common.dialog.StandardNoTitleDialog;
import net.fennora.sytaren.common.dialog.VirtualDialogFactory;
import net.fennora.sytaren.common.httpapi.HttpApiBase;
import net.fennora.sytaren.common.httpapi.request.BindThirdRequest;
import net.fennora.sytaren.common.httpapi.response.BindThirdResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.SytarenDialogUtil;
import net.fennora.sytaren.common.utils.PersonalInfoChangeManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.imodel.impl.BindThirdModel;
import net.fennora.sytaren.system.model.imodel.impl.HandleException;
import net.fennora.sytaren.system.present.BasePresent;
import net.fennora.sytaren.system.source_bean.StringBean;
import net.fennora.sytaren.system.view.sub_inter.IPersonalDetailsView;
import net.fennora.sytaren.umeng.UmengAccounts;
import net.fennora.sytaren.umeng.UmengLoginListener;
import net.fennora.sytaren.utils.SpUtil;

public class PersonalDetailsFragmentPresent implements BasePresent, UmengLoginListener {
    protected BindThirdModel model;
    /**
     * Holds localized texts; its not-bound text also serves as the default phone value.
     */
    protected StringBean mStringBean;
    protected HandleException<BindThirdResponse> exception;
    protected BaseActivity activity;
    public IPersonalDetailsView view;

    public PersonalDetailsFragmentPresent(BaseActivity activity, IPersonalDetailsView view) {
        this.activity = activity;
        this.mStringBean = StringBean.getInstance(activity);
        this.model = new BindThirdModel();
        this.exception = new HandleException<>();
        this.view = view;
    }

    @Override public void pause() {

    }

    @Override public void resume() {

    }

    @Override public void destroy() {

    }

    public void onClickTopLeftButton() {
        view.onClickTopLeftButton();
    }

    public void onClickListViewItem(int position) {
        view.onClickListViewItem(position);
    }

    public void clickAvatar() {
        view.clickAvatar();
    }

    public void clickDestroyAccount() {
        view.clickDestroyAccount();
    }

    public void clickNickName() {
        view.clickNickName();
    }

    public boolean isBindPhone() {
        // A phone counts as bound when the stored number differs from the not-bound text;
        // getPhoneNum substitutes that text for a missing or empty value, so both read as unbound.
        return !getPhoneNum().equals(mStringBean.system_personal_details_not_bind_text);
    }

    @NonNull
    public String getPhoneNum() {
        // The not-bound text is the default for a missing key; the isEmpty check below also turns
        // a stored empty string into that text.
        String string = SpUtil.getString(activity, "PHONE", mStringBean.system_personal_details_not_bind_text);
        if (TextUtils.isEmpty(string)) {
            string = mStringBean.system_personal_details_not_bind_text;
        }
        return string;
    }

    public void clickPhoneNum() {
        view.clickPhoneNum();
    }

    public boolean isBindQQ() {
        // Bound means a non-empty open id is stored; a missing key reads as the empty default.
        return !TextUtils.isEmpty(SpUtil.getString(activity, "qq_open_id", ""));
    }

    public void clickQQ() {
        view.clickQQ();
    }

    public boolean isBindWechat() {
        return !TextUtils.isEmpty(SpUtil.getString(activity, "wechat_open_id", ""));
    }

    public void clickWechat() {
        view.clickWechat();
    }

    public void clickCarModel() {
        view.clickCarModel();
    }

    public void clickSex() {
        view.clickSex();
    }

    public void clickAge() {
        view.clickAge();
    }

    public void requestHttp(BindThirdRequest request, @Nullable SharePlatform sharePlatform) {
        // The first request passes 0 as the code; showCoverBind later resends with the server's
        // error code instead.
        model.getHttpResponse(0, request).subscribe(new Observer<BindThirdResponse>() {
            @Override public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

            }

            @Override public void onNext(BindThirdResponse response) {
                if (sharePlatform != null) {
                    // QQ notifies with 3 and any other platform with 4; a null platform sends no
                    // notification.
                    PersonalInfoChangeManager.get().notifyChange(sharePlatform == SharePlatform.QQ ? 3 : 4);
                }
            }

            @Override public void onError(Throwable e) {
                if (e instanceof HttpApiBase.JsonHttpResponseException) {
                    HttpApiBase.JsonHttpResponseException exception = (HttpApiBase.JsonHttpResponseException) e;
                    int code = exception.getCode();
                    // Only these three codes open the overwrite-confirmation dialog. Other errors
                    // close the progress dialog and show the error message.
                    if (code == 3004 || code == 3005 || code == 3011) {
                        // Returns without dismissing, so the progress dialog stays open while the
                        // confirmation is shown; the confirmation handlers dismiss it.
                        showCoverBind(code, request);
                        return;
                    }
                }
                SytarenDialogUtil.dismiss();
                showError(e.getMessage());
            }

            @Override public void onComplete() {
                // The progress dialog closes when the response stream ends, not in onNext.
                SytarenDialogUtil.dismiss();
            }
        });
    }

    public void showCoverBind(Integer code, @Nullable BindThirdRequest request) {
        // Picks the dialog text: 3004 gives the QQ text, 3005 the WeChat text, and any other code,
        // such as 3011, keeps the phone text.
        int string = R.string.system_personal_details_cover_bind_phone_text;
        if (code == 3004) {
            string = R.string.system_personal_details_cover_bind_qq_text;
        } else if (code == 3005) {
            string = R.string.system_personal_details_cover_bind_wechat_text;
        }
        int finalString = string;
        // The factory may return null, in which case no confirmation is shown.
        StandardNoTitleDialog dialog = VirtualDialogFactory.create(StandardNoTitleDialog.class);
        if (dialog != null) {
            dialog.setContent(finalString);
            dialog.setActionListener(new StandardDialog.OnActionListener() {
                @Override public void onCancelClick() {
                    SytarenDialogUtil.dismiss();
                }

                @Override public void onEnterClick() {
                    if (activity != null) {
                        // Replaces the current progress dialog with a binding one before the
                        // retry.
                        SytarenDialogUtil.dismiss();
                        SytarenDialogUtil.show(activity.getResources().getString(R.string.system_binding));
                    }
                    // Resends the original request with the error code that opened this dialog.
                    new BindThirdModel().getHttpResponse(code, request).subscribe(new Observer<BindThirdResponse>() {
                        @Override public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {

                        }

                        @Override public void onNext(BindThirdResponse response) {
                            if (request == null) {
                                return;
                            }
                            // Compares the request's third_name with localized platform names:
                            // WeChat notifies 4 and QQ 3, the same numbers requestHttp uses; any
                            // other name notifies nothing.
                            if (request.getThird_name().equals(activity.getString(R.string.system_login_WECHAT))) {
                                PersonalInfoChangeManager.get().notifyChange(4);
                            } else if (request.getThird_name().equals(activity.getString(R.string.system_login_qq))) {
                                PersonalInfoChangeManager.get().notifyChange(3);
                            }
                        }

                        @Override public void onError(Throwable e) {
                            SytarenDialogUtil.dismiss();
                        }

                        @Override public void onComplete() {
                            SytarenDialogUtil.dismiss();
                        }
                    });
                }
            });
            dialog.show();
        }
    }

    public void BindThird(@NonNull SharePlatform sharePlatform) {
        if (activity == null) {
            return;
        }
        Context context = activity;
        if (sharePlatform == SharePlatform.WEIXIN) {
            PackageManager packageManager = context.getPackageManager();
            // WeChat binding needs a launchable WeChat app; without a launch intent for its
            // package a toast is shown and no progress dialog opens.
            Intent intent = packageManager.getLaunchIntentForPackage("com.tencent.mm");
            if (intent == null) {
                CToast.show(net.fennora.sytaren.common.R.string.share_not_have_wechat_client);
                return;
            }
        }
        SytarenDialogUtil.show(activity.getResources().getString(R.string.oauth_verify));
        // The result returns through onLoginSuccess or onLoginFail on this object.
        UmengAccounts.getInstance().bind(activity, sharePlatform, this);
    }

    @Nullable
    protected PersonalInfoChangeManager receiver;

    public final void showError(String msg) {
        CToast.show(msg);
    }

    @Override public void onLoginSuccess(@NonNull SharePlatform sharePlatform, int i, @NonNull Map<String, String> map) {
        // A callback with i equal to 1 is dropped: no binding dialog, no request, and the progress
        // dialog from BindThird is left as it is.
        if (i == 1) { return; }
        if (activity != null) {
            // Posted with runOnUiThread so the dialog is shown on the UI thread whatever thread
            // delivers the callback.
            activity.runOnUiThread(() -> {
                SytarenDialogUtil.show(activity.getResources().getString(R.string.system_binding));
            });
        }
        BindThirdRequest request = new BindThirdRequest();
        // Fields are copied from the authorization map by key; a missing key leaves that field
        // null.
        request.setThird_name(sharePlatform.typeName());
        request.setThird_id(map.get("uid"));
        request.setUnion_id(map.get("unionid"));
        request.setThird_gender(map.get("gender"));
        request.setThird_nick_name(map.get("name"));
        request.setThird_avatar(map.get("iconurl"));
        requestHttp(request, sharePlatform);
    }

    @Override public void onLoginFail(SharePlatform sharePlatform, int i, String s) {
        // Closes the progress dialog opened in BindThird and shows the failure text as a toast.
        SytarenDialogUtil.dismiss();
        showError(s);
    }
}
