/*
 * Supplies a fixed grid of six home entries to a RecyclerView, each pairing a title string
 * resource with a cover drawable resource. onCreateViewHolder picks a landscape or portrait cell
 * layout by whether the constructor's context is an Activity. onBindViewHolder loads the cover
 * through Glide with 12 dp rounded corners, applies the current theme's title color and cover
 * shade, and reports taps on the cell or its title to the registered listener. An entry's index in
 * mItemList is the position the listener receives, and XmlyMainLayer.onClick maps those indices 0
 * to 5 to screens.
 */
package net.fennora.sytaren.music.ui.mirror.xmly.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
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

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.ScreenUtils;

public class MainLayerAdapter extends RecyclerView.Adapter<MainLayerAdapter.ViewHolder> {
    /**
     * The order of entries fixes the position reported to OnItemClickListener, so reordering the
     * adds changes which screen each cell opens.
     */
    public final List<Item> mItemList = new ArrayList<>(6);
    /**
     * Created on the first bind and reused by every later bind, so the 12 dp radius is converted
     * with the first bound view's context.
     */
    public RequestOptions options;
    /**
     * Decides the cell layout in onCreateViewHolder (an Activity gets the portrait one) and is the
     * context used for theme lookups in onBindViewHolder.
     */
    public Context mContext;

    public MainLayerAdapter(Context context) {
        this.mContext = context;
        mItemList.add(new Item(R.string.xmly_daily_listen, R.drawable.theme_ivi_music_himalaya_img_everyday));
        mItemList.add(new Item(R.string.xmly_hot_recommend, R.drawable.theme_ivi_music_himalaya_img_hot));
        mItemList.add(new Item(R.string.xmly_play_history, R.drawable.theme_ivi_music_himalaya_img_history));
        mItemList.add(new Item(R.string.xmly_my_subscribe, R.drawable.theme_ivi_music_himalaya_img_subscribe));
        mItemList.add(new Item(R.string.xmly_my_collection, R.drawable.theme_ivi_music_himalaya_img_collection));
        mItemList.add(new Item(R.string.xmly_pur, R.drawable.theme_ivi_music_himalaya_img_purchased));
    }

    /**
     * Decodes the resource, then paints a same-size rounded rectangle filled by a shader over the
     * decoded pixels, so only the area inside the corner arcs of radius R.dimen.r_2 is drawn; the
     * decoded input is recycled and only the new bitmap is returned.
     */
    public static Bitmap getRoundBitmap(Context context, int id) {
        float roundAngle = context.getResources().getDimension(R.dimen.r_2);
        Bitmap inputBmp = BitmapFactory.decodeResource(context.getResources(), id);
        Bitmap outputBmp = Bitmap.createBitmap(inputBmp.getWidth(), inputBmp.getHeight(), inputBmp.getConfig());
        Canvas canvas = new Canvas(outputBmp);
        Paint paint = new Paint();
        // The rectangle matches the bitmap exactly, so CLAMP only decides what the shader samples
        // at the very edges.
        BitmapShader bitmapShader = new BitmapShader(inputBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0, 0, inputBmp.getWidth(), inputBmp.getHeight()), roundAngle, roundAngle, paint);
        inputBmp.recycle();
        return outputBmp;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Null until setListener is called; taps are ignored while it is null.
     */
    public OnItemClickListener mListener;

    public void setListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
    public interface OnItemClickListener {
        void click(int position);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = mItemList.get(position);
        holder.mTitle.setText(item.stringRes);
        Context context = holder.mImageView.getContext();
        if (options == null) {
            // Built once and shared by every cover load.
            options = RequestOptions.bitmapTransform(new RoundedCorners(ScreenUtils.dp2px(context, 12)));
        }
        Glide.with(context).load(item.drawableRes).apply(options).into(holder.mImageView);
        // Both the whole cell and the title get a listener reporting the same position, so a tap
        // on either opens the same entry.
        holder.itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mListener!=null)
                    mListener.click(position);
            }
        });
        holder.mTitle.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mListener!=null)
                    mListener.click(position);
            }
        });
        // The theme is read again on every bind, so notifyDataSetChanged after a theme change
        // repaints title colors and the cover shade.
        Theme theme = ThemeManager.get().getTheme(mContext);
        holder.mTitle.setTextColor(theme.color(R.color.c_t12));
        holder.mShape.setImageDrawable(theme.drawable(holder.itemView.getContext(), R.drawable.theme_shape_cover_shade));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // A non-Activity context selects the landscape cell and an Activity the portrait one,
        // matching XmlyMainLayer.getLayoutId.
        if (!(mContext instanceof Activity)) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_grid_layout_mirror_land, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_grid_layout_mirror_port, parent, false);
        }
        return new ViewHolder(itemView);
    }

    /**
     * Holds the cover, title and shade views found once per inflated cell so binding does not
     * search the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView mImageView;
        public final TextView mTitle;
        public final ImageView mShape;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.iv_cover);
            mTitle = itemView.findViewById(R.id.tv_title);
            mShape = itemView.findViewById(R.id.iv_shape);
        }
    }

    /**
     * One grid entry; both fields are resource ids, with the title id first in the constructor.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Item {
        public int drawableRes;
        public int stringRes;

        public Item(int stringRes, int drawableRes) {
            this.stringRes = stringRes;
            this.drawableRes = drawableRes;
        }
    }
}
