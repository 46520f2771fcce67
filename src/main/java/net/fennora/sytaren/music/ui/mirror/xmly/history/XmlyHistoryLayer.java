package net.fennora.sytaren.music.ui.mirror.xmly.history;

import androidx.annotation.NonNull;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyBaseListLayer;

/**
 * The Ximalaya tracks the user played.
 */
public class XmlyHistoryLayer extends XmlyBaseListLayer {
    @Override
    protected int titleRes() {
        return R.string.xmly_play_history;
    }

    @NonNull
    @Override
    protected Single<? extends List<?>> load() {
        return MusicSource.get().getHistory();
    }
}
