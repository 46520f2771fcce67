package net.fennora.sytaren.music.ui.mirror.xmly.daily;

import androidx.annotation.NonNull;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyBaseListLayer;

/**
 * Ximalaya's daily picks (tracks).
 */
public class XmlyDailyListenLayer extends XmlyBaseListLayer {
    @Override
    protected int titleRes() {
        return R.string.xmly_daily_listen;
    }

    @NonNull
    @Override
    protected Single<? extends List<?>> load() {
        return MusicSource.get().getDailyListen();
    }
}
