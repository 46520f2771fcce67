package net.fennora.sytaren.navi.driver;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import io.reactivex.rxjava3.disposables.Disposable;
import net.fennora.sytaren.common.base.BaseFragment;
import net.fennora.sytaren.common.utils.CToast;
import net.fennora.sytaren.navi.R;
import net.fennora.sytaren.navi.database.model.SearchAddress;
import net.fennora.sytaren.navi.driver.model.BaseSearchModel;
import net.fennora.sytaren.navi.layer.model.MirrorBaseModel;

/**
 * The phone's place search. Opened to add the home or the company (NewPageEditFavPresenter
 * KEY_TYPE with KEY_IS_FOR_ADD_LOCATION), the place picked is saved as it; KEY_FROM says which
 * page asked.
 */
public class SearchFragment extends BaseFragment {
    public static final String KEY_FROM = "KEY_FROM";
    private static final int RADIUS = 50_000;
    private static final int PAGE_SIZE = 10;

    private EditText keywordView;
    private LinearLayout resultsView;
    @Nullable
    private Disposable searching;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navi_fragment_search, container, false);
        keywordView = view.findViewById(R.id.et_keyword);
        resultsView = view.findViewById(R.id.ll_results);
        view.findViewById(R.id.tv_search).setOnClickListener(v -> search(keywordView.getText().toString().trim()));
        return view;
    }

    public void search(@NonNull String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        if (searching != null) {
            searching.dispose();
        }
        searching = MirrorBaseModel.queryByNearby(requireContext(), keyword, RADIUS, 1, PAGE_SIZE)
                .subscribe(result -> {
                    List<SearchAddress> places = result.get() == null ? null : result.get().getAddresses();
                    if (places == null || places.isEmpty()) {
                        MirrorBaseModel.mirrorToastSearchResult(requireContext(), result.get() == null ? 0 : result.get().getCode(), keyword);
                        return;
                    }
                    showPlaces(places);
                });
    }

    private void showPlaces(@NonNull List<SearchAddress> places) {
        resultsView.removeAllViews();
        for (SearchAddress place : places) {
            TextView item = new TextView(requireContext());
            item.setText(place.getShowName());
            item.setTextColor(0xFFFFFFFF);
            item.setMinHeight(96);
            item.setOnClickListener(v -> pick(place));
            resultsView.addView(item);
        }
    }

    /** Saves the place as the home or the company the page was opened for, then closes. */
    public void pick(@NonNull SearchAddress place) {
        Bundle args = getArguments();
        if (args == null || !args.getBoolean(NewPageEditFavPresenter.KEY_IS_FOR_ADD_LOCATION)) {
            finish();
            return;
        }
        int type = args.getInt(NewPageEditFavPresenter.KEY_TYPE, -1);
        if (type == EditPageEditFavFragment.TYPE_HOME) {
            BaseSearchModel.setHomeDestination(requireContext(), place).subscribe(r -> saved(), e -> CToast.show(e.getMessage()));
        } else if (type == EditPageEditFavFragment.TYPE_COMPANY) {
            BaseSearchModel.setCompanyDestination(requireContext(), place).subscribe(r -> saved(), e -> CToast.show(e.getMessage()));
        } else {
            finish();
        }
    }

    private void saved() {
        CToast.show(R.string.set_address_success);
        finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searching != null) {
            searching.dispose();
        }
    }
}
