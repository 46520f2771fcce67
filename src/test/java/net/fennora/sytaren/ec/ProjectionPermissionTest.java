package net.fennora.sytaren.ec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectionPermissionTest {

    @Test
    public void theUsersAnswerToTheCapturePromptComesBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> answers = new ArrayList<>();
        ProjectionPermissionRequestUtil.requestMediaProjectionPermission(activity, new ProjectionPermission.MediaProjectionRequestCallback() {
            @Override
            public void onError(String message) {
                answers.add("error");
            }

            @Override
            public void onResult(int resultCode, @Nullable Intent data) {
                answers.add("result " + resultCode + " " + (data == null ? null : data.getAction()));
            }
        });
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(prompt);
        shadowOf(activity).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent("granted"));
        assertEquals(List.of("result " + Activity.RESULT_OK + " granted"), answers);
    }
}
