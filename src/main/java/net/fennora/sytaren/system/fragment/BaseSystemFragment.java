package net.fennora.sytaren.system.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.system.source_bean.StringBean;

/**
 * A phone page of the personal center. Its view is built in steps: arguments, presenter, views,
 * listeners, then the first action.
 */
public abstract class BaseSystemFragment extends BaseFragment {
    @Nullable
    protected FragmentActivity mFragmentActivity;
    protected StringBean mStringBean;

    public abstract int getContentViewLayoutID();

    public void getBundleExtras(@Nullable Bundle bundle) {
    }

    public void initPresenter() {
    }

    public abstract void assignViews(@NonNull View view);

    public abstract void registListener();

    public abstract void doAction();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mFragmentActivity = getActivity();
        mStringBean = StringBean.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentViewLayoutID(), container, false);
        getBundleExtras(getArguments());
        initPresenter();
        assignViews(view);
        registListener();
        doAction();
        return view;
    }
}
