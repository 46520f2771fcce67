package net.fennora.sytaren.system.present.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import net.fennora.sytaren.common.httpapi.response.EditUserInfoResponse;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.common.utils.PersonalInfoChangeManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.model.imodel.impl.EditUserInfoModel;
import net.fennora.sytaren.system.view.sub_inter.IImageClipView;
import net.fennora.sytaren.utils.ImageUtils;

/**
 * Uploads the clipped avatar (JPEG, Base64) to the app server as the user's "avatar".
 */
public class ImageClipPresent {
    private final Context context;
    private final IImageClipView view;

    public ImageClipPresent(Context context, IImageClipView view) {
        this.context = context;
        this.view = view;
    }

    public void requestApi(Bitmap bitmap) {
        String avatar = Base64.encodeToString(ImageUtils.bitmapToJPEGByte(bitmap), Base64.NO_WRAP);
        new EditUserInfoModel(context).getEditUserInfoResponse("avatar", avatar).subscribe(new Observer<EditUserInfoResponse>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(EditUserInfoResponse response) {
            }

            @Override
            public void onError(Throwable e) {
                CToast.show(R.string.error_info);
                view.updateAvatar(false);
            }

            @Override
            public void onComplete() {
                PersonalInfoChangeManager.get().notifyChange(0);
                view.updateAvatar(true);
            }
        });
    }
}
