package net.fennora.sytaren.music.utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Rx helpers of the music data sources.
 */
public class RxUtil {
    /**
     * Runs the work on the io scheduler and hands the result to the main thread.
     */
    public static <T> SingleTransformer<T, T> ioHelper() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
