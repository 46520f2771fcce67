package net.fennora.sytaren.mirror;

import android.os.Bundle;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.ec.R;

/**
 * Car layer that asks the driver to carry on on the phone (page 6: a permission to grant there). Its
 * arguments: show_page, from_which, later_add_page (the page to open once done).
 */
public class MirrorOperateOnPhone extends Layer {

    public static final String KEY_SHOW_PAGE = "show_page";

    @Override
    public int getLayoutId() {
        return R.layout.layer_operate_on_phone;
    }

    @Override
    public int containerId() {
        return R.id.mirror_full_container;
    }

    /** The page asked for, -1 when none was given. */
    public int getPage() {
        Bundle arguments = getArguments();
        return arguments != null ? arguments.getInt(KEY_SHOW_PAGE, -1) : -1;
    }
}
