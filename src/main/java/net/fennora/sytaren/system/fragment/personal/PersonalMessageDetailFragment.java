package net.fennora.sytaren.system.fragment.personal;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.common.httpapi.response.MessageCenterItem;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;
import net.fennora.sytaren.system.present.impl.PersonalMessageCenterHelper;

/**
 * One news item of the message center, given as the argument "item"; opening it marks it read.
 */
public class PersonalMessageDetailFragment extends BaseSystemFragment {
    public static final String TAG = "PersonalMessageDetailFragment";
    private MessageCenterItem mItem;
    private TextView mTitle, mTime, mContent;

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
        return R.layout.fragment_personal_message_detail;
    }

    @Override
    public void getBundleExtras(android.os.Bundle bundle) {
        mItem = bundle == null ? null : bundle.getParcelable("item");
    }

    @Override
    public void assignViews(@NonNull View view) {
        mTitle = view.findViewById(R.id.tv_message_title);
        mTime = view.findViewById(R.id.tv_message_time);
        mContent = view.findViewById(R.id.tv_message_content);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.message_center);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        });
    }

    @Override
    public void registListener() {
    }

    @Override
    public void doAction() {
        if (mItem == null) {
            return;
        }
        mTitle.setText(mItem.getTitle());
        mTime.setText(String.valueOf(mItem.getCreatedAt()));
        mContent.setText(mItem.getContent());
        PersonalMessageCenterHelper.getInstance().reduceCount(mItem);
    }
}
