package net.fennora.sytaren.system.footmark.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.footmark.view.UserFootMarkRanking;
import net.fennora.sytaren.system.fragment.BaseSystemFragment;

/**
 * The user's milestones: distance driven with navigation and cities passed.
 */
public class UserRankingFragment extends BaseSystemFragment {
    public static final String TAG = "UserRankingFragment";
    private UserFootMarkRanking mRanking;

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
        return R.layout.fragment_user_ranking;
    }

    @Override
    public void assignViews(@NonNull View view) {
        ((TextView) view.findViewById(R.id.tv_title)).setText(mStringBean.milestone_ranking);
        view.findViewById(R.id.rl_left).setOnClickListener(v -> {
            if (mFragmentActivity != null) {
                mFragmentActivity.onBackPressed();
            }
        });
        mRanking = view.findViewById(R.id.ranking);
    }

    @Override
    public void registListener() {
    }

    @Override
    public void doAction() {
        mRanking.showData();
    }
}
