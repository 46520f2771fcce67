package net.fennora.sytaren.system.present.impl;

import android.content.Context;
import android.text.TextUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import net.fennora.sytaren.common.httpapi.response.EditUserInfoResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.PersonalInfoChangeManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.imodel.impl.EditUserInfoModel;
import net.fennora.sytaren.system.view.sub_inter.IChangeNicknameView;

/**
 * Saves the nickname at the app server.
 */
public class ChangeNicknamePresent {
    private final Context context;
    private final IChangeNicknameView view;

    public ChangeNicknamePresent(Context context, IChangeNicknameView view) {
        this.context = context;
        this.view = view;
    }

    public void clickBtnSave(String field, String value) {
        if (TextUtils.isEmpty(value)) {
            CToast.show(R.string.system_personal_details_nickname_empty);
            return;
        }
        new EditUserInfoModel(context).getEditUserInfoResponse(field, value).subscribe(new Observer<EditUserInfoResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(EditUserInfoResponse response) {
            }

            @Override
            public void onError(Throwable e) {
                CToast.show(R.string.error_info);
            }

            @Override
            public void onComplete() {
                PersonalInfoChangeManager.get().notifyChange(1);
                view.onSaveSuccess(field, value);
                view.onClickTopLeftButton();
            }
        });
    }
}
