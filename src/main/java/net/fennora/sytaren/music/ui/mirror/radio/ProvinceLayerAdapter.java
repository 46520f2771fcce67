package net.fennora.sytaren.music.ui.mirror.radio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.music.R;

/**
 * The provinces of the province radio page; a tap hands the province's code and name on.
 */
public class ProvinceLayerAdapter extends RecyclerView.Adapter<ProvinceLayerAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void click(String code, String name);
    }

    /** Province codes with their names, in the order the page lists them. */
    static final String[][] PROVINCES = {
            {"110000", "北京"}, {"120000", "天津"}, {"130000", "河北"}, {"140000", "山西"}, {"150000", "内蒙古"},
            {"210000", "辽宁"}, {"220000", "吉林"}, {"230000", "黑龙江"}, {"310000", "上海"}, {"320000", "江苏"},
            {"330000", "浙江"}, {"340000", "安徽"}, {"350000", "福建"}, {"360000", "江西"}, {"370000", "山东"},
            {"410000", "河南"}, {"420000", "湖北"}, {"430000", "湖南"}, {"440000", "广东"}, {"450000", "广西"},
            {"460000", "海南"}, {"500000", "重庆"}, {"510000", "四川"}, {"520000", "贵州"}, {"530000", "云南"},
            {"540000", "西藏"}, {"610000", "陕西"}, {"620000", "甘肃"}, {"630000", "青海"}, {"640000", "宁夏"},
            {"650000", "新疆"}};
    private final Context context;
    @Nullable
    private OnItemClickListener listener;

    public ProvinceLayerAdapter(Context context) {
        this.context = context;
    }

    public void setListener(@Nullable OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_radio_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String[] province = PROVINCES[position];
        holder.title.setText(province[1]);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.click(province[0], province[1]);
            }
        });
    }

    @Override
    public int getItemCount() {
        return PROVINCES.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
