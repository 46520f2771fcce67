/*
 * Shows a list of voice packs and lets the user download, audition and apply each one, copying
 * progress callbacks from a presenter into the list rows. onCreate builds the presenter, wires the
 * adapter's button listener and then asks the network for the pack list. The presenter reports
 * back through the view methods below, and each of them moves to the main thread before touching
 * beans or the adapter. Each position in those callbacks is an index into beans. A list that loads
 * successfully is cached in shared preferences and read back when a later request fails.
 */
package net.fennora.sytaren.system.layer;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.ImDispatcher;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorLoadingUtils;
import net.fennora.sytaren.im.SafeImCallback;
import net.fennora.sytaren.im.bean.IUser;
import net.fennora.sytaren.speech.inter.IMVWPresenter;
import net.fennora.sytaren.speech.model.XfVoiceResourceEntity;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.presenter.TTSPresenter;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.VoicePacketsAdapter;
import net.fennora.sytaren.system.present.impl.XFVoicePacketsPresenter;
import net.fennora.sytaren.system.view.inter.XFVoicePacketsView;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.SpUtil;

import org.greenrobot.eventbus.EventBus;

public class VoicePacketsLayer extends SettingBaseLayer implements XFVoicePacketsView {

    @Override
    public String TAG() {
        return "VoicePacketsLayer";
    }

    /**
     * Holds the rows shown by the list and is handed to the adapter when the adapter is created.
     * It is cleared and refilled in place, never reassigned, so the instance passed to the adapter
     * constructor stays the one being updated.
     */
    public List<XfVoiceResourceEntity> beans = new ArrayList<>();

    public RecyclerView rcPackets;
    public VoicePacketsAdapter voicePacketsAdapter;
    public XFVoicePacketsPresenter xfVoicePacketsPresenter;

    @Override
    public int getLayoutId() {
        return R.layout.layer_voice_packets;
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public void onThemeChanged(@NonNull Theme theme) {
        super.onThemeChanged(theme);
        // The adapter is null until onCreate has run, so a theme change before then only reaches
        // the superclass. After that, every row is rebound so it picks up the new theme.
        if (voicePacketsAdapter != null) {
            voicePacketsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        // The presenter must exist before initData runs, because both the click listener and the
        // list request call it.
        xfVoicePacketsPresenter = new XFVoicePacketsPresenter(getContext(), this);
        rcPackets = view.findViewById(R.id.rc_packets);
        initData();
        // Paired with the unregister call in onDestroy so the callback does not outlive the layer.
        ImDispatcher.get().registeImCallback(imCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (xfVoicePacketsPresenter != null){
            xfVoicePacketsPresenter.destroy();
        }
        // The global MVW state is resumed only when getGlobalMVMStatus is above zero, using the
        // voice-package pause type.
        if (MVWPresenter.getInstance().getGlobalMVMStatus() > 0) {
            MVWPresenter.getInstance().resumeGlobalMVW(IMVWPresenter.PauseType.PAUSE_TYPE_VOICE_PACKAGE);
        }
        ImDispatcher.get().unRegisteImCallback(imCallback);
    }

    private void initData() {
        if (voicePacketsAdapter == null) {
            voicePacketsAdapter = new VoicePacketsAdapter(beans, getContext());
        }
        rcPackets.setLayoutManager(new LinearLayoutManager(getContext()));
        rcPackets.setAdapter(voicePacketsAdapter);
        voicePacketsAdapter.setListener(new VoicePacketsAdapter.OnItemButtonClickListener() {
            @Override
            public void startDownLoad(int position, XfVoiceResourceEntity entity) {
                // Status 2 is the value updateDownloadProgress also sets, so the row shows 0
                // progress at once instead of waiting for the first progress callback.
                entity.setStatus(2);
                entity.setDownloadProgress(0);
                voicePacketsAdapter.notifyDataSetChanged();
                xfVoicePacketsPresenter.downLoadResource(position,entity.getDownload_url());
            }

            @Override
            public void startAudition(int position, XfVoiceResourceEntity entity) {
                // Other rows' audition state is reset before the new clip starts, and the loading
                // dialog stays up until the first audition progress or a failure dismisses it.
                voicePacketsAdapter.resetOhterAudition(position);
                MirrorLoadingUtils.show(getContext());
                xfVoicePacketsPresenter.playAudition(position,entity.getAudition_url());
                EventBus.getDefault().post("event_start_voice_package_audition");
            }

            @Override
            public void startApply(int position, XfVoiceResourceEntity entity) {
                MirrorLoadingUtils.show(getContext());
                // The result callback is moved to the main thread before it dismisses the loading
                // dialog and touches the adapter. Only a resultCode of 0 marks this row applied
                // (status 3) after the other packets are reset.
                TTSPresenter.getPresenter(getContext()).setTTSRole(entity, resultCode -> CBThreadPoolExecutor.runOnMainThread(() -> {
                    MirrorLoadingUtils.dismiss();
                    if (resultCode ==0){
                        voicePacketsAdapter.resetOtherPackets(position);
                        entity.setStatus(3);
                        // Passing the entity as the payload allows a partial rebind of this single
                        // row. The same pattern is used in all the progress callbacks below.
                        voicePacketsAdapter.notifyItemRangeChanged(position,1,entity);
                    }else {
                        MToast.show("语音包设置失败");
                    }
                }));
            }
        });
        xfVoicePacketsPresenter.net_getVoicePacketList();
    }

    @Override
    public void getVoicePacketSuccessed(List<XfVoiceResourceEntity> list) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            // The raw server list is cached before checkResFiles processes it, so the failure path
            // can rebuild the rows from the same data.
            SpUtil.put(getContext(),"sp_voice_res_cache", GsonUtils.toJson(list));
            beans.clear();
            beans.addAll(xfVoicePacketsPresenter.checkResFiles(list));
            voicePacketsAdapter.notifyDataSetChanged();
            L.d_tolong(TAG(), "beans == " + beans.toString());
        });
    }

