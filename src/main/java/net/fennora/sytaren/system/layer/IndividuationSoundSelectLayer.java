/*
 * Offers a modal panel for choosing one audio file and uploading it to a sound effect slot.
 * processArguments reads the slot, the allowed extensions and the byte limit that the opener
 * passed in, and shows them as hints. The Select button opens the system picker, and
 * processSelectedFile is given the returned Intent. The file is then checked against mFormatList
 * and mMaxSize on a worker thread and Base64-encoded into mSoundBase64, which the Upload button
 * sends. A successful upload sets RESULT_OK and finishes, which makes IndividuationSoundLayer
 * reload its list.
 */
package net.fennora.sytaren.system.layer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.BaseBundle;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.MToast;
import net.fennora.sytaren.common.entity.NormalSoundEffect;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.personalized.PersonalizedEffectCallback;
import net.fennora.sytaren.personalized.PersonalizedEffectManager;
import net.fennora.sytaren.system.R;
import net.fennora.sytaren.system.adapter.SoundSelectAdapter;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.theme.ThemeManager;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.OutlineProvider;

public class IndividuationSoundSelectLayer extends IndividuationBaseLayer {
    /**
     * Request code for the system file picker, started from the Activity rather than the layer. It
     * is distinct from the result code that this layer itself returns.
     */
    public static final int REQUEST_SELECT_AUDIO = 10036;
    /**
     * Null until a file passes every check, and Upload does nothing while it is null. It is
     * written on a worker thread and read on the main thread. A later pick that fails the checks
     * leaves the previous value in place.
     */
    public @Nullable String mSoundBase64;

    public TextView tvSelect;
    public TextView tvUpload;
    public TextView tvHint;
    public TextView tvHint1;
    public TextView tvHint2;
    /**
     * Byte limit compared against the bytes read so far; it is shown in the hint divided by 1024,
     * so 2048 is shown as 2.
     */
    public int mMaxSize;
    public int mSoundParentIndex;
    public int mSoundIndex;
    public View vLine;
    public ConstraintLayout vParaet;
    public ViewGroup vRoot;
    public SoundSelectAdapter mSoundSelectAdapter;

    /**
     * Shared by reference with SoundSelectAdapter; its size is used as the selection index for a
     * newly picked file.
     */
    @NonNull
    public final List<NormalSoundEffect> mSoundEffectList = new ArrayList<>();

    /**
     * Bare extensions without dots, filled by processArguments. While the list is empty, every
     * picked file is rejected as unsupported.
     */
    @NonNull
    public final List<String> mFormatList = new ArrayList<>();

    @Override
    public String TAG() {
        return "IndividuationSoundSelectLayer";
    }

    @Override
    public int getLayoutId() {
        return R.layout.layer_individuation_sound_select;
    }

