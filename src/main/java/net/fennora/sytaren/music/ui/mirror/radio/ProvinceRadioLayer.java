/*
 * Shows a grid of province radio entries in a mirror layer and lets speech results open one of
 * them. A fixed list of 31 provinces is parsed in three places in the same order, each entry
 * having an id, a code and a name. That shared order lets a position in the speech word array also
 * serve as a position in the list that openRadioLayer reads. On resume the layer fits its grid to
 * the available width and, under the Txz engine, registers the bare names; otherwise getMvwWords
 * supplies names with "台" appended and stores those as the words to match. A matched word becomes
 * an index, then the entry's code and name, which click passes to a new RadioLayer in a Bundle.
 */
package net.fennora.sytaren.music.ui.mirror.radio;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.trinea.android.common.util.StringUtils;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.model.QQMusicHomeModel;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.txz.TxzProcessInterceptor;
import net.fennora.sytaren.speech.txz.TxzShowingObject;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.ScreenUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 省级电台
 */
public class ProvinceRadioLayer extends MusicChildLayer implements ProvinceLayerAdapter.OnItemClickListener {

    /**
     * Root whose measured width drives the grid sizing in adjuestLayer; its post queue defers that
     * sizing until after layout.
     */
    public ConstraintLayout root_view;

    public RecyclerView recyclerView;
    /**
     * Created in onCreate with this layer as its click listener; onThemeChanged rebinds all of its
     * items.
     */
    public ProvinceLayerAdapter provinceLayerAdapter;
    /**
     * Spacing decoration currently attached to recyclerView; adjuestLayer removes it before adding
     * a new one so repeated resizes do not stack spacing.
     */
    @Nullable
    public RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Despite its declared type, adjuestLayer assigns a GridLayoutManager here, and openRadioLayer
     * does nothing while it is still null, so speech picks are ignored until the first posted
     * adjuestLayer has run.
     */
    public LinearLayoutManager linearLayoutManager;
    public GridLayoutManager gridLayoutManager;
    /**
     * Words that getIndex matches against, in the same order as the province list; filled by
     * regDomianAndName under Txz or by listToArrayProvince otherwise, and null until one of them
     * runs.
     */
    public String[] regTxzWordsArray;

    @Override
    public void onCreate(@NonNull View mContentView) {
        super.onCreate(mContentView);
        // Both views must be looked up here before adjuestLayer runs, since it reads root_view and
        // recyclerView without null checks.
        root_view = mContentView.findViewById(R.id.root_view);
        recyclerView = mContentView.findViewById(R.id.layer_xmly_main_recycle_view);
        provinceLayerAdapter = new ProvinceLayerAdapter(getContext());
        provinceLayerAdapter.setListener(this);
        recyclerView.setAdapter(provinceLayerAdapter);
    }

    @Override
    public int getLayoutId() {
        // Both layouts must contain root_view and layer_xmly_main_recycle_view, because onCreate
        // looks them up by these ids whichever orientation is chosen.
        if(OrientationManager.get().isLand(getContext())){
            return R.layout.layer_radio_province_x;
        }else{
            return R.layout.layer_radio_province_y;
        }
    }

    @Override
    public String getStatFriendlyName() {
        return TAG();
    }

    @NonNull
    @Override
    public String TAG() {
        return "ProvinceRadioLayer";
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the grid on each resume because the width rule reads the current mini-bar
        // state and container width at call time.
        adjuestLayer();
        if (EngineManager.isTxz()) {
            regDomianAndName();
        }
    }

    private void regDomianAndName() {
        L.d(TAG(), "regDomianAndName()");
        // Under the Txz engine this stores the bare names, so getIndex matches "北京" as the
        // engine hands it back.
        regTxzWordsArray = listToArray();
        // Registered under the same "audio_channel" type that getBizTypes reports.
        EngineManager.getSettings().regAudioChannel("audio_channel", regTxzWordsArray);
    }

