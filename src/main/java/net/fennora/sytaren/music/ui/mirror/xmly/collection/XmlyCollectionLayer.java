package net.fennora.sytaren.music.ui.mirror.xmly.collection;

import androidx.annotation.NonNull;

import java.util.List;

import io.reactivex.rxjava3.core.Single;
import java.util.ArrayList;

import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.ui.mirror.xmly.main.XmlyBaseListLayer;

/**
 * The Ximalaya tracks the user collected (favourites).
 */
public class XmlyCollectionLayer extends XmlyBaseListLayer {
    @Override
    protected int titleRes() {
        return R.string.xmly_my_collection;
    }

    @NonNull
    @Override
    protected Single<? extends List<?>> load() {
        return MusicSource.get().getFavourite(0).map(bundle -> {
            List<AudioInfo> list = bundle.getParcelableArrayList("list");
            return list == null ? new ArrayList<AudioInfo>() : list;
        });
    }
}
