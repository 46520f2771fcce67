package net.fennora.sytaren.music.ui.mirror.xmly.recommendations;

import androidx.annotation.NonNull;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyBaseListLayer;

/**
 * Ximalaya's recommended albums.
 */
public class XmlyRecommendLayer extends XmlyBaseListLayer {
    @Override
    protected int titleRes() {
        return R.string.xmly_hot_recommend;
    }

    @NonNull
    @Override
    protected Single<? extends List<?>> load() {
        return MusicSource.get().getRecommendations(0);
    }
}
