package net.fennora.sytaren.phone.listener;

import net.fennora.sytaren.phone.model.CustomContact;

import java.util.List;

public interface LoadCustomContactsListener {
    void loadContactsSuccess(List<CustomContact> list);

    void loadContactsFail();
}
