package net.fennora.sytaren.common.base;

import net.fennora.sytaren.theme.Theme;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * A page of an activity's fragment stack (a BaseActivity's, or the debug page's). mActivity is its
 * activity while attached.
 */
public class BaseFragment extends Fragment {

    protected FragmentActivity mActivity;
    protected Context mContext;

    public String getSelfTag() {
        return getClass().getSimpleName();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
    }

    /** @return true when the page used the back press itself; otherwise it is closed */
    public boolean onBackPressed() {
        return false;
    }

    public boolean isShowing() {
        return isAdded() && !isHidden();
    }

    /** Closes this page. */
    public void finish() {
        if (isAdded()) {
            getParentFragmentManager().popBackStack(getSelfTag(), androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /** The phone's theme changed; pages that follow it override this. */
    public void onThemeChanged(@NonNull Theme theme) {
    }

    /** The projection to the car started (true) or ended; pages that lock while it runs override this. */
    public void onEasyConnect(boolean connected) {
    }

    /** The page came into (or left) the user's sight; isInit: the first time after its view was made. */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isInit) {
    }

    /** Another page was added over this one: it is out of the user's sight. */
    public void _onPause() {
        onVisibilityChangedToUser(false, false);
    }

    /** Back from the page's own title bar: the page may use it, else it is closed. */
    public void processBack() {
        if (!onBackPressed()) {
            finish();
        }
    }

    /** The link to the car was made (true) or lost; pages that show it override this. */
    public void onPXCConnectStateChange(boolean connected) {
    }
}
