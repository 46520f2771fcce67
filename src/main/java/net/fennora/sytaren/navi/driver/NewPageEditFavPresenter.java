package net.fennora.sytaren.navi.driver;

/**
 * The arguments of the page that edits a favourite place: which one (KEY_TYPE, home or company of
 * EditPageEditFavFragment) and whether it is being added (KEY_IS_FOR_ADD_LOCATION).
 */
public final class NewPageEditFavPresenter {
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_IS_FOR_ADD_LOCATION = "KEY_IS_FOR_ADD_LOCATION";

    private NewPageEditFavPresenter() {
    }
}
