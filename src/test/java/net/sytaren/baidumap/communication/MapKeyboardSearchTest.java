package net.sytaren.baidumap.communication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import net.fennora.sytaren.utils.BacKMirrorTools;
import net.sytaren.baidumap.bridge.EngineBaiduBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The car keyboard's enter key on the phone map's search field reaches the map module as a search. */
@RunWith(RobolectricTestRunner.class)
public class MapKeyboardSearchTest {

    @Test
    public void carEnterKeySearches() {
        List<String> heard = new ArrayList<>();
        DataInputManager.OnDataInputListener listener = new DataInputManager.OnDataInputListener() {
            @Override
            public void onCarNumCallBack(String carNumber, int engineCC) {
            }

            @Override
            public void onKeyboardSearchClick() {
                heard.add("search");
            }
        };
        DataInputManager.get().registerDataInputListener(listener);
        try {
            EngineBaiduBridge.getImpl().openAppInputKeyboard(new EditText(RuntimeEnvironment.getApplication()));
            // the car's enter key, as EcManager hands it in
            BacKMirrorTools.Companion.onInputTextAction(0, 3);
            shadowOf(Looper.getMainLooper()).idle();
            EngineBaiduBridge.getImpl().closeAppInputKeyboard();
            BacKMirrorTools.Companion.onInputTextAction(0, 3);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("search"), heard);
        } finally {
            DataInputManager.get().unregisterDataInputListener(listener);
        }
    }
}
