package net.fennora.sytaren.system.fragment.personal;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.httpapi.response.MessageCenterItem;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.PersonalMessageCenterAdapter;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.inter.MessageCenterLoadListener;
import net.fennora.sytaren.system.present.impl.PersonalMessageCenterHelper;

/**
 * The message center: the user's news, newest first, with more loaded at the end of the list.
 */
public class PersonalMessageCenterFragment extends BaseSystemFragment implements MessageCenterLoadListener {
    public static final String TAG = "PersonalMessageCenterFragment";
    private final List<MessageCenterItem> mItems = new ArrayList<>();
    private RecyclerView mList;
    private PersonalMessageCenterAdapter mAdapter;

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public int getContentViewLayoutID() {
        return R.layout.fragment_personal_message_center;
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.message_center);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        });
        mList = view.findViewById(R.id.rv_message);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new PersonalMessageCenterAdapter((BaseActivity) mFragmentActivity, mItems);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void registListener() {
        PersonalMessageCenterHelper.getInstance().setMessageListener(this);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    PersonalMessageCenterHelper.getInstance().onLoadMore();
                }
            }
        });
    }

    @Override
    public void doAction() {
        PersonalMessageCenterHelper.getInstance().onLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PersonalMessageCenterHelper.getInstance().setMessageListener(null);
    }

    @Override
    public void finishLoadData(List<MessageCenterItem> list) {
        mItems.clear();
        mItems.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadComplete() {
    }
}
