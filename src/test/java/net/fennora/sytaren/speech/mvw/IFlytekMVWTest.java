package net.fennora.sytaren.speech.mvw;

import static org.junit.Assert.assertEquals;

import androidx.annotation.NonNull;

import com.galvato.miaokong.start.SpeechJobs;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.speech.iflytek.tmp.ITmplibissmvw;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.speech.SpeechEngineStandIn;

/** Wake-word thresholds the user sets are stored and applied to the engine's words. */
@RunWith(RobolectricTestRunner.class)
public class IFlytekMVWTest {

    static MvwThresholdWord word(String w, int level) {
        MvwThresholdWord word = new MvwThresholdWord(w);
        word.setThresholdLevel(level);
        return word;
    }

    @Test
    public void theThresholdPageStoresAWordsLevelAndTheEngineTakesIt() throws Exception {
        BaseActivity home = Robolectric.buildActivity(BaseActivity.class).setup().get();
        assertEquals("stored {你好小卡=1100}, page closed true", SpeechJobs.threshold(home));
    }

    @Test
    public void storedThresholdsReplaceTheDefaultsOfTheirWords() {
        // what the engine's wake-word library is told: word list, then a threshold per index
        List<String> told = new ArrayList<>();
        ITmplibissmvw lib = (ITmplibissmvw) Proxy.newProxyInstance(ITmplibissmvw.class.getClassLoader(),
                new Class<?>[]{ITmplibissmvw.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setMvwKeyWords")) {
                        told.add((String) args[2]);
                    } else if (method.getName().equals("setThreshold")) {
                        told.add(args[1] + "=" + args[2]);
                    }
                    return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                });
        IFlytekMVW mvw = new IFlytekMVW(new SpeechEngineStandIn() {
            @NonNull
            @Override
            public ITmplibissmvw libissmvw() {
                return lib;
            }
        }, (id, w) -> { });
        mvw.initMVW(Arrays.asList(new MvwThresholdWord("你好小卡"), new MvwThresholdWord("下一首")));
        assertEquals(Arrays.asList("你好小卡;下一首", "0=1000", "1=1000"), told);

        told.clear();
        IFlytekMVW.addModifyData(Arrays.asList(word("下一首", 1500)));
        assertEquals(Arrays.asList("你好小卡;下一首", "0=1000", "1=1500"), told);

        // a new save replaces the old one
        IFlytekMVW.addModifyData(Arrays.asList(word("你好小卡", 800)));
        Map<String, Integer> stored = new LinkedHashMap<>();
        stored.put("你好小卡", 800);
        assertEquals(stored, IFlytekMVW.getModifyData());
        mvw.release();
    }
}
