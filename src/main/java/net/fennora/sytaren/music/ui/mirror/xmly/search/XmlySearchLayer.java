package net.fennora.sytaren.music.ui.mirror.xmly.search;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.utils.GsonUtils;

/**
 * The Ximalaya search page: a search word, typed or picked from the searches made before, opens
 * its results.
 */
public class XmlySearchLayer extends MusicChildLayer {
    private static final String SP_HISTORY = "SP_XMLY_SEARCH_HISTORY";
    /** The most searches the history keeps. */
    public static final int HISTORY_SIZE = 10;
    private EditText vSearchText;
    private LinearLayout vHistory;

    @NonNull
    public static List<String> getXmlyHistoryData(Context context) {
        List<String> list = GsonUtils.parseArray(SpMusicUtil.getString(context, SP_HISTORY, ""), String.class);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Puts text first in the search history, once, keeping at most HISTORY_SIZE searches.
     */
    public static void saveXmlyHistoryData(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        List<String> list = getXmlyHistoryData(context);
        list.remove(text);
        list.add(0, text);
        while (list.size() > HISTORY_SIZE) {
            list.remove(list.size() - 1);
        }
        SpMusicUtil.put(context, SP_HISTORY, GsonUtils.toJson(list));
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_qq_music_search;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        vSearchText = view.findViewById(R.id.et_search);
        vHistory = view.findViewById(R.id.ll_history);
        view.findViewById(R.id.btn_search).setOnClickListener(v -> search(vSearchText.getText().toString().trim()));
    }

    @Override
    public void onResume() {
        super.onResume();
        vHistory.removeAllViews();
        for (String word : getXmlyHistoryData(getContext())) {
            TextView item = new TextView(getContext());
            item.setText(word);
            item.setPadding(0, 8, 0, 8);
            item.setOnClickListener(v -> search(word));
            vHistory.addView(item);
        }
    }

    public void search(String word) {
        if (TextUtils.isEmpty(word)) {
            return;
        }
        saveXmlyHistoryData(getContext(), word);
        Bundle bundle = new Bundle();
        bundle.putString("key_words", word);
        getFragmentLayerManager().add(new XmlySearchResultLayer(), bundle);
    }
}
