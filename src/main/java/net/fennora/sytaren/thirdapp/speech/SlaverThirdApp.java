package net.fennora.sytaren.thirdapp.speech;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fennora.sytaren.speech.model.SRData;
import net.fennora.sytaren.speech.presenter.VoiceSlaver;
import net.fennora.sytaren.speech.slaver.SimpleResult;

/**
 * "打开X": starts the installed app whose name is X.
 */
public class SlaverThirdApp extends VoiceSlaver {
    private static final Pattern OPEN = Pattern.compile("^(打开|启动|运行)(.+?)[。！!]?$");

    public SlaverThirdApp(@NonNull Context context) {
        super(context);
    }

    /**
     * The launch intent of the app named in text, null when text names none.
     */
    @Nullable
    Intent launchOf(@Nullable String text) {
        Matcher m = text == null ? null : OPEN.matcher(text);
        if (m == null || !m.matches()) {
            return null;
        }
        String name = m.group(2);
        PackageManager pm = context.getPackageManager();
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            if (name.equalsIgnoreCase(String.valueOf(pm.getApplicationLabel(app)))) {
                Intent launch = pm.getLaunchIntentForPackage(app.packageName);
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    return launch;
                }
            }
        }
        return null;
    }

    @Override
    public float getProcessCertainty(@NonNull SRData data) {
        return launchOf(data.getRawText()) != null ? 1f : 0f;
    }

    @NonNull
    @Override
    public ProcessResult process(@NonNull SRData data, boolean fromVoice) {
        Intent launch = launchOf(data.getRawText());
        if (launch == null) {
            return new SimpleResult(ProcessResultCode.None, null, true, null);
        }
        return new SimpleResult(ProcessResultCode.Succeed, "好的", true, () -> context.startActivity(launch));
    }
}
