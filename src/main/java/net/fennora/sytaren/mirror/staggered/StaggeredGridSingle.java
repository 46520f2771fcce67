/*
 * Builds the full-width single-line home card, and only the "disconnect" key gets content. For
 * that key, binding creates a ConnectJavascriptInterface, calls test(), and then either hides the
 * second description or fills it with the progress string. A click opens the connect web fragment.
 * onCreate rounds the root view's corners.
 */
package net.fennora.sytaren.mirror.staggered;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.system.layer.ConnectWebviewLayer;
import net.fennora.sytaren.system.utils.ConnectJavascriptInterface;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OutlineProvider;
import net.fennora.custom.home.staggered_grid.StaggeredGridItem;
import net.fennora.custom.home.staggered_grid.viewholder.IViewFinder;

public class StaggeredGridSingle extends StaggeredGridItem {
    public static final String KEY_DISCONNECT = "disconnect";

    public StaggeredGridSingle(@NonNull String key) {
        super(key);
    }

    @Override
    public int getItemLayout() {
        return R.layout.staggered_grid_single;
    }

    @Override
    public int getItemType() {
        // View type 1 keeps this layout apart from StaggeredGridNone's type 0.
        return 1;
    }

    @Override
    public boolean isSingleLine() {
        // Always true, so this card is reported as occupying a single line.
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull IViewFinder finder, int position) {
        Theme theme = ThemeManager.get().getTheme(finder.getContext());
        // The background and the three text colours are set before the key switch, so they are
        // applied even for an unknown key.
        finder.getView(R.id.iv_root).setBackground(theme.drawable(finder.getContext(), R.drawable.home_card_img_anti_disc_bg));
        ((TextView) finder.getView(R.id.tv_title)).setTextColor(theme.color(R.color.P_Text_main));
        ((TextView) finder.getView(R.id.tv_description)).setTextColor(theme.color(R.color.P_Text_scend));
        ((TextView) finder.getView(R.id.tv_description2)).setTextColor(theme.color(R.color.P_Text_tip));
        switch (key) {
            case KEY_DISCONNECT:
                L.d("StaggeredGridSingle", "KEY_DISCONNECT");
                ConnectJavascriptInterface connectJavascriptInterface = new ConnectJavascriptInterface(finder.getContext());
                // test() is called before isConnectAllIntensify and getProgress are read, on a
                // fresh interface created on every bind.
                connectJavascriptInterface.test();
                if (connectJavascriptInterface.isConnectAllIntensify()) {
                    // INVISIBLE rather than GONE keeps the second description's space in the
                    // layout when everything is already intensified.
                    finder.setVisibility(R.id.tv_description2, View.INVISIBLE);
                } else {
                    finder.setVisibility(R.id.tv_description2, View.VISIBLE);
                    String count = connectJavascriptInterface.getProgress();
                    finder.setText(R.id.tv_description2, count);
                }
                finder.setText(R.id.tv_title, R.string.main_card_anti_disconnect);
                finder.setText(R.id.tv_description, R.string.main_card_anti_disconnect_label);
                break;
            default:
                break;
        }
        // For any key other than "disconnect", the click does nothing.
        finder.setOnClickListener(R.id.iv_root, new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                switch (key) {
                    case KEY_DISCONNECT:
                        ConnectWebviewLayer.toConnectWebFragment();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onCreate(@NonNull IViewFinder finder) {
        super.onCreate(finder);
        View ivRoot = finder.getView(R.id.iv_root);
        OutlineProvider.clipRoundRect(ivRoot, finder.getContext().getResources().getDimension(R.dimen.R_2));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
