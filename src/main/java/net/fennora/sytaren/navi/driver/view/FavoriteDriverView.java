package net.fennora.sytaren.navi.driver.view;

import net.fennora.sytaren.navi.database.model.SearchAddress;

/**
 * The favorites page, as its item dialogs talk back to it.
 */
public interface FavoriteDriverView {

    interface OnActionListener {
        /** The favorite at position got the new name now in its new_name. */
        void onFavoriteRenameClick(SearchAddress address, int position);

        /** action 0: pinned state toggled (already applied to address), 1: rename asked, 2: delete asked. */
        void onFavoriteUpdateClick(SearchAddress address, int position, int action);
    }
}
