package net.fennora.sytaren.navi.layer.model;

import android.content.Context;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import net.fennora.sytaren.navi.database.dao.UserHistoryDao;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.layer.driver.MirrorSearchDetailDriver;

/**
 * The search result page's store: a place that is gone to joins the search history (young.db).
 */
public class MirrorSearchDetailModel extends MirrorBaseModel {
    public final MirrorSearchDetailDriver driver;

    public MirrorSearchDetailModel(MirrorSearchDetailDriver driver) {
        this.driver = driver;
    }

    /** Adds the place to the history; 1 once it is stored. */
    public Observable<Integer> addHistoryByPoi(Context context, SearchAddress address) {
        return Observable.fromCallable(() -> {
            UserHistoryDao.get().addHistory(context, address);
            return 1;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
