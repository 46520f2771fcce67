package net.fennora.sytaren.layer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.ec.R;
import net.fennora.sytaren.view.ThirdAppNewManagerView;

/**
 * The car's management page of the phone apps shown on the car (ThirdAppNewManagerView): apps are
 * added or removed there, and the page lets go of its listeners when it closes.
 */
public class PhoneMirrorAppManagerLayer extends Layer {

    @Nullable
    private ThirdAppNewManagerView managerView;

    @Override
    public String TAG() {
        return "PhoneMirrorAppManagerLayer";
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public int containerId() {
        return R.id.mirror_container;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup viewGroup) {
        managerView = new ThirdAppNewManagerView(getContext());
        return managerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (managerView != null) {
            managerView.onDestroy();
            managerView = null;
        }
    }
}
