package net.fennora.sytaren.navi.speech;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItemV2;
import com.amap.api.services.poisearch.PoiResultV2;
import com.amap.api.services.poisearch.PoiSearchV2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.slaver.SimpleResult;
import net.fennora.sytaren.utils.L;

/**
 * A place said in a voice session ("导航到…", "把家设为…"): it is searched with AMap's POI search;
 * one result is taken at once, several are offered as a multi-select list ("第二个").
 */
abstract class SlaverPoiSearch extends VoiceSlaver {
    private static final String TAG = "SlaverPoiSearch";
    static final Pattern CHOICE = Pattern.compile("^(选)?第?([一二三四五六七八九十]|10|[1-9])(个|条)?[。！!]?$");
    private static final String DIGITS = "一二三四五六七八九十";
    private static final int MAX_RESULTS = 10;

    /**
     * The places offered in the open multi-select list; null when none is open.
     */
    @Nullable
    private volatile List<PoiItemV2> candidates;
    /**
     * The session was started to ask for this processor's place: the next text is the place.
     */
    private volatile boolean askedForPlace;

    SlaverPoiSearch(@NonNull Context context) {
        super(context);
    }

    /**
     * The place named in text, or null when text is not for this processor.
     */
    @Nullable
    abstract String keywordOf(@NonNull String text);

    /**
     * What to say when a session is started to ask for the place.
     */
    @NonNull
    abstract String askPlace();

    /**
     * What the chosen place is used for; returns what to say.
     */
    @NonNull
    abstract String onChosen(@NonNull PoiItemV2 item);

    /**
     * 1-based choice ("第二个", "3") in the list, -1 when text is no choice.
     */
    static int choiceOf(@Nullable String text) {
        Matcher m = text == null ? null : CHOICE.matcher(text);
        if (m == null || !m.matches()) {
            return -1;
        }
        String n = m.group(2);
        int i = DIGITS.indexOf(n);
        return i >= 0 ? i + 1 : Integer.parseInt(n);
    }

    /**
     * The places AMap finds for keyword, at most ten; empty when the search fails.
     */
    @NonNull
    protected List<PoiItemV2> search(@NonNull String keyword) {
        try {
            PoiSearchV2.Query query = new PoiSearchV2.Query(keyword, "");
            query.setPageSize(MAX_RESULTS);
            PoiResultV2 result = new PoiSearchV2(context, query).searchPOI();
            if (result != null && result.getPois() != null) {
                return new ArrayList<>(result.getPois());
            }
        } catch (Exception e) {
            L.e(TAG, "search " + keyword + " failed: " + e);
        }
        return Collections.emptyList();
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        String text = data.getRawText();
        if (TextUtils.isEmpty(text)) {
            return 0f;
        }
        if (candidates != null && choiceOf(text) > 0) {
            return 1f;
        }
        return placeOf(text) != null ? 1f : 0f;
    }

    @Nullable
    private String placeOf(@NonNull String text) {
        String keyword = keywordOf(text);
        return keyword == null && askedForPlace && choiceOf(text) < 0 ? text : keyword;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        String text = data.getRawText() == null ? "" : data.getRawText();
        List<PoiItemV2> offered = candidates;
        if (offered != null) {
            int choice = choiceOf(text);
            if (choice > 0 && choice <= offered.size()) {
                candidates = null;
                PoiItemV2 item = offered.get(choice - 1);
                return new SimpleResult(ProcessResultCode.Succeed, onChosen(item), true, null);
            }
            if (choice > 0) {
                return new SimpleResult(ProcessResultCode.TTS, "请说第一个到第" + offered.size() + "个", false, null);
            }
        }
        String keyword = placeOf(text);
        if (keyword == null) {
            return new SimpleResult(ProcessResultCode.None, null, true, null);
        }
        askedForPlace = false;
        List<PoiItemV2> found = search(keyword);
        if (found.isEmpty()) {
            return new SimpleResult(ProcessResultCode.Fail, "没有找到" + keyword, true, null);
        }
        if (found.size() == 1) {
            return new SimpleResult(ProcessResultCode.Succeed, onChosen(found.get(0)), true, null);
        }
        candidates = found;
        return new ProcessResult() {
            @NonNull
            @Override
            public ProcessResultCode getResult() {
                return ProcessResultCode.MultiSelect;
            }

            @Override
            public boolean isExit() {
                return false;
            }

            @Override
            public Object getObject() {
                return found;
            }
        };
    }

    @Nullable
    @Override
    public String switchContext() {
        askedForPlace = true;
        return askPlace();
    }

    @Override
    public boolean supportKeepContext() {
        return true;
    }

    @Override
    public void newSession() {
        candidates = null;
        askedForPlace = false;
    }

    static double latitude(@NonNull PoiItemV2 item) {
        LatLonPoint p = item.getLatLonPoint();
        return p == null ? 0 : p.getLatitude();
    }

    static double longitude(@NonNull PoiItemV2 item) {
        LatLonPoint p = item.getLatLonPoint();
        return p == null ? 0 : p.getLongitude();
    }
}
