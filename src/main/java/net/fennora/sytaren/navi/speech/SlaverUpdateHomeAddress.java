package net.fennora.sytaren.navi.speech;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amap.api.services.core.PoiItemV2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.speech.SpeechSource;

/**
 * "把家设为X": X is searched, chosen if several are found, and stored as home.
 */
public class SlaverUpdateHomeAddress extends SlaverPoiSearch {
    static final Pattern SET = Pattern.compile("^把?(家|公司)的?(地址)?(设为|设置为|设成|改为|改成|修改为|更新为|设在)(.+?)[。！!]?$");

    public SlaverUpdateHomeAddress(@NonNull Context context) {
        super(context);
    }

    /**
     * The word for the place kept ("家" or "公司").
     */
    @NonNull
    String target() {
        return "家";
    }

    int type() {
        return UserDestinationsDao.TYPE_HOME;
    }

    @NonNull
    @Override
    public SpeechSource getSource() {
        return SpeechSource.HOME_ADDRESS;
    }

    @NonNull
    @Override
    String askPlace() {
        return "请说出" + target() + "的地址";
    }

    @Nullable
    @Override
    String keywordOf(@NonNull String text) {
        Matcher m = SET.matcher(text);
        return m.matches() && m.group(1).equals(target()) ? m.group(4) : null;
    }

    @NonNull
    @Override
    String onChosen(@NonNull PoiItemV2 item) {
        UserDestinationsDao.get().saveItem(context, type(), item.getTitle(), item.getSnippet(), latitude(item), longitude(item));
        return target() + "的地址已设为" + item.getTitle();
    }
}