    @Override
    public void getVoicePacketFailed(String code) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            MToast.show(code);
            beans.clear();
            // fall back to the cached list when the request fails
            if (!TextUtils.isEmpty(SpUtil.getString(getContext(),"sp_voice_res_cache",""))){
                // When the request fails, the last cached JSON is parsed back into beans. If
                // nothing was cached, the list is left empty.
                beans.addAll(GsonUtils.parseArray(SpUtil.getString(getContext(),"sp_voice_res_cache",""),XfVoiceResourceEntity.class));
            }
            xfVoicePacketsPresenter.checkResFiles(beans);
            voicePacketsAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void updateDownloadProgress(int position, int progress) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            L.d(TAG(), "updateDownloadProgress()  position == " + position + "   progress == " + progress + "    beans.size() == " + beans.size());
            // Stale or unknown positions are ignored. For example, with 3 beans a callback for
            // position 3 or -1 changes nothing, which protects against the list having been
            // reloaded while a download was still running.
            if (voicePacketsAdapter != null && position != -1 && beans.size() > position) {
                L.d(TAG(), "设置进度" + "  progress == " + progress);
                beans.get(position).setDownloadProgress(progress);
                beans.get(position).setStatus(2);
                voicePacketsAdapter.notifyItemRangeChanged(position,1,beans.get(position));
            }
        });
    }

    @Override
    public void downloadCompleted(int position,String code) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (voicePacketsAdapter != null && position != -1 && beans.size() > position) {
                // A finished download pins progress at 100 and sets status 4.
                beans.get(position).setDownloadProgress(100);
                beans.get(position).setStatus(4);
                voicePacketsAdapter.notifyItemRangeChanged(position,1,beans.get(position));
            }
        });
    }

    @Override
    public void downloadFailed(int position, String code) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (voicePacketsAdapter != null && position != -1 && beans.size() > position){
                // On failure the row returns to status 1. The toast is shown even when the
                // position is rejected.
                beans.get(position).setDownloadProgress(100);
                beans.get(position).setStatus(1);
                voicePacketsAdapter.notifyItemRangeChanged(position, 1, beans.get(position));
            }
            MToast.show(code);
        });
    }

    @Override
    public void updateAuditionProgress(int position, int progress) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            L.d(TAG(),"updateAuditionProgress() position == " + position +"   progress == "+progress);
            // The first progress report dismisses the loading dialog that startAudition opened.
            MirrorLoadingUtils.dismiss();
            if (voicePacketsAdapter != null && position != -1 && beans.size() > position){
                beans.get(position).setAuditionProgress(progress);
                beans.get(position).setAudition_status(5);
                voicePacketsAdapter.notifyItemRangeChanged(position,1,beans.get(position));
            }
        });
    }

    @Override
    public void auditionCompletion(int position) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            if (voicePacketsAdapter != null && position != -1 && beans.size() > position){
                // Completion and failure both reset the row to progress 0 with audition status 6.
                beans.get(position).setAuditionProgress(0);
                beans.get(position).setAudition_status(6);
                voicePacketsAdapter.notifyItemRangeChanged(position,1,beans.get(position));
            }
        });
    }

    @Override
    public void auditionFaild(int position,String code) {
        CBThreadPoolExecutor.runOnMainThread(() -> {
            MirrorLoadingUtils.dismiss();
            if (voicePacketsAdapter != null && position != -1 && beans.size() > position){
                beans.get(position).setAuditionProgress(0);
                beans.get(position).setAudition_status(6);
                voicePacketsAdapter.notifyItemRangeChanged(position,1,beans.get(position));
            }
            MToast.show(code);
        });
    }

    /**
     * Stops any audition that is playing as soon as a member starts speaking, so the two sounds do
     * not overlap.
     */
    public SafeImCallback imCallback = new SafeImCallback() {
        @Override
        public void onMemberStartSpeak(IUser user) {
            xfVoicePacketsPresenter.auditionStop();
        }
    };
}
