package net.fennora.sytaren.music.ui.mirror.layer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.model.QQMusicSearchModel;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;

/**
 * The QQ Music search page: a search word, typed or picked from the searches made before, opens
 * its results.
 */
public class QQMusicSearchLayer extends MusicChildLayer {
    private EditText vSearchText;
    private LinearLayout vHistory;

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
        for (String word : QQMusicSearchModel.getHistoryData(getContext())) {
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
        QQMusicSearchModel.saveHistoryData(getContext(), word);
        Bundle bundle = new Bundle();
        bundle.putString("key_words", word);
        getFragmentLayerManager().add(new QQMusicSearchResultLayer(), bundle);
    }
}
