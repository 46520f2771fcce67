package net.fennora.sytaren;

import android.os.Bundle;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.utils.L;

class PhonePalaceGridRoot$8 implements SingleObserver<Bundle> {

    @Override
    public void onSubscribe(@NonNull Disposable disposable) {
    }

    @Override
    public void onError(Throwable th) {
        // Errors are logged with the root's tag and then spoken as a failure prompt.
        L.e("PhonePalaceGridRoot", "getSubscribeAlbumList  onError");
        TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("获取节目失败");
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // The bundle must hold a "list" entry. The no-favourites prompt is reached only when that
        // list is empty.
        if (bundle.getParcelableArrayList("list").size() > 0) {
            throw null;
        }
        TTSPresenter.getPresenter(MainApplication.getInstance()).naviSpeak("抱歉，当前没有收藏节目");
    }
}
