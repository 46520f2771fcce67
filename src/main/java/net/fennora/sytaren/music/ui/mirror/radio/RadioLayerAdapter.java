/*
 * Feeds a fixed menu grid of four radio categories, in which position i pairs title mStrings[i]
 * with image drawables[i]. A click on a card or on its title reports i to the listener. The item
 * count comes from mStrings, so both arrays must keep the same length and order. The stored
 * context picks the portrait row layout when it is an Activity and the landscape one otherwise,
 * and each bind reapplies the current theme's text color and cover shade.
 */
package net.fennora.sytaren.music.ui.mirror.radio;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.ui.normal.radio.adapter.RadioMainFragemntAdapter;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.ScreenUtils;

public class RadioLayerAdapter extends RecyclerView.Adapter<RadioLayerAdapter.ViewHolder> {

    /**
     * Title resources for positions 0 to 3; getItemCount reads the length of this array.
     */
    @NonNull
    public int[] mStrings = {R.string.local_radio, R.string.province_radio, R.string.network_radio, R.string.history_radio};
    /**
     * Cover images, matched index by index with mStrings.
     */
    @NonNull
    public int[]               drawables = {R.drawable.theme_ivi_music_netradio_img_local, R.drawable.theme_ivi_music_netradio_img_province, R.drawable.theme_ivi_music_netradio_img_internet, R.drawable.theme_ivi_music_netradio_img_listen};
    /**
     * May be null, in which case clicks are ignored.
     */
    public RadioMainFragemntAdapter.OnItemClickListener mListener;
    /**
     * Rounded-corner transform, built on the first bind and reused after that.
     */
    public RequestOptions options;
    public Context mContext;

    public RadioLayerAdapter(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public int getItemCount() {
        return mStrings.length;
    }

    /**
     * Returns the array itself, not a copy.
     */
    @NonNull
    public int[] getmStrings() {
        return mStrings;
    }

    public void setListener(RadioMainFragemntAdapter.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        Context context = viewHolder.itemView.getContext();
        // Created once with 12dp corners, sized using the context of the first bound item.
        if (options == null) {
            options = RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dp2px(context, 12)));
        }
        Glide.with(context).load(drawables[position]).apply(options).into(viewHolder.mImageView);
        viewHolder.mTitle.setText(mStrings[position]);
        // The listener captures the position at bind time; the card and its title both report it.
        viewHolder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != mListener) {
                    mListener.click(position);
                }
            }
        });
        viewHolder.mTitle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (null != mListener) {
                    mListener.click(position);
                }
            }
        });
        // Color and shade are read from the current theme on every bind, so calling
        // notifyDataSetChanged after a theme switch repaints the rows.
        viewHolder.mTitle.setTextColor(ThemeManager.get().getTheme(mContext).color(R.color.c_t12));
        viewHolder.mShape.setImageDrawable(ThemeManager.get().getTheme(mContext).drawable(viewHolder.itemView.getContext(), R.drawable.theme_shape_cover_shade));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Same Activity test as RadioLayer.getLayoutId: the portrait row for an Activity, the
        // landscape row otherwise.
        if (null != this.mContext && (mContext instanceof Activity)) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_grid_layout_mirror_port, viewGroup, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_grid_layout_mirror_land, viewGroup, false);
            return new ViewHolder(view);
        }
    }


    /**
     * Holds the cover, title and shade overlay views of one row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView mImageView;
        public TextView mTitle;
        public ImageView mShape;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_cover);
            mTitle = itemView.findViewById(R.id.tv_title);
            mShape = itemView.findViewById(R.id.iv_shape);

        }
    }
}
