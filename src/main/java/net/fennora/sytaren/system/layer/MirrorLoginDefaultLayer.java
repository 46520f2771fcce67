package net.fennora.sytaren.system.layer;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.bridge.SharePlatform;
import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.system.R;

/**
 * Login choices: WeChat, QQ, or phone number. The phone number login's result is handed on to
 * whoever opened this layer.
 */
public class MirrorLoginDefaultLayer extends BaseLayer {
    public static final int REQUEST_PHONE_LOGIN = 1;
    private MirrorLoginPhoneNumberLayer mThirdLogin;

    @Override
    public String TAG() {
        return "MirrorLoginDefaultLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_mirror_login_default;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        mThirdLogin = new MirrorLoginPhoneNumberLayer();
        view.findViewById(R.id.btn_login_wechat).setOnClickListener(v -> thirdLogin(SharePlatform.WEIXIN));
        view.findViewById(R.id.btn_login_qq).setOnClickListener(v -> thirdLogin(SharePlatform.QQ));
        view.findViewById(R.id.btn_login_phone).setOnClickListener(v ->
                LayerManager.get().getPhoneImpl().startForResult(new MirrorLoginPhoneNumberLayer(), REQUEST_PHONE_LOGIN));
    }

    private void thirdLogin(SharePlatform platform) {
        new net.fennora.sytaren.system.present.impl.LoginPresent(mThirdLogin, getContext()).clickThridLogin(platform);
    }

    @Override
    public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
        super.onLayerResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}
