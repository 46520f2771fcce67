/*
 * Presenter for an offline-map screen that mostly forwards calls to IOfflineMapView and adds a
 * city-name search. initSearchListViewAdapter reads the province list from the view and filters
 * cities on a new thread. It delivers the match list on the Android main thread, where the view
 * shows the full city list, a no-result state or the search list. The running search is held in
 * mProvinceSubscription. A new search, or a page switch through either setVPCurrentItemTo method,
 * calls unProvinceSubscription first, so an older search no longer reaches the view once disposed.
 */
package net.fennora.sytaren.system.present.impl;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

import net.fennora.sytaren.system.model.imodel.impl.OfflineMapFragmentModel;
import net.fennora.sytaren.system.present.BasePresent;
import net.fennora.sytaren.system.utils.CharacterParser;
import net.fennora.sytaren.system.view.sub_inter.IOfflineMapView;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.RxJavaNonNull;

public class OfflineMapFragmentPresent implements BasePresent {
    public IOfflineMapView view;
    protected OfflineMapFragmentModel model;
    public static final String TAG = "OfflineMapFragmentPresent";
    protected Disposable OfflineMapManagerSubscription;
    protected Disposable mCacheDirSubscription;
    /**
     * Disposable of the current search, set in onSubscribe and cleared by unProvinceSubscription;
     * null before any search has started.
     */
    @Nullable protected Disposable mProvinceSubscription;
    /**
     * Start time in milliseconds of the latest search, set when initSearchListViewAdapter begins
     * and read when matching ends to log its cost.
     */
    public long start = 0;

    public OfflineMapFragmentPresent(FragmentActivity activity, IOfflineMapView view) {
        this.view = view;
        this.model = new OfflineMapFragmentModel();
    }

    @Override public void pause() {

    }

    @Override public void resume() {

    }

    @Override public void destroy() {

    }

    public OfflineMapManager getOfflineMapManager() {
        return view.getOfflineMapManager();
    }

    @NonNull
    public ArrayList<OfflineMapProvince> initCityListData() {
        return view.initCityListListMap();
    }

    public void initCityListListAdapter() {
        view.initCityListListAdapter();
    }

    public void initDownloadedListAdapter() {
        view.initDownloadedListAdapter();
    }

    public void setRbCityListChecked() {
        view.setRbCityListChecked();
        view.hideDelete();
    }

    public void setRbDownManagerChecked() {
        view.setRbDownManageChecked();
        view.showDelete();
    }

    public void showDelete() {
        view.showDelete();
    }

    public void hideDelete() {
        view.hideDelete();
    }

    public boolean isShowSearchView() {
        return view.isShowSearchView();
    }

    public void showCityListListView() {
        view.showCityListListView();
    }

    public void showSearchListView() {
        view.showSearchListView();
    }

    public void setVPCurrentItemToCityList() {
        // Cancels any pending search before changing page, so a late result does not switch the
        // visible list afterwards.
        unProvinceSubscription();
        view.setVPCurrentItemToCityList();
    }

    public void setVPCurrentItemToDownManage() {
        unProvinceSubscription();
        view.setVPCurrentItemToDownManage();
    }

    public void setAdapter() {
        view.setAdapter();
    }

    public void notifyExpandableListviewAdapter() {
        view.notifyListviewAdapter();
    }

