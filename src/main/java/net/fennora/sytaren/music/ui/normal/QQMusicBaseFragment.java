package net.fennora.sytaren.music.ui.normal;

import net.fennora.sytaren.common.base.BaseFragment;

/**
 * A QQ Music page on the phone screen: while one is on top, QQ Music's disconnect needs no toast.
 */
public abstract class QQMusicBaseFragment extends BaseFragment {
}
