package net.fennora.sytaren.phone.speech;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.fennora.sytaren.common.base.MainApplication;
import net.fennora.sytaren.phone.R;
import net.fennora.sytaren.phone.helper.CustomContactsHelper;
import net.fennora.sytaren.phone.model.CustomContact;
import net.fennora.sytaren.phone.utils.PhoneUtils;
import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice processor for calls ("telephone" focus): a spoken number is dialled; a spoken name is
 * looked up in the contacts and called when one contact has it, or offered for a choice when several do.
 */
public class SlaverPhone extends VoiceSlaver {
    public static final String FOCUS = "telephone";
    private static SlaverPhone sInstance;

    public static synchronized SlaverPhone getsInstance() {
        if (sInstance == null) {
            sInstance = new SlaverPhone(MainApplication.getInstance());
        }
        return sInstance;
    }

    public SlaverPhone(@NonNull Context context) {
        super(context);
    }

    /** Loads the contacts ahead of the first call by name. */
    public void initPhoneContact() {
        CustomContactsHelper.getInstance().getCustomContactList();
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        return FOCUS.equalsIgnoreCase(data.getFocus()) ? 1.0f : 0f;
    }

    /** The contacts whose name contains the spoken name. */
    @NonNull
    public List<CustomContact> findContacts(@NonNull String name) {
        List<CustomContact> found = new ArrayList<>();
        for (CustomContact contact : CustomContactsHelper.getInstance().getCustomContactList()) {
            if (contact.getName() != null && contact.getName().contains(name)) {
                found.add(contact);
            }
        }
        return found;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        String name = data.getResult() != null && data.getResult().getResultObject() != null
                ? data.getResult().getResultObject().getName() : null;
        if (TextUtils.isEmpty(name)) {
            return new PhoneResult(ProcessResultCode.Fail, context.getString(R.string.phone_no_contact), null, null);
        }
        String digits = PhoneUtils.filterUnNumber(name);
        if (digits.length() == name.replace(" ", "").length()) {
            return new PhoneResult(ProcessResultCode.Succeed, context.getString(R.string.call_phone_number) + digits, null, digits);
        }
        List<CustomContact> found = findContacts(name);
        if (found.isEmpty()) {
            return new PhoneResult(ProcessResultCode.Fail, context.getString(R.string.phone_no_contact), null, null);
        }
        if (found.size() > 1) {
            return new PhoneResult(ProcessResultCode.MultiSelect, null, found, null);
        }
        CustomContact contact = found.get(0);
        return new PhoneResult(ProcessResultCode.Succeed,
                context.getString(R.string.call_phone_name).replace("##", String.valueOf(contact.getName())), contact.getName(), contact.getNumber());
    }

    /** A call to make once the answer is spoken, or the contacts to choose from. */
    public class PhoneResult extends ProcessResult {
        public final ProcessResultCode code;
        @Nullable
        public final String tts;
        @Nullable
        public final Object object;
        @Nullable
        public final String number;

        public PhoneResult(ProcessResultCode code, @Nullable String tts, @Nullable Object object, @Nullable String number) {
            this.code = code;
            this.tts = tts;
            this.object = object;
            this.number = number;
        }

        @NonNull
        @Override
        public ProcessResultCode getResult() {
            return code;
        }

        @Nullable
        @Override
        public String getTTS() {
            return tts;
        }

        @Override
        public boolean isExit() {
            return code != ProcessResultCode.MultiSelect;
        }

        @Nullable
        @Override
        public Object getObject() {
            return object;
        }

        @Override
        public void doAction() {
            if (number != null) {
                PhoneUtils.clickCallPhone(context, object instanceof String ? (String) object : "", number, 1);
            }
            super.doAction();
        }
    }
}
