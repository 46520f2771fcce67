package net.fennora.sytaren.ec;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.fennora.sytaren.utils.L;

/**
 * Asks the user to let the screen be captured (MediaProjection), through a page-less fragment
 * that the activity hosts until the system answers.
 */
public class ProjectionPermission {

    private static final String TAG = "ProjectionPermission";
    public static final String FRAGMENT_TAG = "ProjectionPermission";
    static final int REQUEST_CODE = 10200;

    public interface MediaProjectionRequestCallback {
        /** The request could not be made. */
        void onError(String message);

        /** The user answered: RESULT_OK with the grant in data, or a refusal. */
        void onResult(int resultCode, @Nullable Intent data);
    }

    @NonNull
    private final FragmentActivity activity;

    public ProjectionPermission(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    public void requestMediaProjectionPermission(@NonNull MediaProjectionRequestCallback callback) {
        if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
            callback.onError("activity cannot host the request");
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
    }

    /** Starts the system's capture prompt once added, hands back its answer, then removes itself. */
    public static class RequestFragment extends Fragment {

        @Nullable
        MediaProjectionRequestCallback callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (callback == null) {
                remove();
                return;
            }
            MediaProjectionManager manager = (MediaProjectionManager) requireContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            try {
                startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE);
            } catch (ActivityNotFoundException | NullPointerException e) {
                L.e(TAG, e);
                MediaProjectionRequestCallback cb = callback;
                callback = null;
                remove();
                cb.onError("no screen capture prompt: " + e.getMessage());
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            MediaProjectionRequestCallback cb = callback;
            callback = null;
            remove();
            cb.onResult(resultCode, data);
        }

        private void remove() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
