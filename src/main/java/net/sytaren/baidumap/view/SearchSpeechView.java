package net.sytaren.baidumap.view;

import android.content.Context;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.bridge.BMapBridge;
import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.utils.L;
import net.sytaren.baidumap.base.BaseFloatChildView;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;
import net.sytaren.baidumap.communication.DataInputManager;
import net.sytaren.baidumap.model.StoragePoiInfo;
import net.sytaren.baidumap.utils.StoragePoiManager;

/**
 * The phone's search page over the map: a keyword box (typed on the app's keyboard, whose search
 * key searches) and the places found among the places searched before, which the user picks by
 * touch or by voice (the speech choice proxy hands the spoken choice here while it shows). A picked
 * place goes into the history and is shown on the map, or, on a page opened to set the home or
 * company, saved as that; then the page closes.
 */
public class SearchSpeechView extends BaseFloatChildView {
    private static final String TAG = "SearchSpeechView";
    /** Places on one page of a spoken list. */
    public static final int PAGE_SIZE = 5;
    /** Where a voice page shows: 2 the phone, 1 the car. */
    public static final int VOICE_PAGE_PHONE = 2;
    public static final int VOICE_PAGE_CAR = 1;

    @Nullable
    private static SearchSpeechView shown;

    protected final EditText keywordView;
    protected final ListView listView;
    private final ArrayAdapter<String> adapter;
    private final List<BMapBridge.SuggestionInfo> results = new ArrayList<>();
    private int entry = 3;
    private boolean forHomeCompanyAdd;
    private int page;
    private final DataInputManager.OnDataInputListener inputListener = new DataInputManager.OnDataInputListener() {
        @Override
        public void onCarNumCallBack(String carNumber, int engineCC) {
        }

        @Override
        public void onKeyboardSearchClick() {
            search(String.valueOf(keywordView.getText()));
        }
    };

    public SearchSpeechView(@NonNull SytarenMapView mapView) {
        this(mapView.getContext(), mapView);
    }

    protected SearchSpeechView(@NonNull Context context, @NonNull SytarenMapView mapView) {
        super(context, mapView);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        keywordView = new EditText(context);
        keywordView.setSingleLine(true);
        keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keywordView.setOnEditorActionListener((v, actionId, event) -> {
            search(String.valueOf(keywordView.getText()));
            return true;
        });
        keywordView.setOnClickListener(v -> openKeyboard());
        column.addView(keywordView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> select(position));
        column.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** The search page on top of a map now, if any. */
    @Nullable
    public static SearchSpeechView getShown() {
        return shown;
    }

    /**
     * 0 home, 1 company, 3 search, 4 favourites, 5 history (listed at once); forHomeCompanyAdd:
     * the place picked becomes the home (0) or company (1).
     */
    public void setEntry(int entry, boolean forHomeCompanyAdd) {
        this.entry = entry;
        this.forHomeCompanyAdd = forHomeCompanyAdd;
        if (entry == 5) {
            search("");
        }
    }

    /** Lists the places searched before whose name or address holds keyword (all for an empty one). */
    public void search(String keyword) {
        List<BMapBridge.SuggestionInfo> found = new ArrayList<>();
        for (StoragePoiInfo poi : StoragePoiManager.get().getHistoryPois(getContext())) {
            if (keyword.isEmpty() || contains(poi.getName(), keyword) || contains(poi.getAddress(), keyword)) {
                BMapBridge.SuggestionInfo info = new BMapBridge.SuggestionInfo();
                info.setKey(poi.getName());
                info.setAddress(poi.getAddress());
                info.setLatitude(poi.getLatitude());
                info.setLongitude(poi.getLongitude());
                info.setUid(poi.getUid());
                found.add(info);
            }
        }
        L.d(TAG, "search " + keyword + ": " + found.size());
        showResults(found);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    public int getPageVoiceType() {
        return VOICE_PAGE_PHONE;
    }

    @Override
    public void onShow() {
        shown = this;
        // a page without a keyword box (the car's list of offered places) has nothing to search
        if (keywordView.getVisibility() == VISIBLE) {
            DataInputManager.get().registerDataInputListener(inputListener);
        }
    }

    @Override
    public void onClose() {
        if (shown == this) {
            shown = null;
        }
        DataInputManager.get().unregisterDataInputListener(inputListener);
        closeKeyboard();
    }

    /** The app's keyboard for the keyword box. */
    protected void openKeyboard() {
        EngineBaiduBridge.getImpl().openAppInputKeyboard(keywordView);
    }

    protected void closeKeyboard() {
        EngineBaiduBridge.getImpl().closeAppInputKeyboard();
    }

    /** Shows the places found, from the first page. */
    public void showResults(@NonNull List<BMapBridge.SuggestionInfo> places) {
        results.clear();
        results.addAll(places);
        adapter.clear();
        for (BMapBridge.SuggestionInfo info : places) {
            adapter.add(info.getAddress() == null ? info.getKey() : info.getKey() + "  " + info.getAddress());
        }
        page = 0;
        listView.setSelection(0);
    }

    public List<BMapBridge.SuggestionInfo> getResults() {
        return results;
    }

    /**
     * Picks the place at index: the map moves to it and the page closes. False when there is no
     * such place or it has no position.
     */
    public boolean select(int index) {
        if (index < 0 || index >= results.size()) {
            L.w(TAG, "select " + index + " of " + results.size());
            return false;
        }
        BMapBridge.SuggestionInfo info = results.get(index);
        if (info.getLatitude() == 0 && info.getLongitude() == 0) {
            return false;
        }
        if (forHomeCompanyAdd && (entry == UserDestinationsDao.TYPE_HOME || entry == UserDestinationsDao.TYPE_COMPANY)) {
            UserDestinationsDao.get().saveItem(getContext(), entry, info.getKey(), info.getAddress(), info.getLatitude(), info.getLongitude());
        } else {
            StoragePoiManager.get().addHistoryPoi(getContext(), new StoragePoiInfo(info.getKey(), info.getAddress(),
                    info.getLatitude(), info.getLongitude(), info.getUid()));
        }
        mapView.showPlace(info.getLatitude(), info.getLongitude());
        close();
        return true;
    }

    /**
     * Moves the spoken list to page (when it is 0 or more) or by offset pages; -1 when there is
     * no such page.
     */
    public int turnPage(int toPage, int offset) {
        int next = toPage >= 0 ? toPage : page + offset;
        int pages = (results.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        if (next < 0 || next >= pages) {
            return -1;
        }
        page = next;
        listView.setSelection(page * PAGE_SIZE);
        return page;
    }
}
