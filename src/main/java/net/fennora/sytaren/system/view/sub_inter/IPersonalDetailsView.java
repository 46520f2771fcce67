package net.fennora.sytaren.system.view.sub_inter;

/**
 * The personal details page (avatar, nickname, bound phone and accounts...) as its presenter
 * drives it.
 */
public interface IPersonalDetailsView {
    void onClickTopLeftButton();

    void onClickListViewItem(int position);

    void clickAvatar();

    void clickDestroyAccount();

    void clickNickName();

    void clickPhoneNum();

    void clickQQ();

    void clickWechat();

    void clickCarModel();

    void clickSex();

    void clickAge();
}
