/*
 * Shows the radio home grid of category entries and opens a radio list layer when an entry is
 * tapped or spoken. The grid's column count and side margins come from the available width, and
 * that width is recomputed whenever the layer resumes or split mirroring starts or stops. Tapping
 * the local entry looks up a province code from a saved province name, and may first ask for
 * location permission and a one-off location fix. Voice text is matched against exit and back
 * phrases, then against the entry labels that are collected in onResume.
 */
package net.fennora.sytaren.music.ui.mirror.radio;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import net.fennora.sytaren.bridge.NaviBridge;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.music.MusicPlayerStatusManager;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.manager.MusicPlaying;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.model.QQMusicHomeModel;
import net.fennora.sytaren.music.qq.QQMusicApi;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.ScreenUtils;
import net.fennora.sytaren.utils.SpUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioMainLayer extends MusicChildLayer {


    public RecyclerView recyclerView;
    public RadioLayerAdapter mRadioCategoryAdapter;
    public ConstraintLayout root_view;
    /**
     * matches() is used against this pattern, so the whole recognised text must be one of the two
     * phrases; extra words around them do not match.
     */
    public static final Pattern EXIT_MUSIC = Pattern.compile("(退出|关闭)音乐");


    /**
     * Kept between calls so adJuestLayer can remove the previous decoration before it adds a new
     * one; otherwise the spacing from each call would add up on the grid.
     */
    @Nullable
    public RecyclerView.ItemDecoration mItemDecoration;

    /**
     * Entry labels, resolved from the adapter's string resource ids in onResume; null until the
     * first onResume, in which case checkEnterIndex finds nothing.
     */
    public String[] showEnters;


    /**
     * A non-Activity context selects the x layout. The same check in adJuestLayer picks a computed
     * grid for that case and a fixed three-column grid otherwise.
     */
    @Override
    public int getLayoutId() {
        if(!(getContext() instanceof Activity)){
            return R.layout.layer_radio_main_x;
        }
        return R.layout.layer_radio_main_y;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);

        root_view = view.findViewById(R.id.root_view);

        recyclerView = view.findViewById(R.id.layer_xmly_main_recycle_view);
        // The adapter reports only a position, and onClick maps it to a category: 0 local, 1
        // province, 2 network, and any other value history.
        mRadioCategoryAdapter = new RadioLayerAdapter(getContext());

        mRadioCategoryAdapter.setListener(position -> RadioMainLayer.this.onClick(position));
        recyclerView.setAdapter(mRadioCategoryAdapter);
    }


    /**
     * Returns the code of the first table entry whose name occurs anywhere inside the saved
     * "province" preference. For example, a saved value that contains the first entry's name
     * yields "110000". The result "1" means no code was found: nothing is saved, no name matches,
     * or the JSON fails to parse.
     */
    public final String getLocalCode() {
        try {

            String provinceCodeJsonText = "[" +
                    "{\"id\":1,\"code\":110000,\"name\":\"北京\"}," +
                    "{\"id\":2,\"code\":120000,\"name\":\"天津\"}," +
                    "{\"id\":5,\"code\":130000,\"name\":\"河北\"}," +
                    "{\"id\":6,\"code\":140000,\"name\":\"山西\"}," +
                    "{\"id\":32,\"code\":150000,\"name\":\"内蒙古\"}," +
                    "{\"id\":8,\"code\":210000,\"name\":\"辽宁\"}," +
                    "{\"id\":9,\"code\":220000,\"name\":\"吉林\"}," +
                    "{\"id\":10,\"code\":230000,\"name\":\"黑龙江\"}," +
                    "{\"id\":3,\"code\":310000,\"name\":\"上海\"}," +
                    "{\"id\":11,\"code\":320000,\"name\":\"江苏\"}," +
                    "{\"id\":12,\"code\":330000,\"name\":\"浙江\"}," +
                    "{\"id\":13,\"code\":340000,\"name\":\"安徽\"}," +
                    "{\"id\":14,\"code\":350000,\"name\":\"福建\"}," +
                    "{\"id\":15,\"code\":360000,\"name\":\"江西\"}," +
                    "{\"id\":16,\"code\":370000,\"name\":\"山东\"}," +
                    "{\"id\":17,\"code\":410000,\"name\":\"河南\"}," +
                    "{\"id\":18,\"code\":420000,\"name\":\"湖北\"}," +
                    "{\"id\":19,\"code\":430000,\"name\":\"湖南\"}," +
                    "{\"id\":20,\"code\":440000,\"name\":\"广东\"}," +
                    "{\"id\":28,\"code\":450000,\"name\":\"广西\"}," +
                    "{\"id\":24,\"code\":460000,\"name\":\"海南\"}," +
                    "{\"id\":4,\"code\":500000,\"name\":\"重庆\"}," +
                    "{\"id\":22,\"code\":510000,\"name\":\"四川\"}," +
                    "{\"id\":23,\"code\":520000,\"name\":\"贵州\"}," +
                    "{\"id\":25,\"code\":530000,\"name\":\"云南\"}," +
                    "{\"id\":29,\"code\":540000,\"name\":\"西藏\"}," +
                    "{\"id\":27,\"code\":610000,\"name\":\"陕西\"}," +
                    "{\"id\":21,\"code\":620000,\"name\":\"甘肃\"}," +
                    "{\"id\":26,\"code\":630000,\"name\":\"青海\"}," +
                    "{\"id\":30,\"code\":640000,\"name\":\"宁夏\"}," +
                    "{\"id\":31,\"code\":650000,\"name\":\"新疆\"}" +
                    "]";
            JSONArray provinces = new JSONArray(provinceCodeJsonText);
            String province = SpUtil.getString(getContext(), "province", "");
            if (!TextUtils.isEmpty(province)) {
                // The scan runs in table order and stops at the first name found by contains(), so
                // if a saved value holds two names, the entry listed first wins.
                for (int i = 0; i < provinces.length(); i++) {
                    JSONObject object = provinces.getJSONObject(i);
                    String name = String.valueOf(object.get("name"));
                    String code = String.valueOf(object.get("code"));
                    if (province.contains(name)) {
                        L.d(TAG(), "provinceCode:" + code);
                        return code;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // onClick compares against this "1" to decide that the local entry needs a location fix
        // before it can open.
        return "1";
    }


    @Override
    public void onResume() {
        super.onResume();
        adJuestLayer();// 重置主界面
        // The labels are rebuilt on each resume, so a language or resource change is picked up
        // before they are registered for voice matching.
        if (null != mRadioCategoryAdapter && mRadioCategoryAdapter.getmStrings().length > 0) {
            int[] strs = mRadioCategoryAdapter.getmStrings();
            showEnters = new String[strs.length];
            for (int i = 0; i < showEnters.length; i++) {
                showEnters[i] = getContext().getResources().getString(strs[i]);
            }
            // Registers the labels under the same "audio_home_page" type that getBizTypes reports,
            // so that spoken labels can reach mvwSuccess.
            EngineManager.getSettings().regAudioChannel("audio_home_page", showEnters);
        }
    }

    @Override
    public void onSplitMirrorStart() {
        super.onSplitMirrorStart();
        adJuestLayer();// 重置主界面
    }

    @Override
    public void onSplitMirrorStop() {
        super.onSplitMirrorStop();
        adJuestLayer();// 重置主界面
    }


    /**
     * Sizes the grid to the width that is really available to this layer. It must run after
     * onCreate, because it uses root_view and recyclerView.
     */
    public final void adJuestLayer() {

        // Posting the work makes it run after the view hierarchy has been laid out, when getWidth
        // can report a real value.
        root_view.post(new Runnable() {
            @Override
            public void run() {

                int width = root_view.getWidth();
                int mirrorContainWidth = MusicPlayingManager.get().getMirrorContainWidth();
                // A width of zero (not measured yet) or the full mirror width does not account for
                // the mini player. In that case the width is estimated: the mirror width minus the
                // player's 35% share (capped at 300dp) minus a 16dp margin. These numbers match
                // the mini player layout in RadioMusicFragmentLayer.
                if (width == 0 || width == mirrorContainWidth) {
                    if (MusicPlayingManager.get().isShowMiniBar()) {
                        double persent = 0.35;
                        double playViewWidth = mirrorContainWidth * persent;
                        int maxwidth = ScreenUtils.dp2px(getContext(), 300);
                        int margin = ScreenUtils.dp2px(getContext(), 16);
                        // For example, with a mirror width of 1000px at 1px per dp, 35% is 350,
                        // which is at least 300, so width = 1000 - 300 - 16 = 684.
                        if (playViewWidth >= maxwidth) {
                            width = mirrorContainWidth - maxwidth - margin;
                        } else {
                            width = (int) (mirrorContainWidth - playViewWidth) - margin;
                        }
                    } else {
                        width = MusicPlayingManager.get().getMirrorContainWidth();
                    }
                }


                int size = ScreenUtils.dp2px(getContext(), 128);
                int space = ScreenUtils.dp2px(getContext(), 10);
                int size_space = size + space;
                // Each cell takes 128dp plus 10dp of spacing, after a 20dp allowance. Continuing
                // the example: (684 - 20) / 138 = 4 columns.
                int spanCount = (width - ScreenUtils.dp2px(getContext(), 20)) / size_space;
                // Splits the leftover width evenly into the start and end margins so the grid is
                // centred. In the example: (684 - 4*128 - 3*10) / 2 = 71px per side.
                int margin = (width - size * spanCount - (spanCount - 1) * space) / 2;
                L.d(TAG(), "spanCount:" + spanCount + "   margin:" + margin + "   size:" + size_space + "   width:" + width + "  mirrorWidth:" + mirrorContainWidth);
                if (!(getContext() instanceof Activity)) {
                    ConstraintLayout.LayoutParams marginLayoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
                    marginLayoutParams.setMarginStart(margin);
                    marginLayoutParams.setMarginEnd(margin);
                    recyclerView.setLayoutParams(marginLayoutParams);
                    // Removes the previous decoration first, because its column count may no
                    // longer match the new spanCount.
                    if (mItemDecoration != null) {
                        recyclerView.removeItemDecoration(mItemDecoration);
                        mItemDecoration = null;
                    }
                    mItemDecoration = new QQMusicHomeModel.SpacesItemDecoration(spanCount, space);

                    recyclerView.addItemDecoration(mItemDecoration);
                    // A new GridLayoutManager is set on every call, so the column count takes
                    // effect immediately.
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
                } else
                    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
            }
        });
    }


    /**
     * Without a network, only position 1 may proceed; every other entry shows a toast and stops.
     */
    public final void onClick(int position) {
        if (!NetUtils.isOpenNetWork(getContext()) && position != 1) {
            MToast.show(R.string.stander_network_avoid);
            return;
        }
        if (getFragmentLayerManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("LIST_POSITION", position);
            if (position == 0) {
                // The province code is read here and read again below. For position 0, the later
                // checks use the second reading.
                bundle.putString("PROVINCE_CODE", getLocalCode());
                bundle.putString("PROVINCE_NAME", getContext().getString(R.string.local_radio));
            } else if (position == 1) {
                bundle.putString("PROVINCE_NAME", getContext().getString(R.string.province_radio));
            } else if (position == 2) {
                bundle.putString("PROVINCE_NAME", getContext().getString(R.string.network_radio));
            } else {
                bundle.putString("PROVINCE_NAME", getContext().getString(R.string.history_radio));
            }
            if (position == 1) {
                getFragmentLayerManager().add(new ProvinceRadioLayer(), bundle);
            } else {
                String provinceCode = getLocalCode();
                L.e(TAG(), "localCode: " + provinceCode);
                // Only the local entry with no known province goes through location. Every other
                // case opens its layer straight away.
                if (position == 0 && TextUtils.equals("1", provinceCode)) {
                    boolean permissionGrant = PermissionCheck.checkPermissionGrant(Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean locationEnabled = NetUtils.isLocationEnabled(getContext());
                    L.e(TAG(), "permissionGrant: " + permissionGrant + ", locationEnabled: " + locationEnabled);
                    if (!permissionGrant) {
                        // Asks for the permission. If it is granted, a single location fix runs,
                        // which is expected to update the saved province. The code is then read
                        // again into the bundle before RadioLayer is opened.
                        PermissionCheck.startCheckPermission(13, success -> {
                            if (success) {
                                NaviBridge.getImpl().startLbsOnce(lbsSuccess -> {
                                    if (lbsSuccess) {
                                        bundle.putString("PROVINCE_CODE", getLocalCode());
                                        // Guards against opening a second RadioLayer on top of one
                                        // that is already showing, for example after a repeated
                                        // tap during the asynchronous fix.
                                        if (!(getFragmentLayerManager().getTop() instanceof RadioLayer)) {
                                            getFragmentLayerManager().add(new RadioLayer(), bundle);
                                        } else {
                                            L.d(TAG(), "permission is topLayer is RadioLayer");
                                        }
                                    } else
                                        L.e(TAG(), "startLbsOnce fail");
                                });
                            } else {
                                // If the permission is refused and location is also switched off,
                                // the user is told to enable location. If it is refused while
                                // location is on, nothing is shown.
                                if (!locationEnabled)
                                    MToast.show(R.string.radio_no_location_switch);
                            }
                        });
                    } else {
                        // The permission is already held, so only the system location switch can
                        // block the fix.
                        if (!locationEnabled) {
                            MToast.show(R.string.radio_no_location_switch);
                        } else {
                            // This check always passes, because the enclosing branch already
                            // requires provinceCode to be "1".
                            if (TextUtils.equals("1", provinceCode)) {
                                NaviBridge.getImpl().startLbsOnce(success -> {
                                    if (success) {
                                        bundle.putString("PROVINCE_CODE", getLocalCode());
                                        if (!(getFragmentLayerManager().getTop() instanceof RadioLayer)) {
                                            getFragmentLayerManager().add(new RadioLayer(), bundle);
                                        } else {
                                            L.d(TAG(), "topLayer is RadioLayer");
                                        }
                                    }
                                });
                            }
                        }
                    }


                } else {
                    // Reached for positions 2 and above, and for position 0 when a province code
                    // was found. Position 0 then carries that code in the bundle.
                    getFragmentLayerManager().add(new RadioLayer(), bundle);
                }
            }
        }
    }

    @Override
    public boolean mvwSuccess(String text, IProcessInterceptor interceptor) {
        L.d(TAG(), "asrControl()  text == " + text);
        if (EXIT_MUSIC.matcher(text).matches()) {
            MusicPlaying playing = MusicPlayingManager.get().getMusicPlaying();
            // Playback is paused only when something is playing at the moment. A "qplay" track is
            // paused through the QQ Music API, and any other track through the player itself.
            // Either way, the layer then goes back.
            if (null != playing && MusicPlayerStatusManager.isOriginalPlaying()) {
                if ("qplay".equals(playing.getCurrentMusicType())) {
                    QQMusicApi.getInstance(getContext()).pause("ASR");
                } else {
                    playing.playPause("ASR");
                }
            }
            LayerManager.get().pressMirrorBack();
            return true;
        }
        if (ITxzController.BACK.matcher(text).matches()) {
            LayerManager.get().pressMirrorBack();
            return true;
        }

        // An exact label match acts the same as tapping that grid position.
        int itemIndex = checkEnterIndex(text);
        if (itemIndex != -1) {
            onClick(itemIndex);
            return true;
        }
        return false;
    }

    /**
     * Returns the index of the first label that equals the text exactly, or -1 when there is no
     * match or the labels have not been loaded yet.
     */
    public final int checkEnterIndex(String text) {
        if (null != showEnters) {
            for (int i = 0; i < showEnters.length; i++) {
                String content = showEnters[i];
                if (content.equals(text)) {
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    public void onThemeChanged(Theme theme) {
        // Rebinds every item so that it is drawn again with the new theme.
        if (null != mRadioCategoryAdapter) {
            mRadioCategoryAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public String[] getBizTypes() {
        return new String[]{"audio_home_page"};
    }

    @Override
    public List<String> getMvwWords() {
        // Six wake phrases. The last two are exactly the forms that EXIT_MUSIC accepts.
        return Arrays.asList("本地台", "省市台", "网络台", "最近收听", "退出音乐","关闭音乐");
    }
    @Override
    public String getStatFriendlyName() {
    return TAG();
}
    @NonNull
    @Override
    public String TAG() {
        return "RadioMainLayer";
    }
}
