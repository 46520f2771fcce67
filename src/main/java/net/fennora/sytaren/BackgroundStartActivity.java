/*
 * Opens another app's launcher activity through a transparent trampoline activity. launch stores
 * the target in static fields and starts this activity without an animation. onCreate then builds
 * the launch intent, starts it, finishes, and clears the fields.
 */
package net.fennora.sytaren;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import net.fennora.sytaren.thirdapp.util.AppCommonUtils;
import net.fennora.sytaren.utils.L;

public class BackgroundStartActivity extends Activity {

    /**
     * Static hand-off from launch to onCreate; all three are reset at the end of each onCreate, so
     * each stored target is used once.
     */
    @Nullable
    public static String mPackageName;
    @Nullable
    public static String mAction;
    @Nullable
    public static Uri mUri;

    public static void launch(Activity activity, String pckName) {
        try {
            L.d("BackgroundStartActivity","launch app: "+pckName);
            mPackageName = pckName;
            // Records when a background open was requested, before the trampoline starts.
            AppCommonUtils.lastOpenPackageTimeInBackGround = System.currentTimeMillis();
            activity.startActivity(new Intent(activity,BackgroundStartActivity.class));
            activity.overridePendingTransition(0,0);
        } catch (Exception e) {
            L.e("BackgroundStartActivity",e);
        }
    }

    /**
     * Action and URI are stored before delegating, since the two-argument launch leaves them
     * untouched.
     */
    public static void launch(Activity activity, String pckName, String action, Uri uri) {
        mUri = uri;
        mAction = action;
        launch(activity, pckName);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        view.setBackgroundColor(Color.TRANSPARENT);
        setContentView(view);
        try {
            if (!TextUtils.isEmpty(mPackageName)){
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(mPackageName);
                if (launchIntent!=null) {
                    // FLAG_ACTIVITY_NEW_TASK starts the target in its own task rather than in this
                    // activity's task.
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    launchIntent.setAction(mAction);
                    launchIntent.setData(mUri);
                    startActivity(launchIntent);
                } else {
                    L.w("BackgroundStartActivity","launchIntentForPackage is null");
                }
            } else {
                L.w("BackgroundStartActivity","mPackageName is null");
            }
        } catch (Exception e) {
            L.e("BackgroundStartActivity",e);
        }
        // finish runs even when no intent was found or starting failed, so the transparent screen
        // does not stay open.
        finish();
        mPackageName = null;
        mAction = null;
        mUri = null;
    }

}
