package net.fennora.sytaren.common.base.mirror;

/**
 * The back button of a layer's title was pressed.
 */
public interface OnTitleBackClickListener {

    void onBackClick();
}
