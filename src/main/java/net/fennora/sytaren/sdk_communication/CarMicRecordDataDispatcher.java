package net.fennora.sytaren.sdk_communication;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class CarMicRecordDataDispatcher {
    public interface ICarMicRecordCallback {
        void onStart();
        void onRecord();
        void onStop();
        void onError();
    }

    public final Collection<ICarMicRecordCallback> mListenerContainer = Collections.synchronizedList(new ArrayList<>());

    public static CarMicRecordDataDispatcher sInstance;

    public static CarMicRecordDataDispatcher get() {
        if (sInstance == null) {
            synchronized (CarMicRecordDataDispatcher.class) {
                if (sInstance == null) {
                    sInstance = new CarMicRecordDataDispatcher();
                }
            }
        }
        return sInstance;
    }

    public void addListener(@NonNull ICarMicRecordCallback listener) {
        if (!mListenerContainer.contains(listener)) {
            mListenerContainer.add(listener);
        }
    }

    public void removeListener(@NonNull ICarMicRecordCallback listener) {
        mListenerContainer.remove(listener);
    }

    public void dispatchCarMicRecordData(byte[] bytes) {
    }

    public void startCarMicRecord(boolean needTestOnce) {

    }

    public void stopCarMicRecord() {

    }

    public void onStartCarMicRecord() {

    }

    public void onStopCarMicRecord() {

    }

    public void onStartCarMicRecordError(int resultCode) {

    }
}
