package net.fennora.sytaren.music.ui.mirror.xmly.search;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioInfo;

/**
 * The tracks a Ximalaya search found; a tap hands the index to the page.
 */
public class XmlyTrackSearchAdapter extends XmlySearchAdapter<AudioInfo> {
    public interface AlbumSearchAdapterCallback extends ItemClickCallback {
    }

    public XmlyTrackSearchAdapter(Context context) {
        super(context);
    }

    public void setTrackDatas(@Nullable List<AudioInfo> datas) {
        setDatas(datas);
    }

    @Override
    protected String titleOf(AudioInfo item) {
        return item.getTitle();
    }
}
