package net.fennora.sytaren.speech.slaver;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.regex.Pattern;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.navi.utils.WeatherPresenter;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.weather.entity.Lives;

/**
 * Says the live weather where the phone is, once the weather service has answered.
 */
public class SlaverWeather extends VoiceSlaver {
    private static final Pattern WEATHER = Pattern.compile("天气|下雨|下雪|气温|温度|多少度");

    public SlaverWeather(@NonNull Context context) {
        super(context);
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        return WEATHER.matcher(data.getRawText()).find() ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        return new SimpleResult(ProcessResultCode.Succeed, "正在查询天气", true, () -> {
            WeatherPresenter weather = WeatherPresenter.getPresenter();
            weather.getWeatherInfo(true, weather.getCityCode(), info -> {
                Lives live = info == null ? null : info.getLives();
                String tts = live == null ? "暂时查不到天气"
                        : info.getCity() + live.getWeather() + "，气温" + live.getTemperature() + "度，"
                        + live.getWindDirection() + "风" + live.getWindPower() + "级";
                TTSPresenter.getPresenter(MainApplication.getInstance()).directionSpeak(tts);
            });
        });
    }
}
