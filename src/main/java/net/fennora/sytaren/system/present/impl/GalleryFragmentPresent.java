package net.fennora.sytaren.system.present.impl;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.system.model.PhotoUpImageBucket;
import net.fennora.sytaren.system.model.PhotoUpImageItem;
import net.fennora.sytaren.system.view.sub_inter.IGalleryView;
import net.fennora.sytaren.utils.L;

/**
 * The phone's pictures by album, for picking an avatar.
 */
public class GalleryFragmentPresent {
    public static final String TAG = "GalleryFragmentPresent";
    private final IGalleryView view;

    public GalleryFragmentPresent(IGalleryView view) {
        this.view = view;
    }

    /** Reads the albums off the main thread and hands them to the page on it. */
    public void setAlbumList() {
        CBThreadPoolExecutor.runOnSubThread(() -> {
            List<PhotoUpImageBucket> list = queryAlbums();
            CBThreadPoolExecutor.runOnMainThread(() -> view.getAlbumList(list));
        });
    }

    private static List<PhotoUpImageBucket> queryAlbums() {
        Map<String, PhotoUpImageBucket> buckets = new LinkedHashMap<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        try (Cursor cursor = MainApplication.getInstance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(2);
                PhotoUpImageBucket bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new PhotoUpImageBucket();
                    bucket.setBucketName(name);
                    buckets.put(name, bucket);
                }
                PhotoUpImageItem item = new PhotoUpImageItem();
                item.setImageId(cursor.getString(0));
                item.setImagePath(cursor.getString(1));
                bucket.getImageList().add(item);
            }
        } catch (Exception e) {
            L.e(TAG, e);
        }
        return new ArrayList<>(buckets.values());
    }

    public void showSubImageListFragment(PhotoUpImageBucket bucket) {
        view.showSubImageListFragment(bucket);
    }
}
