/*
 * Shows a RecyclerView list of purchasable goods, where each row has a multi-line text description
 * and a buy button. Tapping the button passes that row's item id, with the adapter's context, to
 * the pay call of the CustomChargeManger singleton. The constructor stores the caller's list by
 * reference and does not copy it.
 */
package net.fennora.sytaren.system.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.fennora.sytaren.common.httpapi.response.WxGoodsResult;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.pay.CustomChargeManger;

public class PersonalPayAdapter extends RecyclerView.Adapter<PersonalPayAdapter.ViewHolder> {
    public List<WxGoodsResult.ListBean> mList;
    public Context mContext;
    public LayoutInflater mInflater;

    public PersonalPayAdapter(List<WxGoodsResult.ListBean> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_personal_pay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding leaves the row untouched when the list is null or empty; getItemCount returns 0
        // in that case, so this path should not normally be reached.
        if (null == mList || mList.size() <= 0) {
            return;
        }
        WxGoodsResult.ListBean listBean = mList.get(position);
        StringBuilder builder = new StringBuilder();
        // Builds five lines joined by "\n": id, function name, description, validity period and
        // price, each after its label.
        builder.append("商品ID：").append(listBean.getId()).append("\n").append("功能名称：").append(listBean.getFunction_name())
                .append("\n").append("功能描述").append(listBean.getDescription()).append("\n").append("购买有效期：")
                .append(listBean.getValidity_date()).append("\n").append("商品价格：").append(listBean.getPrice());

        holder.tvDesc.setText(builder.toString());
        // The listener is set again on every bind, so a recycled holder buys the item it now
        // shows; at click time it reads the item at the position captured during this bind.
        holder.btnBuy.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                //调用微信支付
                toWeiXinPay(mList.get(position).getId());
            }
        });


    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list means RecyclerView never asks to bind a row, which protects
        // the mList.get calls above.
        return null == mList || mList.size() <= 0 ? 0 : mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvDesc;
        public Button btnBuy;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            btnBuy = itemView.findViewById(R.id.btn_buy);
        }
    }

    public final void toWeiXinPay(String id) {
        // Hands the context and item id to the shared charge manager, with 0 and null as its
        // remaining two arguments.
        CustomChargeManger.getInstance().pay(mContext, id, 0, null);
    }
}
