/*
 * Shows the personalized sound effects in a vertical list and handles the actions on each entry.
 * onCreate sets up the RecyclerView and asks PersonalizedEffectManager for the list, whose JSON
 * reply setData turns into adapter rows. The adapter receives this layer as its SoundEffectAction,
 * so taps on an entry come back to the four click methods. Upload opens
 * IndividuationSoundSelectLayer for a result, and delete or use runs a manager call; each of these
 * reloads the list through getSoundData when it succeeds.
 */
package net.fennora.sytaren.system.layer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.fennora.sytaren.common.base.mirror.DialogFactory;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerManagerImpl;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.base.mirror.MirrorStandardDialog;
import net.fennora.sytaren.common.entity.NormalSoundEffect;
import net.fennora.sytaren.common.entity.SoundEffectsInfo;
import net.fennora.sytaren.personalized.PersonalizedEffectCallback;
import net.fennora.sytaren.personalized.PersonalizedEffectManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.SoundEffectAdapter;
import net.fennora.sytaren.system.inter.SoundEffectAction;
import net.fennora.sytaren.utils.L;

public class IndividuationSoundLayer extends IndividuationBaseLayer implements SoundEffectAction {

    /**
     * Request code passed to startForResult in onUploadClick; onLayerResult only reloads the list
     * when a result comes back with this same code.
     */
    public static final int REQUEST_CODE_SELECT_SOUND = 1;

    public RecyclerView recyclerView;


    /**
     * Created on the first successful setData and reused after that, so later reloads swap the
     * data in place instead of attaching a new adapter.
     */
    public SoundEffectAdapter soundEffectsAdapter;

    @Override
    public String TAG() {
        return "IndividuationSoundLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_individuation_sound;
    }


    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        initView(view);
        getSoundData();
    }

    private void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Asynchronous: the list arrives later in onQueryEffectList, and setData does the work. Called
     * on create and again after every upload, delete or use, so the list is always refetched in
     * full.
     */
    public final void getSoundData() {
        PersonalizedEffectManager.getInstance().getSoundEffectList(new PersonalizedEffectCallback() {
            @Override
            public void onQueryEffectList(@NonNull String responseData) {
                setData(responseData);
            }
        });
    }

    /**
     * Expects a JSON object whose "list" array maps onto SoundEffectsInfo. Any exception while
     * parsing or binding is only logged, which leaves the rows already shown unchanged.
     */
    public final void setData(String responseList) {
        try {
            JsonObject jsonObject = new Gson().fromJson(responseList, JsonObject.class);
            JsonArray jsonArray = jsonObject.getAsJsonArray("list");
            List<SoundEffectsInfo> list = new Gson().fromJson(jsonArray, new TypeToken<List<SoundEffectsInfo>>() {
            }.getType());
            if (soundEffectsAdapter == null) {
                soundEffectsAdapter = new SoundEffectAdapter(list, getContext(), this);
                recyclerView.setAdapter(soundEffectsAdapter);
            } else {
                soundEffectsAdapter.setData(list);
            }
        } catch (Exception e) {
            L.e(TAG(), e);
        }
    }


    /**
     * Runs when IndividuationSoundSelectLayer finishes. That layer sets RESULT_OK only after its
     * upload callback, so backing out or tapping the dimmed background causes no reload.
     */
    @Override
    public void onLayerResult(int requestCode, int resultCode, @Nullable Bundle data) {
        if (requestCode == REQUEST_CODE_SELECT_SOUND && resultCode == Activity.RESULT_OK) {
            getSoundData();
        }
    }


    /**
     * Needs the phone-side LayerManagerImpl and does nothing if there is none.
     */
    @Override
    public void onUploadClick(NormalSoundEffect soundEffect) {
        LayerManagerImpl phoneImpl = LayerManager.get().getPhoneImpl();
        if (phoneImpl == null) {
            L.e(TAG(), "onUploadClick getPhoneImpl is NULL");
            return;
        }
        // These four keys are the ones IndividuationSoundSelectLayer.processArguments reads, so
        // their names must stay in step with that method. Format holds the allowed extensions and
        // maxSize is the byte limit.
        Bundle arguments = new Bundle();
        arguments.putString("format", soundEffect.getFormat());
        arguments.putInt("maxSize", (int) soundEffect.getMaxSize());
        arguments.putInt("parentIndex", soundEffect.getParentIndex());
        arguments.putInt("index", soundEffect.getIndex());
        phoneImpl.startForResult(new IndividuationSoundSelectLayer(), arguments, REQUEST_CODE_SELECT_SOUND);
    }

    /**
     * An effect that is in use cannot be deleted; for any other effect the delete only runs after
     * the user confirms in a dialog.
     */
    @Override
    public void onDeleteClick(NormalSoundEffect soundEffect) {
        if (soundEffect.isSelected()) {
            MToast.showPhone(R.string.cannot_delete_use);
            return;
        }
        MirrorStandardDialog standardDialog = DialogFactory.createPhoneDialog(MirrorStandardDialog.class);

        // The dialog factory may return null, in which case the tap has no effect.
        if (standardDialog != null) {
            standardDialog.setCancelable(true);
            standardDialog.setCanceledOnTouchOutside(false);
            standardDialog.setTitle(null);
            standardDialog.setContent(R.string.delete_confirm_text);
            standardDialog.setEnterText(R.string.wallpaper_delete);
            standardDialog.setCancelText(R.string.easy_conn_dialog_cancel);
            standardDialog.setActionListener(new MirrorStandardDialog.OnActionListener() {
                @Override
                public void onEnterClick() {
                    PersonalizedEffectManager.getInstance().deleteSoundEffect(soundEffect.getParentIndex(), soundEffect.getIndex(), new PersonalizedEffectCallback() {
                        @Override
                        public void onHandleEffectResult() {
                            getSoundData();
                        }
                    });
                }
            });

            standardDialog.show();
        }
    }

    /**
     * Preview only: no callback is given, so the list is not reloaded.
     */
    @Override
    public void onListenClick(NormalSoundEffect soundEffect) {
        PersonalizedEffectManager.getInstance().listenSoundEffect(soundEffect.getParentIndex(), soundEffect.getIndex(), null);
    }

    /**
     * Entries that report isExist() false have no sound to apply, so the request is dropped and
     * logged.
     */
    @Override
    public void onUseClick(NormalSoundEffect soundEffect) {
        if (!soundEffect.isExist()) {
            L.e(TAG(), "onUseClick soundEffect is not exist");
            return;
        }
        PersonalizedEffectManager.getInstance().useSoundEffect(soundEffect.getParentIndex(), soundEffect.getIndex(), new PersonalizedEffectCallback() {
            @Override
            public void onHandleEffectResult() {
                getSoundData();
            }
        });
    }
}
