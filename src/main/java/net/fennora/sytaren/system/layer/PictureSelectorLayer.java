package net.fennora.sytaren.system.layer;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.mirror.BaseLayer;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.SubImageListAdapter;
import net.fennora.sytaren.system.model.PhotoUpImageBucket;
import net.fennora.sytaren.system.model.PhotoUpImageItem;
import net.fennora.sytaren.system.present.impl.GalleryFragmentPresent;
import net.fennora.sytaren.system.view.sub_inter.IGalleryView;

/**
 * All pictures of the phone in one grid; the one tapped is cropped for the theme store.
 */
public class PictureSelectorLayer extends BaseLayer implements IGalleryView {
    protected GridView mGv;

    @Override
    public String TAG() {
        return "PictureSelectorLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_system_personal_details_imagelist;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        mGv = view.findViewById(R.id.gv);
        mGv.setNumColumns(3);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> onClickTopLeftButton());
        setTopTitle();
        new GalleryFragmentPresent(this).setAlbumList();
    }

    @Override
    public void setTopTitle() {
        ((TextView) getView().findViewById(R.id.tv_title)).setText(R.string.system_personal_details_select_photo);
    }

    @Override
    public void onClickTopLeftButton() {
        LayerManager.get().pressMirrorBack();
    }

    @Override
    public void getAlbumList(List<PhotoUpImageBucket> list) {
        List<PhotoUpImageItem> items = new ArrayList<>();
        for (PhotoUpImageBucket bucket : list) {
            items.addAll(bucket.getImageList());
        }
        SubImageListAdapter adapter = new SubImageListAdapter(items);
        mGv.setAdapter(adapter);
        mGv.setOnItemClickListener((parent, v, position, id) -> onPicked(adapter.getItem(position).getImagePath()));
    }

    @Override
    public void showSubImageListFragment(PhotoUpImageBucket bucket) {
    }

    /** Crops the picture for the theme store, which gets the result over the EventBus. */
    protected void onPicked(String path) {
        Bundle bundle = new Bundle();
        bundle.putString(PictureCropLayer.KEY_INPUT_ORIGINAL, path);
        finish();
        LayerManager.get().add(new PictureCropLayer(), bundle);
    }
}