    @Override
    public void onSplitMirrorStart() {
        super.onSplitMirrorStart();
        // Starting or stopping split mirror reruns the same sizing pass as onResume.
        adjuestLayer();
    }

    @Override
    public void onSplitMirrorStop() {
        super.onSplitMirrorStop();
        adjuestLayer();
    }

    @Override
    public String[] getBizTypes() {
        return new String[]{"audio_channel"};
    }
    @Override
    public void onThemeChanged(Theme theme) {
        // The null check covers a theme change arriving before onCreate has created the adapter.
        if(provinceLayerAdapter!=null){
            provinceLayerAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public List<String> getMvwWords() {
        // Besides returning the words, this call fills regTxzWordsArray when the engine is not
        // Txz, so non-Txz matching in getIndex depends on it having been called.
        return listToArrayProvince();
    }
    /**
     * Parses the province list and returns one word per entry in list order, or null if parsing
     * fails; names longer than eight characters are cut to their first five, others pass through
     * unchanged, so "北京" stays "北京".
     */
    @Nullable
    public final String[] listToArray() {
        try {
            JSONArray jsonArray=new JSONArray("[{\"id\":1,\"code\":110000,\"name\":\"北京\"},{\"id\":2,\"code\":120000,\"name\":\"天津\"},{\"id\":5,\"code\":130000,\"name\":\"河北\"},{\"id\":6,\"code\":140000,\"name\":\"山西\"},{\"id\":32,\"code\":150000,\"name\":\"内蒙古\"},{\"id\":8,\"code\":210000,\"name\":\"辽宁\"},{\"id\":9,\"code\":220000,\"name\":\"吉林\"},{\"id\":10,\"code\":230000,\"name\":\"黑龙江\"},{\"id\":3,\"code\":310000,\"name\":\"上海\"},{\"id\":11,\"code\":320000,\"name\":\"江苏\"},{\"id\":12,\"code\":330000,\"name\":\"浙江\"},{\"id\":13,\"code\":340000,\"name\":\"安徽\"},{\"id\":14,\"code\":350000,\"name\":\"福建\"},{\"id\":15,\"code\":360000,\"name\":\"江西\"},{\"id\":16,\"code\":370000,\"name\":\"山东\"},{\"id\":17,\"code\":410000,\"name\":\"河南\"},{\"id\":18,\"code\":420000,\"name\":\"湖北\"},{\"id\":19,\"code\":430000,\"name\":\"湖南\"},{\"id\":20,\"code\":440000,\"name\":\"广东\"},{\"id\":28,\"code\":450000,\"name\":\"广西\"},{\"id\":24,\"code\":460000,\"name\":\"海南\"},{\"id\":4,\"code\":500000,\"name\":\"重庆\"},{\"id\":22,\"code\":510000,\"name\":\"四川\"},{\"id\":23,\"code\":520000,\"name\":\"贵州\"},{\"id\":25,\"code\":530000,\"name\":\"云南\"},{\"id\":29,\"code\":540000,\"name\":\"西藏\"},{\"id\":27,\"code\":610000,\"name\":\"陕西\"},{\"id\":21,\"code\":620000,\"name\":\"甘肃\"},{\"id\":26,\"code\":630000,\"name\":\"青海\"},{\"id\":30,\"code\":640000,\"name\":\"宁夏\"},{\"id\":31,\"code\":650000,\"name\":\"新疆\"}]");
            // Sized to the entry count so position i here is entry i in openRadioLayer.
            String[] mStr=new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    String ddd=StringUtils.screenSign(String.valueOf(jsonArray.getJSONObject(i).get("name")));
                     if(ddd.length()>8){
                         mStr[i]=ddd.substring(0,5);
                    }else{
                         mStr[i]=ddd;
                    }
                }
            return mStr;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Same parse and trimming as listToArray, but short names get "台" appended, so "上海" becomes
     * "上海台"; on a parse failure it returns null and leaves regTxzWordsArray as it was.
     */
    public final List<String> listToArrayProvince() {
        try {
            JSONArray jsonArray=new JSONArray("[{\"id\":1,\"code\":110000,\"name\":\"北京\"},{\"id\":2,\"code\":120000,\"name\":\"天津\"},{\"id\":5,\"code\":130000,\"name\":\"河北\"},{\"id\":6,\"code\":140000,\"name\":\"山西\"},{\"id\":32,\"code\":150000,\"name\":\"内蒙古\"},{\"id\":8,\"code\":210000,\"name\":\"辽宁\"},{\"id\":9,\"code\":220000,\"name\":\"吉林\"},{\"id\":10,\"code\":230000,\"name\":\"黑龙江\"},{\"id\":3,\"code\":310000,\"name\":\"上海\"},{\"id\":11,\"code\":320000,\"name\":\"江苏\"},{\"id\":12,\"code\":330000,\"name\":\"浙江\"},{\"id\":13,\"code\":340000,\"name\":\"安徽\"},{\"id\":14,\"code\":350000,\"name\":\"福建\"},{\"id\":15,\"code\":360000,\"name\":\"江西\"},{\"id\":16,\"code\":370000,\"name\":\"山东\"},{\"id\":17,\"code\":410000,\"name\":\"河南\"},{\"id\":18,\"code\":420000,\"name\":\"湖北\"},{\"id\":19,\"code\":430000,\"name\":\"湖南\"},{\"id\":20,\"code\":440000,\"name\":\"广东\"},{\"id\":28,\"code\":450000,\"name\":\"广西\"},{\"id\":24,\"code\":460000,\"name\":\"海南\"},{\"id\":4,\"code\":500000,\"name\":\"重庆\"},{\"id\":22,\"code\":510000,\"name\":\"四川\"},{\"id\":23,\"code\":520000,\"name\":\"贵州\"},{\"id\":25,\"code\":530000,\"name\":\"云南\"},{\"id\":29,\"code\":540000,\"name\":\"西藏\"},{\"id\":27,\"code\":610000,\"name\":\"陕西\"},{\"id\":21,\"code\":620000,\"name\":\"甘肃\"},{\"id\":26,\"code\":630000,\"name\":\"青海\"},{\"id\":30,\"code\":640000,\"name\":\"宁夏\"},{\"id\":31,\"code\":650000,\"name\":\"新疆\"}]");
            List<String> mData=new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String ddd=StringUtils.screenSign(String.valueOf(jsonArray.getJSONObject(i).get("name")));
                    if(ddd.length()>8){
                        mData.add(ddd.substring(0,5));
                    }else{
                        mData.add(ddd+"台");
                    }
                }

            // Under the Txz engine getIndex keeps the bare names set by regDomianAndName ("北京");
            // otherwise it matches these suffixed wake words ("北京台").
            if (!EngineManager.isTxz()) {
                regTxzWordsArray = mData.toArray(new String[mData.size()]);
            }
            return mData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Handles a recognised speech result in priority order: a back command pops the mirror, a Txz
     * result carrying a "name" field is looked up by that field, and any other result is looked up
     * by its raw text.
     */
    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor object) {
        L.e(TAG(), "text == " + text);
        // 说返回
        if (ITxzController.BACK.matcher(text).matches()) {
            LayerManager.get().pressMirrorBack();
            return true;
        }
        // A Txz object with a "name" returns true even if the name matches nothing, because
        // openRadioLayer ignores -1; any exception while reading the object is logged and handling
        // falls to the parent.
        if (object instanceof TxzProcessInterceptor) {
            TxzShowingObject txzShowingObject = ((TxzProcessInterceptor) object).getObject();
            try {
                if (txzShowingObject.getObject() != null) {
                    JsonObject json = txzShowingObject.getObject();
                    if (json.has("name")) {
                        int position = getIndex(json.get("name").getAsString());
                        openRadioLayer(position);
                        return true;
                    }
                }
            } catch (Exception e) {
                L.e(TAG(), "exception = " + e);
            }
            // Reached when the Txz object is null, lacks "name", or reading it threw.
            return super.mvwSuccess(text, object);
        }
        // Returns false for unmatched text so the caller sees the word as unhandled.
        int index = getIndex(text);
        if (index != -1) {
            openRadioLayer(index);
            return true;
        }
        return false;
    }
    /**
     * Exact, null-tolerant match via TextUtils.equals, returning the first matching position;
     * while regTxzWordsArray is unset every lookup gives -1.
     */
    private int getIndex(String text) {
        if (regTxzWordsArray == null) {
            return -1;
        }
        for (int i = 0; i < regTxzWordsArray.length; i++) {
            if (TextUtils.equals(text, regTxzWordsArray[i])) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Turns a list position into a RadioLayer push; negative positions are ignored, and so is any
     * call in portrait or before adjuestLayer has set linearLayoutManager.
     */
    public final void openRadioLayer(int index) {
        if (index < 0) {
            return;
        }
        if (OrientationManager.get().isLand(getContext())) {
            if(linearLayoutManager != null){
                try {
                    JSONArray jsonArray=new JSONArray("[{\"id\":1,\"code\":110000,\"name\":\"北京\"},{\"id\":2,\"code\":120000,\"name\":\"天津\"},{\"id\":5,\"code\":130000,\"name\":\"河北\"},{\"id\":6,\"code\":140000,\"name\":\"山西\"},{\"id\":32,\"code\":150000,\"name\":\"内蒙古\"},{\"id\":8,\"code\":210000,\"name\":\"辽宁\"},{\"id\":9,\"code\":220000,\"name\":\"吉林\"},{\"id\":10,\"code\":230000,\"name\":\"黑龙江\"},{\"id\":3,\"code\":310000,\"name\":\"上海\"},{\"id\":11,\"code\":320000,\"name\":\"江苏\"},{\"id\":12,\"code\":330000,\"name\":\"浙江\"},{\"id\":13,\"code\":340000,\"name\":\"安徽\"},{\"id\":14,\"code\":350000,\"name\":\"福建\"},{\"id\":15,\"code\":360000,\"name\":\"江西\"},{\"id\":16,\"code\":370000,\"name\":\"山东\"},{\"id\":17,\"code\":410000,\"name\":\"河南\"},{\"id\":18,\"code\":420000,\"name\":\"湖北\"},{\"id\":19,\"code\":430000,\"name\":\"湖南\"},{\"id\":20,\"code\":440000,\"name\":\"广东\"},{\"id\":28,\"code\":450000,\"name\":\"广西\"},{\"id\":24,\"code\":460000,\"name\":\"海南\"},{\"id\":4,\"code\":500000,\"name\":\"重庆\"},{\"id\":22,\"code\":510000,\"name\":\"四川\"},{\"id\":23,\"code\":520000,\"name\":\"贵州\"},{\"id\":25,\"code\":530000,\"name\":\"云南\"},{\"id\":29,\"code\":540000,\"name\":\"西藏\"},{\"id\":27,\"code\":610000,\"name\":\"陕西\"},{\"id\":21,\"code\":620000,\"name\":\"甘肃\"},{\"id\":26,\"code\":630000,\"name\":\"青海\"},{\"id\":30,\"code\":640000,\"name\":\"宁夏\"},{\"id\":31,\"code\":650000,\"name\":\"新疆\"}]");
                    // A position past the last entry makes getJSONObject throw JSONException,
                    // which is caught and printed, so nothing opens.
                    JSONObject jsonObject=jsonArray.getJSONObject(index);
                    String p_type=String.valueOf(jsonObject.get("name"));
                    String name=String.valueOf(jsonObject.get("code"));
                    // The local named name holds the entry's code and p_type holds its name, so
                    // click receives the code first and the name second, e.g. index 0 gives
                    // click("110000", "北京").
                    click(name,p_type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void click(String p_type, String p_name) {
        // Without a fragment layer manager the call does nothing.
        if (getFragmentLayerManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("LIST_POSITION", 1);
            bundle.putString("PROVINCE_CODE", p_type);
            // The title is the province name followed by the unit_radio string, so index 0 gives
            // "北京" plus that text; LIST_POSITION is always 1.
            bundle.putString("PROVINCE_NAME", String.format("%s%s", p_name,getContext().getString(R.string.unit_radio)));
            getFragmentLayerManager().add(new RadioLayer(), bundle);
        }
    }

    /**
     * Fits fixed 128dp cells with 10dp gaps into the available width and splits the leftover into
     * equal start and end margins; it runs posted to root_view so getWidth reflects a finished
     * layout.
     */
    public final void adjuestLayer() {
        root_view.post(()->{
            int space;
            int spanCount;
            int width = root_view.getWidth();
            int containerWidth = MusicPlayingManager.get().getMirrorContainWidth();
            // When root_view reports 0 or exactly the container width, the width is derived from
            // the container instead of the measured value being used.
            if (width == 0 || width == containerWidth) {
                if (MusicPlayingManager.get().isShowMiniBar()) {
                    // 迷你栏占容器宽度的 35%，至多 300dp (RadioMusicFragmentLayer's max width)
                    double miniBarWidth = containerWidth * 0.35;
                    // At 1 px per dp, a 1000 px container gives a 350 px share, capped at 300,
                    // so the width is 1000 - 300 - 16 = 684. An 800 px container gives a 280
                    // px bar and a width of 800 - 280 - 16 = 504.
                    width = (miniBarWidth >= ScreenUtils.dp2px(getContext(), 300)
                            ? containerWidth - ScreenUtils.dp2px(getContext(), 300)
                            : (int) (containerWidth - miniBarWidth))
                            - ScreenUtils.dp2px(getContext(), 16);
                } else {
                    width = MusicPlayingManager.get().getMirrorContainWidth();
                }
            }
            int size = ScreenUtils.dp2px(getContext(), 128);
            int padding = ScreenUtils.dp2px(getContext(), 10);
            // At 1 px per dp and width 684, each cell takes 128 + 10 = 138, so spanCount = (684 -
            // 20) / 138 = 4 by integer division.
            spanCount = (width - ScreenUtils.dp2px(getContext(), 20)) / (size + padding);
            // 左右边距 = (可用宽度 - 所有条目宽度 - 条目间距) / 2
            space = (width - spanCount * size - (spanCount - 1) * padding) / 2;
            L.d(TAG(), "spanCount:" + spanCount + "   margin:" + space + "   size:" + (size + padding)+"   width:"+width);
            // Only a non-Activity context gets the computed columns, margins and spacing; an
            // Activity context gets a fixed 3-column grid with no margin or decoration change.
            if (!(getContext() instanceof Activity)) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
                layoutParams.setMarginStart(space);
                layoutParams.setMarginEnd(space);
                recyclerView.setLayoutParams(layoutParams);
                // Removing the old decoration first keeps exactly one spacing decoration attached
                // across repeated calls.
                if (mItemDecoration != null) {
                    recyclerView.removeItemDecoration(mItemDecoration);
                    mItemDecoration = null;
                }
                mItemDecoration = new QQMusicHomeModel.SpacesItemDecoration(spanCount, padding);
                recyclerView.addItemDecoration(mItemDecoration);
                // A new GridLayoutManager replaces the old one on each pass and is kept in
                // linearLayoutManager, which openRadioLayer checks before opening anything.
                recyclerView.setLayoutManager(linearLayoutManager = new GridLayoutManager(getContext(), spanCount));
            } else {
                recyclerView.setLayoutManager(linearLayoutManager = new GridLayoutManager(getContext(), 3));
            }
        });
    }

}
