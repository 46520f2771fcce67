package net.fennora.sytaren.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.navi.utils.AnimatorUtil;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;

public abstract class ConnectFragment extends BaseFragment {

    public boolean isShowing;

    @Nullable
    public abstract View getContent();

    @Nullable
    public abstract View getSpace();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View content = getContent();
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    display();
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        dismiss();
        return true;
    }

    @NonNull
    private PointF getAnimatorSize() {
        PointF pointF = new PointF();
        View view = getContent();
        if (view == null) {
            return pointF;
        }
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        L.d(getSelfTag(), "getAnimatorSize() width:" + width + " height:" + height);
        pointF.x = width;
        pointF.y = height;
        return pointF;
    }

    @Override
    public void onEasyConnect(boolean isConnect) {
        super.onEasyConnect(isConnect);
        if (isConnect) {
            dismiss();
        }
    }

    public void dismiss() {
        View view = getContent();
        View space = getSpace();
        if (view == null || space == null) return;
        if (!isShowing || getContext() == null) {
            return;
        }
        space.setBackgroundColor(space.getResources().getColor(R.color.transparent));
        space.setClickable(false);
        PointF animatorSize = getAnimatorSize();
        AnimatorUtil.getTranslationAnimator(0,
                0, 0, animatorSize.y, 120, view,
                () -> {
                    isShowing = false;
                    finish();
                }).start();
    }

    public void display() {
        View view = getContent();
        View space = getSpace();
        if (view == null || space == null) return;
        if (isShowing || getContext() == null) {
            return;
        }
        PointF animatorSize = getAnimatorSize();
        AnimatorUtil.getTranslationAnimator(0,
                0, animatorSize.y, 0, 200, view,
                () -> {
                    space.setBackgroundColor(ThemeManager.get().getPhoneTheme().color(R.color.C_Pop_Mask));
                    space.setClickable(true);
                    isShowing = true;
                }).start();
    }

}
