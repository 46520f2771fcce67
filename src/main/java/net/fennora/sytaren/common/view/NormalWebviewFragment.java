package net.fennora.sytaren.common.view;

import net.fennora.sytaren.fragment.ConnectWebFragment;

/**
 * The app's web page fragment: ConnectWebFragment, which already calls itself
 * "NormalWebviewFragment", under the name its subclasses use.
 */
public class NormalWebviewFragment extends ConnectWebFragment {
}
