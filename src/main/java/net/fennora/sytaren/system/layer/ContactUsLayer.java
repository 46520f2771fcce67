/*
 * Shows a contact screen with two hint texts and a QR image, and recolors both hints from the
 * current theme. The views are assigned only in onCreate, so onThemeChanged relies on onCreate
 * having run first.
 */
package net.fennora.sytaren.system.layer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;

public class ContactUsLayer extends SettingBaseLayer{

    public TextView tv_hint1;
    public TextView tv_hint2;
    public ImageView iv_qrcode;

    @Override
    public String TAG() {
        return "ContactUsLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_contacts_us;
    }

    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // The two hints take different theme colors: c_t12 for the second and c_t13 for the first.
        tv_hint2.setTextColor(theme.color(R.color.c_t12));
        tv_hint1.setTextColor(theme.color(R.color.c_t13));
    }



    @Override
    public void onCreate(@NonNull View container) {
        super.onCreate(container);
        tv_hint1 = container.findViewById(R.id.tv_hint1);
        tv_hint2 = container.findViewById(R.id.tv_hint2);
        iv_qrcode = container.findViewById(R.id.iv_qrcode);
    }
}
