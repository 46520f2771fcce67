/*
 * Shows a swipeable list of pictures given by URL, one page each. A page first loads a
 * size-by-size center-cropped thumbnail into a small ImageView while a progress bar spins. Once
 * that load ends, whether it succeeds or fails, the page loads the picture again into a zoomable
 * PhotoView. A tap on the photo reports the page position to the optional OnActionListener.
 */
package net.fennora.sytaren.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

import net.fennora.sytaren.ec.R;

public class LargePictureAdapter extends PagerAdapter {

    public OnActionListener actionListener;
    public List<String> pictures;
    /**
     * Edge length passed to Glide's override for the thumbnail request; for example, 200 decodes
     * the image at 200 by 200 and center-crops it.
     */
    public int size;

    public LargePictureAdapter(List<String> pictureUrls, int size) {
        pictures = pictureUrls;
        this.size = size;
        new FrameLayout.LayoutParams(size, size);
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // A null list yields zero pages rather than a NullPointerException.
        return pictures != null ? pictures.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final Context context = container.getContext();
        final String pictureUrl = pictures.get(position);
        // The throwaway FrameLayout only supplies layout params for inflation; with attachToRoot
        // false, the item is attached to the pager at the end of this method.
        final View item = LayoutInflater.from(context).inflate(R.layout.view_large_picture_item, new FrameLayout(context), false);
        final ImageView small = item.findViewById(R.id.iv_small);
        final ProgressBar pb = item.findViewById(R.id.pb);
        final PhotoView photoView = item.findViewById(R.id.iv_picture);
        RequestOptions requestSmallOption = new RequestOptions().override(size, size).centerCrop();
        // The application context ties the request to the app lifecycle, not the hosting screen.
        // If this load fails, the progress bar is hidden and the full image is still requested.
        Glide.with(context.getApplicationContext()).load(pictureUrl).apply(requestSmallOption).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // On success the thumbnail replaces the spinner, and only then is the full picture
                // requested, so one page never runs both loads at the same time.
                small.setImageDrawable(resource);
                pb.setVisibility(View.GONE);
                small.setVisibility(View.VISIBLE);
                RequestOptions requestOptions = new RequestOptions().centerCrop();
                Glide.with(context.getApplicationContext()).load(pictureUrl).apply(requestOptions).into(photoView);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                pb.setVisibility(View.GONE);
                RequestOptions requestOptions = new RequestOptions().centerCrop();
                Glide.with(context.getApplicationContext()).load(pictureUrl).apply(requestOptions).into(photoView);
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // The listener is read at tap time, so one set after the page was created still
                // receives taps.
                if (actionListener != null) {
                    // position is the value captured when this page was created.
                    actionListener.onItemClick(position);
                }
            }
        });
        container.addView(item);
        return item;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setActionListener(OnActionListener listener) {
        actionListener = listener;
    }

    public interface OnActionListener {
        void onItemClick(int position);
    }
}
