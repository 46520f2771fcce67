package net.fennora.sytaren.speech.mirror;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.base.mirror.SpeechBaseLayer;

/**
 * The voice page opened by sliding the phone home's ring: one line for what is heard and said. A
 * tap elsewhere on the home ends the session (PhoneStandardRoot), unless a list is being chosen.
 */
public class CircleSlideSpeechLayer extends SpeechBaseLayer {

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int containerId() {
        return 0;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        TextView text = new TextView(viewGroup.getContext());
        text.setGravity(Gravity.CENTER);
        return text;
    }
}
