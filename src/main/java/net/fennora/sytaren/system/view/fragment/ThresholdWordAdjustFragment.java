/*
 * Edits per-word wake thresholds. initWords copies the words and levels from
 * IFlytekMVW.getModifyData() into wordsContainer and appends ten blank rows. AdjustAdapter shows
 * one editable row per entry, and each AdjustViewHolder writes typed text and level changes
 * straight back into the shared MvwThresholdWord objects. Submitting sends every row with a
 * non-empty word to IFlytekMVW.addModifyData and leaves the screen, so blank rows that were never
 * filled are dropped.
 */
package net.fennora.sytaren.system.view.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.speech.mvw.IFlytekMVW;
import net.fennora.sytaren.speech.mvw.MvwThresholdWord;
import net.fennora.sytaren.system.R;

public class ThresholdWordAdjustFragment extends BaseFragment {

    public static final String TAG = "ThresholdWordAdjustFragment";

    /**
     * This one list backs both the adapter and the submit handler. Holders edit these objects in
     * place, so there is no separate copy to keep in step.
     */
    public final List<MvwThresholdWord> wordsContainer = new ArrayList<>();

    @Override
    public String getSelfTag() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_threshold_word_adjust, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initWords();

        RecyclerView rcvThresholdAdjust = view.findViewById(R.id.rcv_threshold_adjust);
        View tvBack = view.findViewById(R.id.iv_back);
        tvBack.setOnClickListener(v -> {
            mActivity.onBackPressed();
        });

        Button tvSubmit = view.findViewById(R.id.tv_submit);
        rcvThresholdAdjust.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rcvThresholdAdjust.setAdapter(new AdjustAdapter());

        tvSubmit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Rows whose word is empty after punctuation stripping are skipped, for example an
                // untouched blank row or one where only "!?" was typed.
                List<MvwThresholdWord> words = new ArrayList<>();
                for (MvwThresholdWord word: wordsContainer) {
                    if (word == null || TextUtils.isEmpty(word.getWord())) continue;
                    words.add(word);
                }
                IFlytekMVW.addModifyData(words);
                mActivity.onBackPressed();
            }
        });
    }

    public final void initWords() {
        // Clearing first keeps repeated calls from stacking a second set of rows.
        wordsContainer.clear();
        for (Map.Entry<String, Integer> entry: IFlytekMVW.getModifyData().entrySet()) {
            String word = entry.getKey();
            Integer level = entry.getValue();
            MvwThresholdWord mvwWord = new MvwThresholdWord(word);
            mvwWord.setThresholdLevel(level);
            wordsContainer.add(mvwWord);
        }

        // Blank rows for entering new words
        for (int i = 0; i < 10 ; i++) {
            // Blank rows start at 1000, the midpoint of the 500 to 1500 range that the buttons
            // step within.
            MvwThresholdWord mvwWord = new MvwThresholdWord("");
            mvwWord.setThresholdLevel(1000);
            wordsContainer.add(mvwWord);
        }
    }

    public class AdjustAdapter extends RecyclerView.Adapter<AdjustViewHolder> {

        private AdjustAdapter() {}

        @NonNull
        @Override
        public AdjustViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AdjustViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.item_thresold_adjust, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AdjustViewHolder holder, int position) {
            holder.setAdjustWord(wordsContainer.get(position));
        }

        @Override
        public int getItemCount() {
            return wordsContainer.size();
        }
    }

    public class AdjustViewHolder extends RecyclerView.ViewHolder {

        public final EditText etInput;
        public final TextView vMvwWordIntent;

        public AdjustViewHolder(@NonNull View itemView) {
            super(itemView);
            etInput = itemView.findViewById(R.id.et_mvm_word_intent);
            vMvwWordIntent= itemView.findViewById(R.id.tv_mvm_word_intent);
            View vBtnAdd = itemView.findViewById(R.id.btn_mvm_word_intent_add);
            View vBtnReduce = itemView.findViewById(R.id.btn_mvm_word_intent_reduce);

            vBtnAdd.setOnClickListener(v -> {
                // The position is read at click time rather than captured at bind, because the
                // holder is reused for different rows as the list scrolls.
                int pos = getBindingAdapterPosition();
                MvwThresholdWord word = wordsContainer.get(pos);
                int level = word.getThresholdLevel();
                // The bound is checked before stepping, so 1450 can go to 1500 but 1500 goes no
                // further. A level loaded above 1500 can only be lowered.
                if (level >= 1500) return;
                // Adjusting needs text in the field. The check uses the raw text, so a field
                // holding only punctuation still passes even though its stored word is empty.
                if (TextUtils.isEmpty(etInput.getText().toString())) return;
                // level += 50 is evaluated before formatting, so 1000 becomes 1050 in both the
                // label and the word object.
                vMvwWordIntent.setText(String.format("%s", level += 50));
                word.setThresholdLevel(level);
            });

            vBtnReduce.setOnClickListener(v -> {
                int pos = getBindingAdapterPosition();
                MvwThresholdWord word = wordsContainer.get(pos);
                int level = word.getThresholdLevel();
                // This mirrors the add limit: 550 can drop to 500, but 500 cannot go lower.
                if (level <= 500) return;
                if (TextUtils.isEmpty(etInput.getText().toString())) return;
                vMvwWordIntent.setText(String.format("%s", level -= 50));
                word.setThresholdLevel(level);
            });

            etInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s != null) {
                        // This also runs when setAdjustWord calls setText during binding. Typed
                        // text such as "hi, there" is stored as "hi there" while the field keeps
                        // showing the comma.
                        int pos = getBindingAdapterPosition();
                        // Store the word without punctuation
                        wordsContainer.get(pos).setWord(s.toString().replaceAll("\\p{P}", ""));
                    }
                }
            });
        }

        public void setAdjustWord(MvwThresholdWord word) {
            // A null row returns early and leaves the recycled views showing whatever the previous
            // row bound.
            if (word == null) return;
            etInput.setText(word.getWord());
            vMvwWordIntent.setText(String.valueOf(word.getThresholdLevel()));
        }
    }
}
