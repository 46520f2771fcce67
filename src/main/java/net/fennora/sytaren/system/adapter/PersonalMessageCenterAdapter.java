package net.fennora.sytaren.system.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.fennora.sytaren.bridge.ActivityBridge;
import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.httpapi.response.MessageCenterItem;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.personal.PersonalMessageDetailFragment;
import net.fennora.sytaren.utils.L;

import org.jetbrains.annotations.NotNull;

/**
 * Lists message-center items. Tapping a row opens the detail fragment for that item and hides the
 * row's unread dot straight away.
 */
public class PersonalMessageCenterAdapter extends RecyclerView.Adapter<PersonalMessageCenterAdapter.ViewHolder> {

    public List<MessageCenterItem> list;
    public BaseActivity mContext;
    public LayoutInflater inflater;

    @SuppressLint("SimpleDateFormat")
    public @NonNull SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    public static @NonNull String TAG = "PersonalMessageCenterAdapter";

    public PersonalMessageCenterAdapter(BaseActivity context, List<MessageCenterItem> list) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        final View holderView = inflater.inflate(R.layout.message_center_item_port, parent, false);
        return new ViewHolder(holderView);
    }

    @Override
    public void onBindViewHolder(@NonNull PersonalMessageCenterAdapter.ViewHolder holder, final int position) {
        holder.notifyData(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are adapter positions, so an id follows the slot, not the message, if the list is
        // reordered.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_time, tv_title, tv_content;
        public ImageView iv_pic, iv_notRead, iv_holder;
        public ItemSingleClickListener itemSingleClickListener;
        public View itemView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            initView(itemView);
        }

        private void initView(@NonNull View itemView){
            tv_time = itemView.findViewById(R.id.tv_message_center_time);
            tv_title = itemView.findViewById(R.id.tv_message_center_title);
            iv_pic = itemView.findViewById(R.id.iv_messge_center_pic);
            tv_content = itemView.findViewById(R.id.tv_message_center_content);
            iv_notRead = itemView.findViewById(R.id.iv_not_read);
            iv_holder = itemView.findViewById(R.id.iv_holder);
            // One click listener is made per holder, once. setListener swaps in the bound item on
            // every bind, so a recycled row opens its current message.
            itemSingleClickListener = new ItemSingleClickListener(iv_notRead);
        }

        public final void notifyData(int position) {
            final MessageCenterItem item = list.get(position);
            String time;
            try {
                // createdAt is parsed as epoch milliseconds held in a string. A non-numeric or
                // null value makes parseLong throw NumberFormatException, and then the raw string
                // is shown instead.
                time = format.format(new Date(Long.parseLong(item.getCreatedAt())));
            } catch (NumberFormatException e) {
                L.e(TAG, e);
                time = item.getCreatedAt();
            }
            tv_time.setText(time);
            // With no images, the unread dot is set right away. With images, it is set only once
            // Glide reports success or failure.
            if (item.getImgList() == null || item.getImgList().length == 0) {
                iv_pic.setVisibility(View.GONE);
                //如果没有已读,则显示iv_notRead
                if (item.getRead() != 1)
                    iv_notRead.setVisibility(View.VISIBLE);
                else
                    iv_notRead.setVisibility(View.GONE);

            } else {
                iv_pic.setVisibility(View.VISIBLE);
                String[] img_list = item.getImgList();
                RequestOptions options = new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                // Only the first image URL is loaded. Glide.with(activity) ties the request to
                // that activity's lifecycle.
                Glide.with(mContext).load(img_list[0]).apply(options).into(new CustomTarget<Drawable>() {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, Transition<? super Drawable> transition) {
                        iv_pic.setImageDrawable(resource);
                        if (item.getRead() != 1)
                            iv_notRead.setVisibility(View.VISIBLE);
                        else
                            iv_notRead.setVisibility(View.GONE);
                        // iv_holder is hidden once the load settles, whether it succeeded or
                        // failed.
                        iv_holder.setVisibility(View.GONE);
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        if (item.getRead() != 1)
                            iv_notRead.setVisibility(View.VISIBLE);
                        else
                            iv_notRead.setVisibility(View.GONE);
                        iv_holder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
            tv_title.setText(item.getTitle());
            tv_content.setText(item.getContent());
            setListener(item);
        }

        public final void setListener(MessageCenterItem item) {
            itemSingleClickListener.setItem(item);
            if (itemView != null)
                itemView.setOnClickListener(itemSingleClickListener);
        }
    }

    /**
     * Holds the row's unread-dot view so a tap can hide it before the detail fragment opens.
     */
    public class ItemSingleClickListener extends OnSingleClickListener {
        public MessageCenterItem item;
        public ImageView imageView;

        public ItemSingleClickListener(ImageView imageView) {
            this.imageView = imageView;
        }

        public void setItem(MessageCenterItem item) {
            this.item = item;
        }

        @Override
        public void onSingleClick(View v) {
            Bundle bundle = new Bundle();
            // The detail fragment receives the item under the key "item". MessageCenterItem must
            // be Parcelable for this call.
            bundle.putParcelable("item", item);
            if (imageView != null)
                imageView.setVisibility(View.GONE);
            ActivityBridge.getImpl().addFragment(new PersonalMessageDetailFragment(), bundle);
        }
    }

}
