package net.fennora.sytaren.music.ui.mirror.xmly.subscribe;

import androidx.annotation.NonNull;

import java.util.List;

import io.reactivex.rxjava3.core.Single;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyBaseListLayer;

/**
 * The Ximalaya albums the user subscribed to.
 */
public class XmlySubscribeLayer extends XmlyBaseListLayer {
    @Override
    protected int titleRes() {
        return R.string.xmly_my_subscribe;
    }

    @NonNull
    @Override
    protected Single<? extends List<?>> load() {
        return MusicSource.get().getSubscribe(0L);
    }
}
