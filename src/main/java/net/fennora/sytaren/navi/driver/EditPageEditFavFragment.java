package net.fennora.sytaren.navi.driver;

import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;

/**
 * The favourite places that have a page of their own: home and company, as young.db stores them.
 */
public final class EditPageEditFavFragment {
    public static final int TYPE_HOME = UserDestinationsDao.TYPE_HOME;
    public static final int TYPE_COMPANY = UserDestinationsDao.TYPE_COMPANY;

    private EditPageEditFavFragment() {
    }
}
