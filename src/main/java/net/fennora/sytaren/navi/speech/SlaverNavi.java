package net.fennora.sytaren.navi.speech;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.services.core.PoiItemV2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.SlaverPage;
import net.fennora.sytaren.navi.database.dao.UserHistoryDao;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.speech.SpeechSource;

/**
 * "导航到X", "我要去X": X is searched, chosen if several are found, kept first in the search
 * history and the navigation page opens on the car.
 */
public class SlaverNavi extends SlaverPoiSearch {
    private static final Pattern GO = Pattern.compile("^(导航到|导航去|导航|我要去|我想去|带我去)(.+?)[。！!]?$");

    public SlaverNavi(@NonNull Context context) {
        super(context);
    }

    @Nullable
    @Override
    String keywordOf(@NonNull String text) {
        Matcher m = GO.matcher(text);
        if (!m.matches()) {
            return null;
        }
        String place = m.group(2);
        // Home and the company are SlaverSimpleNavi's.
        return place.equals("家") || place.equals("回家") || place.equals("公司") ? null : place;
    }

    @NonNull
    @Override
    public SpeechSource getSource() {
        return SpeechSource.SIMPLE_NAVI;
    }

    @NonNull
    @Override
    String askPlace() {
        return "请说出您要去的地方";
    }

    @NonNull
    @Override
    String onChosen(@NonNull PoiItemV2 item) {
        SearchAddress address = new SearchAddress(item.getTitle(), item.getSnippet(), latitude(item), longitude(item));
        address.poiId = item.getPoiId();
        address.ad_code = item.getAdCode();
        UserHistoryDao.get().addHistory(context, address);
        SlaverPage.executeCarPage(context, SlaverPage.PAGE_NAVI);
        return "好的，去" + item.getTitle();
    }
}
