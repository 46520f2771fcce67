package net.fennora.sytaren.system.view.sub_inter;

import java.util.List;

import net.fennora.sytaren.system.model.PhotoUpImageBucket;

public interface IGalleryView {
    void setTopTitle();

    void onClickTopLeftButton();

    void getAlbumList(List<PhotoUpImageBucket> list);

    void showSubImageListFragment(PhotoUpImageBucket bucket);
}
