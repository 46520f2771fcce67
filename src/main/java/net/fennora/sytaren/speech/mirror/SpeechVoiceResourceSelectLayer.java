package net.fennora.sytaren.speech.mirror;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.common.base.mirror.Layer;
import net.fennora.sytaren.speech.R;
import net.fennora.sytaren.speech.adapter.SpeechResourceAdapter;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.SpeechResourceView;
import net.fennora.sytaren.speech.model.TxzVoiceResourceEntity;
import net.fennora.sytaren.speech.model.VoiceResourceEntity;
import net.fennora.sytaren.speech.txz.tmp.ITmpModelListError;
import net.fennora.sytaren.speech.txz.tmp.ITmpTTSModel;

/**
 * The engine's voices: each can be auditioned, downloaded and chosen; the one in use is marked.
 */
public class SpeechVoiceResourceSelectLayer extends Layer implements SpeechResourceView {
    private final List<VoiceResourceEntity> entities = new ArrayList<>();
    @Nullable
    private VoiceResourceEntity inUse;
    @Nullable
    private SpeechResourceAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.layer_speech_voice_resource;
    }

    @Override
    public int containerId() {
        return R.id.mirror_container;
    }

    @Override
    public void onViewCreate(@NonNull View view) {
        super.onViewCreate(view);
        RecyclerView list = view.findViewById(R.id.rv_speech_resource);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new SpeechResourceAdapter(view.getContext(), entities, this);
        list.setAdapter(adapter);
        EngineManager.getEngine().ttsManager().getTTSModelList((error, models) -> {
            onModels(error, models);
            return null;
        });
    }

    private void onModels(ITmpModelListError error, @Nullable List<ITmpTTSModel> models) {
        entities.clear();
        if (error == ITmpModelListError.OK && models != null) {
            String current = EngineManager.getEngine().ttsManager().getCurTTSModel().getId();
            for (int i = 0; i < models.size(); i++) {
                ITmpTTSModel model = models.get(i);
                TxzVoiceResourceEntity entity = new TxzVoiceResourceEntity();
                entity.setId(i);
                entity.setName(model.getName());
                entity.setTtsModel(model);
                entities.add(entity);
                if (current != null && current.equals(model.getId())) {
                    inUse = entity;
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public VoiceResourceEntity getLoadTittle() {
        return inUse;
    }

    @Override
    public void onLoadTittle(VoiceResourceEntity entity) {
        inUse = entity;
    }

    @Override
    public void useSource(VoiceResourceEntity entity, UseResultCallback callback) {
        boolean ok = entity instanceof TxzVoiceResourceEntity
                && EngineManager.getSettings().setTTSModel(((TxzVoiceResourceEntity) entity).getTtsModel());
        callback.onResult(ok ? 0 : -1);
    }
}