    @Override
    public void onCreate(@NonNull View view) {
        super.onCreate(view);
        view.setBackgroundColor(getResources().getColor(R.color.black_0_5));
        vParaet = view.findViewById(R.id.cl_parent);
        vRoot = view.findViewById(R.id.ll_root);
        OutlineProvider.clipRoundRect(vRoot, R.dimen.R_3);
        tvSelect = view.findViewById(R.id.tv_select);
        tvUpload = view.findViewById(R.id.tv_upload);
        tvHint = view.findViewById(R.id.tv_hint);
        tvHint1 = view.findViewById(R.id.tv_hint_1);
        tvHint2 = view.findViewById(R.id.tv_hint_2);
        vLine = view.findViewById(R.id.view_line);

        Theme theme = ThemeManager.get().getTheme(getContext());
        vRoot.setBackgroundColor(theme.color(R.color.P_List_Bg));
        tvSelect.setTextColor(theme.color(R.color.P_Text_Main));
        tvSelect.setBackgroundColor(theme.color(R.color.P_List_line));
        OutlineProvider.clipRoundRect(tvSelect, R.dimen.R_3);

        tvUpload.setTextColor(theme.color(R.color.P_Pop_Text_Focus));
        tvHint.setTextColor(theme.color(R.color.P_Text_Main));
        tvHint1.setTextColor(theme.color(R.color.P_Text_Main));
        tvHint2.setTextColor(theme.color(R.color.P_Text_Main));
        vLine.setBackgroundColor(theme.color(R.color.P_List_Line));

        // Tapping outside the panel closes it without setting a result, so the list screen does
        // not reload.
        view.findViewById(R.id.view_bg).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });

        tvSelect.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Context context = getContext();
                // startActivityForResult needs an Activity, so with any other context the tap is
                // ignored.
                if (!(context instanceof Activity)) {
                    return;
                }

                // Stops any preview that is playing before the app leaves for the picker.
                if (mSoundSelectAdapter != null) {
                    mSoundSelectAdapter.stopListen();
                }

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // The picker accepts every type; the extension check happens later in
                // getSelectedFileBase64.
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                ((Activity) context).startActivityForResult(intent, REQUEST_SELECT_AUDIO);
            }
        });

        tvUpload.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mSoundBase64 == null) {
                    return;
                }

                PersonalizedEffectManager.getInstance().uploadSoundEffect(mSoundParentIndex, mSoundIndex, mSoundBase64, new PersonalizedEffectCallback() {
                    @Override
                    public void onHandleEffectResult() {
                        IndividuationSoundSelectLayer.this.setResult(Activity.RESULT_OK);
                        IndividuationSoundSelectLayer.this.finish();
                    }
                });
            }
        });

        // Posted so that it runs after layout, when vParaet has a real height. The panel is then
        // capped at 80% of that height, for example 800 px when the parent is 1000 px tall.
        vRoot.post(() -> {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(vParaet);
            constraintSet.constrainMaxHeight(R.id.ll_root, (int) (vParaet.getHeight()*0.8));
            constraintSet.applyTo(vParaet);
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animator, so the full refresh in processSelectedFile redraws at once without
        // change animations.
        recyclerView.setItemAnimator(null);
        mSoundSelectAdapter = new SoundSelectAdapter(getContext(), mSoundEffectList);
        recyclerView.setAdapter(mSoundSelectAdapter);

        // Runs last because it writes into tvHint1 and tvHint2, which must already be looked up.
        processArguments();
    }

    @Override
    public boolean goneTop() {
        return false;
    }

    /**
     * Stops any playing preview so that it does not keep playing after the panel closes.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSoundSelectAdapter != null) {
            mSoundSelectAdapter.stopListen();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void processSelectedFile(Intent data) {
        Uri srcUri = data.getData();
        if (srcUri == null) {
            return;
        }

        L.d(TAG(), "processSelectedFile data = " + srcUri);
        CBThreadPoolExecutor.runOnSubThread(() -> {
            NormalSoundEffect soundEffect = getSelectedFileBase64(srcUri);
            CBThreadPoolExecutor.runOnMainThread(() -> {
                if (soundEffect == null || mSoundSelectAdapter == null) {
                    return;
                }

                mSoundSelectAdapter.setNormalSoundEffect(soundEffect);
                // The selection index is one past the entries already held in mSoundEffectList.
                mSoundSelectAdapter.setSelectPosition(mSoundEffectList.size());
                mSoundSelectAdapter.notifyDataSetChanged();
            });
        });
    }

    @Nullable
    public final NormalSoundEffect getSelectedFileBase64(Uri srcUri) {
        String src = getDisplayName(srcUri);
        if (src == null) {
            return null;
        }

        boolean support = false;
        for (String format : mFormatList) {
            // The match is a case-sensitive suffix test, so with format "mp3" the file "song.mp3"
            // passes and "song.MP3" does not.
            if (src.endsWith(format)) {
                support = true;
                break;
            }
        }
        if (!support) {
            MToast.show("格式不支持");
            return null;
        }

        long start = System.currentTimeMillis();
        InputStream inputStream = null;
        try {
            inputStream = getContext().getContentResolver().openInputStream(srcUri);
            if (inputStream == null) {
                L.e(TAG(), "inputStream is null");
                return null;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int count;
            // Copies the file in 1 KB chunks and stops as soon as the total goes past mMaxSize, so
            // large files are never read in full. A file of exactly mMaxSize bytes still passes.
            while ((count = inputStream.read(data)) != -1) {
                baos.write(data, 0, count);
                if (baos.size() > mMaxSize) {
                    MToast.show("文件过大");
                    return null;
                }
            }

            L.d(TAG(), "processSelectedFile size = " + baos.size());
            // NO_WRAP keeps the encoded text on a single line with no line breaks.
            mSoundBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
            NormalSoundEffect normalSoundEffect = new NormalSoundEffect(1);
            normalSoundEffect.setName(src);
            normalSoundEffect.setUri(srcUri);
            return normalSoundEffect;
        } catch (Exception e) {
            L.e(TAG(), e);
        } finally {
            // Runs on every path, including the early returns, so the stream is always closed and
            // the time taken is always logged.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                L.e(TAG(), e);
            }

            L.d(TAG(), "read file cost: " + (System.currentTimeMillis() - start));
        }
        return null;
    }

    @Nullable
    private String getDisplayName(Uri uri) {
        try (Cursor cursor = getContext().getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                if (name != null) {
                    return name;
                }
            }
        } catch (Exception e) {
            L.e(TAG(), e);
        }
        return getFileNameFromFileUri(uri);
    }

    @Nullable
    public static String getFileNameFromFileUri(Uri uri) {
        String path = uri.getPath();
        if (path != null) {
            // For the path "/music/a.wav" this returns "a.wav"; a path with no '/' gives
            // lastIndexOf -1, so the whole path is returned.
            return path.substring(path.lastIndexOf('/') + 1);
        }
        return null;
    }

    /**
     * If there are no arguments, or no "format" key, this returns early and leaves the format list
     * empty and the limit and indices at 0, so every file is rejected.
     */
    public final void processArguments() {
        BaseBundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        try {
            String format = bundle.getString("format");
            if (format == null) {
                return;
            }

            mFormatList.clear();
            // Keeps the text after the last dot of each part, so "*.mp3;*.wav" gives mFormatList
            // [mp3, wav] and the hint "mp3/wav". A part with no dot is kept whole.
            String[] split = format.split(";");
            StringBuilder sb = new StringBuilder();
            for (String s : split) {
                if (!TextUtils.isEmpty(sb)) {
                    sb.append("/");
                }
                int index = s.lastIndexOf('.');
                String temp = s.substring(index + 1);
                sb.append(temp);
                mFormatList.add(temp);
            }
            mMaxSize = bundle.getInt("maxSize");
            int maxM = mMaxSize / 1024;
            mSoundParentIndex = bundle.getInt("parentIndex");
            mSoundIndex = bundle.getInt("index");
            tvHint1.setText(String.format(getContext().getString(R.string.ringtone_hint_1), sb));
            tvHint2.setText(String.format(getContext().getString(R.string.ringtone_hint_2), maxM));
        } catch (Exception e) {
            L.e(TAG(), e);
            MToast.show("音频格式错误");
            finishSafely();
        }
    }
}
