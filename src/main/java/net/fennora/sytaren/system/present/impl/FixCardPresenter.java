package net.fennora.sytaren.system.present.impl;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.home.IHomeType;
import net.fennora.sytaren.system.model.FixEntity;
import net.fennora.sytaren.utils.PageSetting;

/**
 * Card order of the home screen: fills the layer's entries in the configured order and keeps the
 * parallel list of home types that the sort adapter reorders with them.
 */
public class FixCardPresenter {
    public final Context context;
    public final List<IHomeType> typeList = new ArrayList<>();

    public FixCardPresenter(@NonNull Context context, @NonNull List<FixEntity> entityList) {
        this.context = context;
        entityList.clear();
        for (IHomeType type : PageSetting.getHomeArray()) {
            entityList.add(new FixEntity(String.valueOf(type), type));
            typeList.add(type);
        }
    }

    public List<IHomeType> getTypeList() {
        return typeList;
    }

    public void onDestroy() {
    }
}
