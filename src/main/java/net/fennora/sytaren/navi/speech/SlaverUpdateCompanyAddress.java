package net.fennora.sytaren.navi.speech;

import android.content.Context;

import androidx.annotation.NonNull;

import net.fennora.sytaren.navi.database.dao.UserDestinationsDao;
import net.fennora.sytaren.speech.SpeechSource;

/**
 * "把公司设为X": X is searched, chosen if several are found, and stored as the company.
 */
public class SlaverUpdateCompanyAddress extends SlaverUpdateHomeAddress {

    public SlaverUpdateCompanyAddress(@NonNull Context context) {
        super(context);
    }

    @NonNull
    @Override
    String target() {
        return "公司";
    }

    @NonNull
    @Override
    public SpeechSource getSource() {
        return SpeechSource.COMPANY_ADDRESS;
    }

    @Override
    int type() {
        return UserDestinationsDao.TYPE_COMPANY;
    }
}
