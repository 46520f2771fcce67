package net.fennora.sytaren.speech;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.speech.inter.IVoiceView;
import net.fennora.sytaren.speech.presenter.VoicePresenter;

/**
 * A voice session on the phone for one purpose (arguments: speechSource "home_address",
 * "company_address" or "navi_simple", speechFrom): it shows what is heard and answered, and
 * closes when the session is done.
 */
public class SpeechFragment extends BaseFragment implements IVoiceView {
    @Nullable
    private TextView textView;

    @NonNull
    private static SpeechSource source(@Nullable String name) {
        if ("home_address".equals(name)) return SpeechSource.HOME_ADDRESS;
        if ("company_address".equals(name)) return SpeechSource.COMPANY_ADDRESS;
        if ("navi_simple".equals(name)) return SpeechSource.SIMPLE_NAVI;
        return SpeechSource.GLOBAL;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(20);
        return textView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String name = args == null ? null : args.getString("speechSource");
        int speechFrom = args == null ? 0 : args.getInt("speechFrom");
        VoicePresenter.getPresenter().init(requireContext(), this, source(name), speechFrom);
    }

    @Override
    public void onDestroyView() {
        VoicePresenter presenter = VoicePresenter.getPresenter();
        if (presenter.isAlive()) {
            presenter.destroy(true);
        }
        textView = null;
        super.onDestroyView();
    }

    private void show(@Nullable String text) {
        if (textView != null && text != null) {
            textView.setText(text);
        }
    }

    /**
     * Shown on the phone.
     */
    @Override
    public int getPageVoiceType() {
        return 2;
    }

    @Override
    public void onInit() {
        show("…");
    }

    @Override
    public void monitoring(int volume) {
    }

    @Override
    public void monitorSelect(boolean select) {
    }

    @Override
    public void recognizing() {
        show("…");
    }

    @Override
    public void recognizedSuccess(String text) {
        show(text);
    }

    @Override
    public void recognized(String text, int code) {
        show(text);
    }

    @Override
    public void onlyReadAction(String tts) {
        show(tts);
    }

    @Override
    public void supportAction(String rawText, String tts, Object customItem, List entries, int refreshPage, int selectedIndex) {
        show(tts);
    }

    @Override
    public void unsupportAction(String rawText, String tts, int code, String tip) {
        show(tip);
    }

    @Override
    public int refreshMultiDialog(int page, int offset) {
        return -1;
    }

    @Override
    public void resetMultiDialog() {
    }

    @Override
    public void speechSelect(int index) {
    }

    @Override
    public void hiddenSpeechImage() {
    }

    @Override
    public void dismissMyDialog() {
    }

    @Override
    public void actionComplete(boolean complete) {
        if (complete) {
            finish();
        }
    }
}
