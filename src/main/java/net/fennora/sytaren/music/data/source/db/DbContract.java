package net.fennora.sytaren.music.data.source.db;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Map;

import net.fennora.sytaren.music.data.model.HistoryPlayRecord;

/**
 * The local store of collection.db: collected album ids and the play history, each with an
 * upload status (0 not uploaded, 1 uploaded).
 */
public interface DbContract {
    boolean addOrUpdate(@NonNull HistoryPlayRecord record, int code);

    boolean addOrUpdate(String album_id, int code);

    void delete(String id);

    void deleteAll();

    void addOrUpdateHistorys(@NonNull List<HistoryPlayRecord> histories, int contentType);

    void batchAdd(@NonNull Map<String, Integer> map);

    @NonNull
    List<String> getNotUploadedList();

    boolean isExist(String id);

    int getPlayedSeconds(String trackId);

    @NonNull
    List<HistoryPlayRecord> getHistoryList();
}
