/*
 * Shows a statement page in the full-screen mirror container. onCreate binds the root and two text
 * views, and onThemeChanged paints them, so theming assumes onCreate has already run.
 */
package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.theme.Theme;

public final class StatementPageLayer extends BaseLayer {

    @Override
    public String TAG() {
        return "StatementPageLayer";
    }

    /**
     * @return 返回Layer要展示的布局ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.layer_statement;
    }


    @Override
    public int containerId() {
        return R.id.mirror_full_container;
    }


    @Override
    public void onCreate(@NonNull View rootView) {
        super.onCreate(rootView);
        vRoot = rootView.findViewById(R.id.ll_root);
        vStatementTip = rootView.findViewById(R.id.statement_tip);
        vStatementElement = rootView.findViewById(R.id.statement_element);
    }

    public View vRoot;
    public TextView vStatementTip;
    public TextView vStatementElement;



    @Override
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // The background depends on whether the context is an Activity; any other context gets the
        // phone variant.
        if (getContext() instanceof Activity){
            vRoot.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_layer_default));
        }else {
            vRoot.setBackground(theme.drawable(getContext(), R.drawable.theme_bg_layer_default_phone));
        }
        // The tip and the element text use different colour resources.
        vStatementTip.setTextColor(theme.color(R.color.c_t12));
        vStatementElement.setTextColor(theme.color(R.color.c_t13));
    }

}
