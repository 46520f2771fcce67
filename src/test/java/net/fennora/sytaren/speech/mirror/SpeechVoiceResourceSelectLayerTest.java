package net.fennora.sytaren.speech.mirror;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.SpeechContainer;
import net.fennora.sytaren.speech.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The voice packs: the engine's voices are listed with their names, as the settings open them. */
@RunWith(RobolectricTestRunner.class)
public class SpeechVoiceResourceSelectLayerTest {

    @Test
    public void theEnginesVoicesAreListed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpeechContainer screen = new SpeechContainer(activity);
        activity.setContentView(screen);
        LayerManager.get().setPhoneImpl(screen.getLayerManager());
        try {
            LayerManager.get().getPhoneImpl().add(new SpeechVoiceResourceSelectLayer());
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = screen.findViewById(R.id.rv_speech_resource);
            assertEquals(1, list.getAdapter().getItemCount());
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            TextView name = list.getChildAt(0).findViewById(R.id.tv_resource_item_name_selected);
            assertEquals("默认", name.getText().toString());
        } finally {
            LayerManager.get().releasePhoneImpl();
        }
    }
}
