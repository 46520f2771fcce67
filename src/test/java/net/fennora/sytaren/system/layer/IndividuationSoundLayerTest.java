package net.fennora.sytaren.system.layer;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.fennora.sytaren.common.base.BaseActivity;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.mirror.staggered.StaggeredGridNone;
import net.fennora.sytaren.sdk_communication.EcSdkManager;
import net.fennora.sytaren.sdk_communication.PXCService;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.SettingsTestSupport;
import net.fennora.sytaren.system.adapter.SoundEffectAdapter;

import com.galvato.miaokong.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.carlink.HeadUnit;

/** Sounds: the linked car lists its sound effects (custom data 0x30); "use" on one makes the car select it. */
@RunWith(RobolectricTestRunner.class)
public class IndividuationSoundLayerTest {

    /**
     * The car keeps a group of three sounds; the home's sound card opens the page on the phone stack; "use" tapped on
     * the second sound. What the page listed, and what the car and the reloaded list then select.
     */
    public static String sounds(HeadUnit car) throws Exception {
        int group = car.addSoundGroup("connect", "mp3;wav", 1 << 20, "chime", "bell", "own");
        car.answerPersonalized();
        try {
            StaggeredGridNone.onIndividuationSoundCardClick();
            IndividuationSoundLayer page = (IndividuationSoundLayer) LayerManager.get().getPhoneImpl().getTop();
            SettingsTestSupport.await(() -> page.soundEffectsAdapter != null);
            SoundEffectAdapter adapter = page.soundEffectsAdapter;
            if (adapter == null) {
                return "the car listed nothing";
            }
            RecyclerView list = page.recyclerView;
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1280);
            String listed = "rows listed: " + adapter.getItemCount();
            if (adapter.getItemCount() < 3) {
                return listed;
            }
            // rows: the group's header, then its sounds
            SettingsTestSupport.tap(list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.tv_use));
            SettingsTestSupport.await(() -> adapter.soundEffectList.get(2).isSelected());
            return listed + "; use " + adapter.soundEffectList.get(2).getName() + ": the car selects "
                    + car.soundEffects.getJSONObject(group).getInt("selectIndex") + ", the list shows it selected: "
                    + adapter.soundEffectList.get(2).isSelected();
        } finally {
            car.stopAnsweringPersonalized();
            LayerManager.get().getPhoneImpl().pop();
        }
    }

    @Test
    public void usingASoundSelectsItInTheCar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Start.freshStart(app);
        EcSdkManager.getInstance().preInit(app, null);
        EcSdkManager.getInstance().init();
        PXCService service = PXCService.getInstance(app);
        service.startListener(true);
        SettingsTestSupport.phoneStack(Robolectric.buildActivity(BaseActivity.class).setup().get());
        HeadUnit car = new HeadUnit("127.0.0.1", 10922);
        try {
            car.connect();
            SettingsTestSupport.await(() -> service.getPXCForCar().isConnecting());
            assertEquals("rows listed: 4; use bell: the car selects 1, the list shows it selected: true", sounds(car));
        } finally {
            car.close();
            Start.stopSdk();
        }
    }
}
