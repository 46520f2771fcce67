package net.fennora.sytaren.common.base.mirror;

import android.view.View;

/**
 * An action button of a layer's title was pressed.
 */
public interface OnTitleActionClickListener {

    void onActionClick(View view);
}
