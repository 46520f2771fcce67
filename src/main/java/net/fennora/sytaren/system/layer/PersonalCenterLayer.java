package net.fennora.sytaren.system.layer;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.utils.SpUtil;

/**
 * The personal center page on the car screen: the signed-in user's name (or the sign-in hint);
 * the OTA hint waits while one is on top.
 */
public class PersonalCenterLayer extends BaseLayer {

    @Override
    public String TAG() {
        return "PersonalCenterLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_personal_center;
    }

    @Override
    public void onCreate(@NonNull View container) {
        super.onCreate(container);
        TextView name = container.findViewById(R.id.tv_user_name);
        String nickName = SpUtil.getString(getContext(), "nick_name", "");
        if (TextUtils.isEmpty(nickName)) {
            name.setText(R.string.system_user_login_text_login);
        } else {
            name.setText(nickName);
        }
    }
}
