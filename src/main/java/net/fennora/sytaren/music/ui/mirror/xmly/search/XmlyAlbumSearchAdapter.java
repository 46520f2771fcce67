package net.fennora.sytaren.music.ui.mirror.xmly.search;

import android.content.Context;

import androidx.annotation.Nullable;

import java.util.List;

import net.fennora.sytaren.music.data.model.AudioAlbum;

/**
 * The albums a Ximalaya search found; a tap hands the index to the page.
 */
public class XmlyAlbumSearchAdapter extends XmlySearchAdapter<AudioAlbum> {
    public interface AlbumSearchAdapterCallback extends ItemClickCallback {
    }

    public XmlyAlbumSearchAdapter(Context context) {
        super(context);
    }

    public void setAlbumDatas(@Nullable List<AudioAlbum> datas) {
        setDatas(datas);
    }

    @Override
    protected String titleOf(AudioAlbum item) {
        return item.getName();
    }
}
