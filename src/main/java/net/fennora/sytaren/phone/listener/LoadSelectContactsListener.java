package net.fennora.sytaren.phone.listener;

import net.fennora.sytaren.phone.model.CustomContact;

import java.util.List;

public interface LoadSelectContactsListener {
    void loadSelectContactsSuccess(List<CustomContact> list);

    void loadSelectContactsFail();
}