    /**
     * 匹配搜索的地名
     *
     * @param searchString 搜索条件
     */
    public void initSearchListViewAdapter(@NonNull final String searchString) {
        start = System.currentTimeMillis();
        // Disposes the previous search before subscribing the new one; the new Disposable is then
        // stored by onSubscribe.
        unProvinceSubscription();
        Scheduler subscribeScheduler = Schedulers.newThread();
        Observable.create((ObservableOnSubscribe<RxJavaNonNull<ArrayList<OfflineMapCity>>>) nullObservableEmitter -> {
            // Empty input skips matching and emits an empty wrapper, which onNext turns into
            // showing the full city list again.
            if (!TextUtils.isEmpty(searchString)) {
                ArrayList<OfflineMapProvince> localAllCities = view.getProvinceList();
                ArrayList<OfflineMapCity> matchCityList = new ArrayList<>();
                CharacterParser parser = CharacterParser.getInstance();
                String searchString1 = searchString;
                // 输入的是英文
                if (parser.isEnglish(searchString1)) {
                    // 按城市名称的拼音开头匹配
                    for (OfflineMapProvince iProvince : localAllCities) {
                        for (OfflineMapCity searchCity : iProvince.getCityList()) {
                            // First pass matches the input as a prefix of the single-form spelling
                            // that getSellingToSingle gives for each city name.
                            String spell1 = parser.getSellingToSingle(searchCity.getCity());
                            if (spell1.startsWith(searchString1)) {
                                matchCityList.add(searchCity);
                            }
                        }
                    }
                    // 将输入转为拼音后，按城市名称的拼音开头匹配
                    String tempSs = parser.getSelling(searchString1);
                    for (OfflineMapProvince iProvince : localAllCities) {
                        for (OfflineMapCity searchCity : iProvince.getCityList()) {

                            String spell2 = parser.getSelling(searchCity.getCity());
                            // Second pass converts both the input and the city name with
                            // getSelling; the contains check skips cities the first pass already
                            // added, so each city is listed once, first-pass matches first.
                            if (spell2.startsWith(tempSs) && !matchCityList.contains(searchCity)) {
                                matchCityList.add(searchCity);
                            }
                        }
                    }
                    // 输入的是中文
                } else {
                    // 开头匹配
                    for (OfflineMapProvince iProvince : localAllCities) {
                        for (OfflineMapCity searchCity : iProvince.getCityList()) {
                            // Non-English input is matched against the raw city name, so a
                            // two-character input keeps every city whose name begins with those
                            // two characters.
                            if (searchCity.getCity().startsWith(searchString1)) {
                                matchCityList.add(searchCity);
                            }
                        }
                    }
                }

                // Emitted on the new thread; observeOn hands the list to the main thread, where
                // onNext runs.
                nullObservableEmitter.onNext(new RxJavaNonNull<>(matchCityList));
            } else {
                nullObservableEmitter.onNext(new RxJavaNonNull<>());
            }
            long end = System.currentTimeMillis() -start;
            L.e("offlinemap", "initSearchListViewAdapter cost:" + end);
            // Each search emits exactly one item, so completion follows it directly.
            nullObservableEmitter.onComplete();
        }).subscribeOn(subscribeScheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxJavaNonNull<ArrayList<OfflineMapCity>>>() {
                    @Override
                    public void onSubscribe(@io.reactivex.rxjava3.annotations.NonNull Disposable d) {
                        // onSubscribe runs during subscribe on the calling thread, so the field is
                        // set before initSearchListViewAdapter returns.
                        mProvinceSubscription = d;
                    }

                    @Override public void onNext(@NonNull RxJavaNonNull<ArrayList<OfflineMapCity>> response) {
                        ArrayList<OfflineMapCity> matchCityList = response.get();
                        // A null list comes only from the empty-input branch; an empty but
                        // non-null list means the input matched no city.
                        if(matchCityList == null) {
                            view.showCityListListView();
                        }else {
                            if (matchCityList.size() == 0) {
                                view.showNoResult();
                            } else {
                                view.showSearchListView();
                                view.initSearchListViewAdapter(matchCityList);
                            }
                        }
                    }

                    @Override public void onError(Throwable e) {

                    }
                    @Override public void onComplete() {

                    }
                });
    }

    /**
     * @param searchString 搜索条件
     * @return 搜索结果
     */
    @NonNull
    public final ArrayList<OfflineMapCity> matchCityWithName(@NonNull String searchString, @NonNull ArrayList<OfflineMapProvince> localAllCities) {
        // Converts the search string and each city name with getSellingToSingle and keeps cities
        // whose converted name starts with the converted search. One pass needs no duplicate
        // check. It returns an empty list when nothing matches and touches neither the view nor
        // the subscription.
        CharacterParser parser = CharacterParser.getInstance();
        String spell = parser.getSellingToSingle(searchString);
        ArrayList<OfflineMapCity> cityList = new ArrayList<>();
        for (OfflineMapProvince iProvince : localAllCities) {
            for (OfflineMapCity city : iProvince.getCityList()) {
                String isName = parser.getSellingToSingle(city.getCity());
                if (isName.startsWith(spell)) {
                    cityList.add(city);
                }
            }
        }
        return cityList;
    }

    public void hideRlSearch() {
        view.hideRlSearch();
    }

    public void showRlSearch() {
        view.showRlSearch();
    }

    public void deleteAllOfflineMap() {
        view.deleteAllOfflineMap();
    }

    public void unProvinceSubscription() {
        // Only a live subscription is disposed and cleared; one that is already disposed is left
        // in the field.
        if (mProvinceSubscription != null && !mProvinceSubscription.isDisposed()) {
            mProvinceSubscription.dispose();
            mProvinceSubscription = null;
        }
    }
}
