/*
 * Shows browse cards (icon bitmap, label, URL) in a RecyclerView and opens a card's URL when its
 * item is clicked. Binding paints the label, and an oval behind the icon, with colors from the
 * current theme. A click stores the URL in WebviewContainManager and pushes a WebViewLayer
 * carrying the URL unless one is already on top. It then notifies the manager's listeners, records
 * the action and sends a command to the car service. The cards list is the one state all methods
 * share, and the click handler reads it at click time.
 */
package net.fennora.sytaren.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fennora.sytaren.MobclickAgent;
import net.fennora.sytaren.WebviewContainManager;
import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.field.NewMotion;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.inter.OnWebViewLifeCycleListener;
import net.fennora.sytaren.layer.WebViewLayer;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;

public class BrowseCardAdapter extends RecyclerView.Adapter<BrowseCardAdapter.BrowseCardHolder> {
    @NonNull
    public List<BrowseCard> cards;

    public BrowseCardAdapter(@NonNull List<BrowseCard> cards) {
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull BrowseCardHolder holder, int position) {
        BrowseCard browseCard = cards.get(position);
        holder.icon.setImageBitmap(browseCard.resIcon);
        holder.text.setText(browseCard.resText);
        // Colors are looked up on every bind from the item's own context, so a recycled item picks
        // up the theme in force when it is rebound.
        holder.text.setTextColor(ThemeManager.get().getTheme(holder.text.getContext()).color(R.color.c_t12));
        // A new drawable per bind keeps items from sharing one drawable instance, whose color
        // state would otherwise be shared between them.
        GradientDrawable iconBg = new GradientDrawable();
        iconBg.setColor(ThemeManager.get().getTheme(holder.text.getContext()).color(R.color.c_b6));
        iconBg.setShape(GradientDrawable.OVAL);
        holder.iconBg.setBackground(iconBg);
    }

    @NonNull
    @Override
    public BrowseCardHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BrowseCardHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_card, parent, false));
    }

    /**
     * Not static, so the click handler reads the adapter's current cards list, including one
     * swapped in by setDatas.
     */
    public class BrowseCardHolder extends RecyclerView.ViewHolder {
        public ViewGroup iconBg;
        public ImageView icon;
        public TextView text;

        public BrowseCardHolder(@NonNull View itemView) {
            super(itemView);
            iconBg = itemView.findViewById(R.id.cl_icon_bg);
            icon = itemView.findViewById(R.id.iv_icon);
            text = itemView.findViewById(R.id.tv_text);
            itemView.setOnClickListener(v -> {
                // The position is taken at click time; NO_POSITION means the item is being removed
                // or is not yet laid out, and the click is dropped.
                int position = getBindingAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final BrowseCard browseCard = cards.get(position);
                Bundle bundle = new Bundle();
                // The manager gets the URL in both branches below, while the bundle reaches only a
                // newly added layer.
                WebviewContainManager.getInstance().setUrl(browseCard.url);
                bundle.putString("url", browseCard.url);
                if (!(LayerManager.get().getTop() instanceof WebViewLayer)) {
                    LayerManager.get().add(new WebViewLayer(), bundle);
                } else {
                    L.d("BrowseCardAdapter", "TOP LAYER IS WEBVIEWLAYER");
                }
                // The lifecycle listeners are told only when a card-click listener is registered;
                // both calls are skipped otherwise.
                if (WebviewContainManager.getInstance().getOnCardClickListener() != null) {
                    for (OnWebViewLifeCycleListener onWebViewLifeCycleListener : WebviewContainManager.getInstance().getOnWebViewLifeCycleListener()) {
                        onWebViewLifeCycleListener.onCardClick();
                    }
                    WebviewContainManager.getInstance().getOnCardClickListener().onClickBrowseCard(false);
                }
                MobclickAgent.onAction(NewMotion.BROWSE_OPEN_APP, browseCard.url);
                PXCService.getInstance(MainApplication.getInstance()).getPXCForCar().sendAcquireBtA2dpCommand("start browse web", MusicPlayerStatusManager.isOriginalPlaying());
            });
        }
    }

    /**
     * Replaces the list reference that every method reads; it does not notify the RecyclerView
     * itself.
     */
    public void setDatas(List<BrowseCard> datas) {
        cards = datas;
    }

    /**
     * Plain data for one card: the bitmap and text are shown by onBindViewHolder, and the url is
     * used only by the click handler.
     */
    public static class BrowseCard {
        @SuppressLint("SupportAnnotationUsage")
        public Bitmap resIcon;
        @SuppressLint("SupportAnnotationUsage")
        public String resText;
        public String url;
    }
}
