package net.fennora.sytaren.navi.layer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

/**
 * How to send a place from WeChat to the car: the page shows whether a WeChat user is bound
 * ("sp_wechat_user_info", kept by WechatSendMsgUtils from the push) and follows the bind and
 * unbind pushes while it is on top.
 */
public class WechatSendLocationGuideLayer extends BaseLayer {
    public static final String KEY_USER_INFO = "sp_wechat_user_info";
    @Nullable
    private String wechatUserData;

    @Override
    public int getLayoutId() {
        return R.layout.layer_wechat_send_location_guide;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        wechatUserData = SpUtil.getString(getContext(), KEY_USER_INFO, "");
        showBindState();
    }

    public void setWechatUserData(@Nullable String userData) {
        this.wechatUserData = userData;
    }

    public void showBindSuccess() {
        showBindState();
    }

    public void unBindSuccess() {
        wechatUserData = null;
        showBindState();
    }

    private void showBindState() {
        TextView state = getView().findViewById(R.id.tv_wechat_bind_state);
        String name = nickName(wechatUserData);
        if (name == null) {
            state.setText(R.string.wechat_not_bound);
        } else {
            state.setText(getContext().getString(R.string.wechat_bound_as, name));
        }
    }

    /** The WeChat nickname in the bound user's data; null when none is bound. */
    @Nullable
    private static String nickName(@Nullable String userData) {
        if (TextUtils.isEmpty(userData)) {
            return null;
        }
        try {
            return new JSONObject(userData).optString("nickname", "");
        } catch (JSONException e) {
            L.e("WechatSendLocationGuideLayer", e);
            return null;
        }
    }
}
