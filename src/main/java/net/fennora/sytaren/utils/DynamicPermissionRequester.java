/*
 * Routes runtime permission requests and startActivityForResult calls through a headless fragment
 * attached to a FragmentActivity, and hands the results to a ResultCallback instead of the
 * activity's own overrides. The constructor finds or adds that fragment under a fixed tag, and the
 * two public methods forward to it. The fragment stores the latest callback, issues the request
 * with its single request code and passes matching results back. Only one callback is held at a
 * time, so a second request made before the first result arrives replaces the earlier callback.
 */
package net.fennora.sytaren.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * <p/>
 * 动态权限申请工具类
 */
public class DynamicPermissionRequester {

    // WorkFragment that will be called for permissions
    public WorkFragment fragment;

    public interface ResultCallback {
        default void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        }

        default void onActivityResult(int resultCode, Intent data) {
        }
    }

    public DynamicPermissionRequester(FragmentActivity activity) {
        this.fragment = findOrAddWorkFragment(activity);
    }

    public final WorkFragment findOrAddWorkFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();

        WorkFragment fragment = (WorkFragment) fm.findFragmentByTag(WorkFragment.TAG);
        if (fragment == null) {
            fragment = new WorkFragment();
            fm.beginTransaction().add(fragment, WorkFragment.TAG).commitAllowingStateLoss();
            // executePendingTransactions runs the add at once, so a requester created right after
            // finds the same fragment by tag instead of adding a second one;
            // commitAllowingStateLoss lets the add proceed even after the activity's state was
            // saved.
            fm.executePendingTransactions();
        }

        return fragment;
    }

    public void requestPermissions(String[] permissions, ResultCallback callback) {
        fragment.requestPermissions(permissions, callback);
    }

    public void startForResult(Intent intent, ResultCallback callback) {
        fragment.startForResult(intent, callback);
    }

    @SuppressLint("ValidFragment")
    public static class WorkFragment extends Fragment {
        public static final String TAG = "WorkFragment";

        /**
         * Code used in requests
         */
        private static final int CODE = 122;

        public ResultCallback callback;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Permission requests and activity starts share CODE, so the stored callback, not the
            // code, decides which pending request a result belongs to.
            if (requestCode == CODE) {
                if (callback != null) {
                    callback.onRequestPermissionsResult(permissions, grantResults);
                }
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == CODE) {
                if (callback != null) {
                    callback.onActivityResult(resultCode, data);
                }
            }
        }

        public void requestPermissions(String[] permissions, ResultCallback callback) {
            this.callback = callback;
            if (permissions != null && permissions.length != 0) {
                requestPermissions(permissions, CODE);
            } else {
                // A null or empty permission array skips the system dialog and reports an empty
                // result right away, on the calling thread.
                callback.onRequestPermissionsResult(permissions, new int[0]);
            }

        }

        public void startForResult(Intent intent, ResultCallback callback) {
            this.callback = callback;
            try {
                startActivityForResult(intent, CODE);
            } catch (Throwable throwable) {
                L.e(TAG, throwable);
                callback.onActivityResult(Activity.RESULT_CANCELED, null);
            }
        }
    }
}
