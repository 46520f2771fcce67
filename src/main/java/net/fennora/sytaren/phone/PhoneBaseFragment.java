package net.fennora.sytaren.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.theme.OnThemeChangedListener;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;

/**
 * A page of the phone-side phone screen: inflates its layout, sets it up in initView, follows theme
 * changes while its view exists, and takes the BLE remote's page and call keys.
 */
public abstract class PhoneBaseFragment extends BaseFragment implements OnThemeChangedListener {

    public abstract int getLayoutViewId();

    public abstract void initView(@NonNull View view);

    public abstract void BLEPageUp();

    public abstract void BLEPageDown();

    public abstract void BLECallPhone(int position);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutViewId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        ThemeManager.get().addThemeChangeListener(requireContext(), this);
        onThemeChanged(ThemeManager.get().getTheme(requireContext()));
    }

    @Override
    public void onDestroyView() {
        ThemeManager.get().removeThemeChangeListener(this);
        super.onDestroyView();
    }

    /** The pages restyle their own views; the base has none of its own. */
    @Override
    public void onThemeChanged(@NonNull Theme theme) {
    }
}
