/*
 * Shows one category of radio stations in a grid inside the mirror screen, keeps the station
 * titles registered as voice words, and plays a station when a spoken command matches one.
 * onCreate binds the views, gives the adapter the mRadioAuidos list and runs initData, which reads
 * the category from the arguments and fetches through getRadios. Every fetch path ends in
 * updateList or getHistory. Both change mRadioAuidos in place, refresh the adapter and call
 * regDomianAndCount, so word i of regTxzWordsArray names list item i. mvwSuccess maps a recognized
 * word back to that index, and listenLayoutChange resizes the grid on resume and on split-screen
 * changes.
 */
package net.fennora.sytaren.music.ui.mirror.radio;

import android.Manifest;
import android.app.Activity;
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

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.fennora.sytaren.CBThreadPoolExecutor;
import net.fennora.sytaren.common.base.mirror.LayerManager;
import net.fennora.sytaren.common.base.mirror.LayerStandardTitleView;
import net.fennora.sytaren.common.utils.SpMusicUtil;
import net.fennora.sytaren.common.view.OnSingleClickListener;
import net.fennora.sytaren.music.R;
import net.fennora.sytaren.music.constant.EventConstants;
import net.fennora.sytaren.music.data.model.AudioInfo;
import net.fennora.sytaren.music.data.source.MusicSource;
import net.fennora.sytaren.music.manager.MusicPlayingManager;
import net.fennora.sytaren.music.model.QQMusicHomeModel;
import net.fennora.sytaren.music.ui.mirror.MusicChildLayer;
import net.fennora.sytaren.speech.IProcessInterceptor;
import net.fennora.sytaren.speech.engine.EngineManager;
import net.fennora.sytaren.speech.inter.ITxzController;
import net.fennora.sytaren.speech.presenter.MVWPresenter;
import net.fennora.sytaren.speech.txz.TxzProcessInterceptor;
import net.fennora.sytaren.speech.txz.TxzShowingObject;
import net.fennora.sytaren.theme.Theme;
import net.fennora.sytaren.utils.GsonUtils;
import net.fennora.sytaren.utils.L;
import net.fennora.sytaren.utils.NetUtils;
import net.fennora.sytaren.utils.OrientationManager;
import net.fennora.sytaren.utils.PermissionCheck;
import net.fennora.sytaren.utils.ScreenUtils;
import net.fennora.sytaren.view.MirrorCommonEmptyView;
import net.fennora.sytaren.view.MirrorLoadingView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RadioLayer extends MusicChildLayer {

	/**
	 * Built in onCreate around mRadioAuidos; the fetch methods change that list and then call
	 * notifyDataSetChanged on this adapter.
	 */
	@Nullable
	public AreaRadioLayerAdapter areaRadioAdapter;
	/**
	 * Stations shown in the grid, replaced or appended to by updateList and getHistory, and the
	 * source of the voice words.
	 */
	@NonNull
	public List<AudioInfo> mRadioAuidos = new ArrayList<>();
	public MirrorLoadingView vLoadingView;
	public ConstraintLayout root_view;
	public LinearLayoutManager                                          linearLayoutManager;
	public MirrorCommonEmptyView                                        vEmptyView;
	public RecyclerView                                                 recyclerView;
	public LayerStandardTitleView                                       vTitleView;
	/**
	 * Page offset used by the fetchers; updateList clears the list before adding only while it is
	 * 0.
	 */
	public int             offset           = 0;
	/**
	 * Category from the LIST_POSITION argument: in getRadios, 0 or 1 load local stations by
	 * province, 2 loads network stations and 3 loads history, while onResume and setNoData test
	 * for 4.
	 */
	public int             mRadioType       = 0;
	public String          mProvinceCode    = "1";
	public String          mProvinceName    = "";
	/**
	 * Voice words built from the mRadioAuidos titles, null until the first regDomianAndCount, and
	 * aligned by index with that list.
	 */
	public String[]        regTxzWordsArray;
	/**
	 * Grid spacing added in landscape, kept so the next layout pass can remove it before adding a
	 * new one.
	 */
	@Nullable
	public RecyclerView.ItemDecoration mItemDecoration;
	/**
	 * Orders by play count, highest first: counts 5 and 9 put the station with 9 first.
	 */
	public static Comparator<AudioInfo> mPlayCountSort = (data, t1) -> (int) (t1.getPlay_count() - data.getPlay_count());


	/**
	 * An Activity context selects the portrait layout; any other context selects the landscape
	 * one.
	 */
	@Override
	public int getLayoutId() {
		if (null != getContext() && (getContext() instanceof Activity)) {
			return R.layout.fragment_radio_country_port;
		} else {
			return R.layout.fragment_radio_country_land;
		}
	}

	/**
	 * Views must be bound before initData, since it may hide the list or show the empty view right
	 * away; initListener then wires the retry.
	 */
	@Override
	public void onCreate(@NonNull View contentView) {
		super.onCreate(contentView);
		vTitleView = contentView.findViewById(R.id.title_view);
		root_view = contentView.findViewById(R.id.root_view);
		recyclerView = contentView.findViewById(R.id.fragment_xmly_rec_recycle_view);
		areaRadioAdapter = new AreaRadioLayerAdapter(mRadioAuidos, getContext());
		recyclerView.setAdapter(areaRadioAdapter);
		vEmptyView = contentView.findViewById(R.id.empty_view);
		// The empty view starts hidden; initData or a failed fetch reveals it.
		vEmptyView.setVisible(View.GONE);
		vLoadingView = contentView.findViewById(R.id.loading_view);
		initData();
		initListener();
	}

	public final void listenLayoutChange() {
		// Posting defers the measurement until after a layout pass, when root_view has a width.
		root_view.post(new Runnable() {
			@Override
			public void run() {
				int rootWidth = root_view.getWidth();
				int containWidth = MusicPlayingManager.get().getMirrorContainWidth();
				int width;
				// A zero width (not laid out yet) or a width equal to the whole container is not
				// used; the width is derived instead.
				if (rootWidth != 0 && rootWidth != containWidth) {
					width = rootWidth;
				} else {
					// Root not laid out yet: derive the width from the mirror container, minus the mini bar if shown
					if (MusicPlayingManager.get().isShowMiniBar()) {
						// The mini bar takes 35% of the container, capped at 300dp, and 16dp more
						// is removed. At 1px per dp, a container of 1000 gives 350, which is
						// capped to 300, so width = 1000 - 300 - 16 = 684.
						double miniBarWidth = containWidth * 0.35;
						if (miniBarWidth < ScreenUtils.dp2px(getContext(), 300)) {
							width = (int) (containWidth - miniBarWidth);
						} else {
							width = containWidth - ScreenUtils.dp2px(getContext(), 300);
						}
						width -=  ScreenUtils.dp2px(getContext(), 16);
					} else {
						width = MusicPlayingManager.get().getMirrorContainWidth();
					}
				}
				// Each cell is 128dp plus a 10dp gap, and 20dp is held back before dividing. For
				// width 684 at 1px per dp, spanCount = 664 / 138 = 4 and margin = (684 - 512 - 30)
				// / 2 = 71, which centers the grid.
				int dp128 = ScreenUtils.dp2px(getContext(), 128);
				int dp10 = ScreenUtils.dp2px(getContext(), 10);
				int size = dp128 + dp10;
				int spanCount = (width - ScreenUtils.dp2px(getContext(), 20)) / size;
				int margin = (width - dp128 * spanCount - (spanCount - 1) * dp10) / 2;
				L.d(TAG(), "spanCount:" + spanCount + "   margin:" + margin + "   size:" + size + "   width:" + width);
				// Portrait always uses 3 columns and ignores the computed margin.
				if (getContext() instanceof Activity) {
					recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
				} else {
					ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
					layoutParams.setMarginStart(margin);
					layoutParams.setMarginEnd(margin);
					recyclerView.setLayoutParams(layoutParams);
					// The old decoration is removed first, since each addItemDecoration adds
					// another layer of spacing to the items.
					if (null != mItemDecoration) {
						recyclerView.removeItemDecoration(mItemDecoration);
						mItemDecoration = null;
					}
					mItemDecoration = new QQMusicHomeModel.SpacesItemDecoration(spanCount, dp10);
					recyclerView.addItemDecoration(mItemDecoration);
					recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
				}
			}
		});
	}

	/**
	 * Entering split mode changes the available width, so the grid is recomputed.
	 */
	@Override
	public void onSplitMirrorStart() {
		super.onSplitMirrorStart();
		listenLayoutChange();
	}

	/**
	 * The width changes back when split mode ends, so the grid is recomputed again.
	 */
	@Override
	public void onSplitMirrorStop() {
		super.onSplitMirrorStop();
		listenLayoutChange();
	}

	@Override
	public void onResume() {
		super.onResume();
		listenLayoutChange();
		// Type 4 re-reads the stored history so that plays made elsewhere show up; other types
		// only rebind the existing rows.
		if (4 == mRadioType) {
			getHistory();
		} else {
			if (areaRadioAdapter != null) {
				areaRadioAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// initData registers during onCreate; the check skips unregistering when that registration
		// never happened.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onThemeChanged(Theme theme) {
		vEmptyView.onThemeChanged(theme);
		vLoadingView.onThemeChanged(theme);
		// Rebinds the rows so they are redrawn under the new theme.
		if (null != areaRadioAdapter) {
			areaRadioAdapter.notifyDataSetChanged();
		}
	}

	private void initData() {
		// Needed for onEventMainThread, and released in onDestroy.
		EventBus.getDefault().register(this);
		if (null != getArguments()) {
			// Bundle.getString gives null for a missing key, so the field defaults hold only when
			// there are no arguments at all.
			mRadioType = getArguments().getInt("LIST_POSITION");
			mProvinceCode = getArguments().getString("PROVINCE_CODE");
			mProvinceName = getArguments().getString("PROVINCE_NAME");
		}
		// An empty or missing name leaves the layout's own title in place.
		if (!TextUtils.isEmpty(mProvinceName)) {
			vTitleView.setTitle(mProvinceName);
		}
		// Without a network nothing is fetched; the empty view's retry from initListener starts
		// the load later.
		if (NetUtils.isOpenNetWork(getContext())) {
			getRadios(offset);
		} else {
			recyclerView.setVisibility(View.GONE);
			vEmptyView.switchNoNetworkContent();
		}
	}

	private void initListener() {
		vEmptyView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// Retries only once the network is back; otherwise the empty view stays.
				if (NetUtils.isOpenNetWork(getContext())) {
					vEmptyView.setVisibility(View.GONE);
					getRadios(offset);
				}
			}
		});
		vEmptyView.setClickListener(new MirrorCommonEmptyView.NoNetWorkListener() {
			@Override
			public void clickCallBack() {
				// Forwards the no-network button to the view's own click listener, so both paths
				// run the same retry.
				vEmptyView.performClick();
			}
		});
	}

	/**
	 * Dispatches on mRadioType: 0 and 1 load local stations for mProvinceCode, 2 loads network
	 * stations at the given offset, and 3 reads the history; any other value loads nothing here.
	 */
	public final void getRadios(int offset) {
		final int type = mRadioType;
		if (0 == type || 1 == type) {
			getLocalRadios(mProvinceCode);
		} else if (2 == type) {
			getNetworkRadios(offset);
		} else if (3 == type) {
			getHistory();
		}
	}

	/**
	 * Reads the history stored as a JSON array under SP_RADIO_PLAYING_HISTORY_LIST without waiting
	 * on a request, so the spinner and empty view are cleared first.
	 */
	public final void getHistory() {
		vEmptyView.setVisibility(View.GONE);
		stopLoading();
		List<AudioInfo> data = GsonUtils.parseArray(SpMusicUtil.getString(getContext(), "SP_RADIO_PLAYING_HISTORY_LIST", ""), AudioInfo.class);
		// The list is replaced only when the stored history has entries; a null or empty result
		// leaves the current items shown.
		if (null != data && data.size() > 0) {
			if (mRadioAuidos.size() > 0) {
				mRadioAuidos.clear();
			}
			mRadioAuidos.addAll(data);
		}
		if (mRadioAuidos.isEmpty()) {
			vEmptyView.setContent(R.string.radio_no_data, 3);
			recyclerView.setVisibility(View.GONE);
		} else {
			vEmptyView.setVisible(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
		if (null != areaRadioAdapter) {
			areaRadioAdapter.notifyDataSetChanged();
		}
		// Re-registers the voice words so they match the list now shown.
		regDomianAndCount();
	}

	/**
	 * Uses the field offset, not a parameter. Success and failure both hide the spinner, and a
	 * failure shows the reason through setNoData.
	 */
	public final void getLocalRadios(String areaCode) {
		vLoadingView.setVisibility(View.VISIBLE);
		MusicSource.get().getLocalRadios(offset, areaCode).subscribe(new SingleObserver<List<AudioInfo>>() {
			@Override
			public void onSubscribe(@NonNull Disposable d) {}

			@Override
			public void onSuccess(@NonNull List<AudioInfo> list) {
				stopLoading();
				updateList(list);
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				setNoData();
			}
		});
	}

	/**
	 * Same success and failure handling as getLocalRadios, with an integer area code and an empty
	 * second argument.
	 */
	public final void getCountryRadios(int areaCode) {
		vLoadingView.setVisibility(View.VISIBLE);
		MusicSource.get().getAreaRadios(areaCode, "").subscribe(new SingleObserver<List<AudioInfo>>() {
			@Override
			public void onSubscribe(@NonNull Disposable d) {}

			@Override
			public void onSuccess(@NonNull List<AudioInfo> list) {
				stopLoading();
				updateList(list);
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				setNoData();
			}
		});
	}

	/**
	 * Pages by the given offset, while updateList still decides between replacing and appending
	 * from the field offset.
	 */
	public final void getNetworkRadios(int offset) {
		vLoadingView.setVisibility(View.VISIBLE);
		MusicSource.get().getNetWorkRadios(offset).subscribe(new SingleObserver<List<AudioInfo>>() {
			@Override
			public void onSubscribe(@NonNull Disposable d) {}

			@Override
			public void onSuccess(@NonNull List<AudioInfo> list) {
				stopLoading();
				updateList(list);
			}

			@Override
			public void onError(Throwable e) {
				stopLoading();
				setNoData();
			}
		});
	}

	/**
	 * Merges a fetched page: with offset 0 the old items are dropped, otherwise the page is
	 * appended.
	 */
	public final void updateList(List<AudioInfo> audios) {
		vEmptyView.setVisible(View.GONE);
		recyclerView.setVisibility(View.VISIBLE);
		if (0 == offset) {
			mRadioAuidos.clear();
		}
		// Sorting is done in place on each incoming page, so an appended page is not re-sorted
		// against earlier items.
		Collections.sort(audios, mPlayCountSort);
		String unknown = getContext().getString(R.string.unknown);
		for (AudioInfo data : audios) {
			// The description becomes the artist line; an empty description or the literal text
			// "null" shows the unknown string instead.
			if (!TextUtils.isEmpty(data.getDescription()) && !"null".equals(data.getDescription())) {
				data.setArtist(data.getDescription());
			} else {
				data.setArtist(unknown);
			}
		}
		mRadioAuidos.addAll(audios);
		// If the list is still empty after merging, setNoData chooses the message.
		if (mRadioAuidos.isEmpty()) {
			setNoData();
		} else {
			vEmptyView.setVisible(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
		}
		if (null != areaRadioAdapter) {
			areaRadioAdapter.notifyDataSetChanged();
		}
		regDomianAndCount();
	}

	/**
	 * Picks the first reason that applies, in order: no network, location switched off, fine
	 * location permission missing, then a plain no-data text; the grid is hidden in every case.
	 */
	public final void setNoData() {
		if (!NetUtils.isOpenNetWork(getContext())) {
			vEmptyView.switchNoNetworkContent();
		} else {
			if (!NetUtils.isLocationEnabled(getContext())) {
				vEmptyView.setContent(R.string.radio_no_location_switch, 3);
			} else if (!PermissionCheck.checkPermissionGrant(Manifest.permission.ACCESS_FINE_LOCATION)) {
				vEmptyView.setContent(R.string.radio_no_location_permission, 3);
			} else {
				// Type 4 gets the no-data text; every other type gets the empty play list text.
				if (4 == mRadioType) {
					vEmptyView.setContent(R.string.radio_no_data, 3);
				} else {
					vEmptyView.setContent(R.string.radio_no_play_list, 3);
				}
			}
		}
		recyclerView.setVisibility(View.GONE);
	}

	/**
	 * EventBus delivers this on the main thread; any other message string is ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(@NonNull String message) {
		if (EventConstants.MUSIC_START_PLAYING.VALUE.equals(message)) {
			if (null != areaRadioAdapter) {
				areaRadioAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Builds the voice words in list order, so array index i names item i of mRadioAuidos. Titles
	 * longer than 8 characters are cut to their first 5: a 10-character title keeps characters 0
	 * to 4, while an 8-character title stays whole. A null list gives an empty array.
	 */
	private String[] listToArray(List<AudioInfo> list) {
		if (null == list) {
			return new String[0];
		}
		String[] array = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			String title = StringUtils.screenSign(list.get(i).getTitle());
			if (title.length() > 8) {
				array[i] = title.substring(0, 5);
			} else {
				array[i] = title;
			}
		}
		return array;
	}

	/**
	 * Registers the current words under the same audio_channel domain that getBizTypes returns,
	 * then asks the presenter to refresh the page domain. It must follow every list change, or a
	 * spoken index would point at the wrong station.
	 */
	public final void regDomianAndCount() {
		String domain = "audio_channel";
		L.d(TAG(), "regDomianAndCount()  domain === " + domain);
		regTxzWordsArray = listToArray(mRadioAuidos);
		EngineManager.getSettings().regAudioChannel(domain, regTxzWordsArray);
		MVWPresenter.getInstance().updatePageDomain();
	}

	private void stopLoading() {
		vLoadingView.setVisibility(View.GONE);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public String TAG() {
		return "RadioLayer";
	}

	/**
	 * Exact match against the registered words; with duplicates the first one wins, and -1 means
	 * no match or no words registered yet.
	 */
	private int getIndex(String name) {
		if (null == regTxzWordsArray) {
			return -1;
		}
		for (int i = 0; i < regTxzWordsArray.length; i++) {
			if (TextUtils.equals(name, regTxzWordsArray[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Negative indexes are dropped, and playback starts only in landscape with an adapter present.
	 */
	private void playByIndex(int index) {
		if (index >= 0) {
			if (OrientationManager.get().isLand(getContext()) && null != areaRadioAdapter) {
				areaRadioAdapter.doPlay(index);
			}
		}
	}

	@Override
	public String[] getBizTypes() {
		return new String[]{"audio_channel"};
	}

	@Override
	public String getStatFriendlyName() {
		return TAG();
	}

	/**
	 * Null until words are first registered; after that, a fixed-size list view over the current
	 * array.
	 */
	@Override
	public List<String> getMvwWords() {
		if (null == regTxzWordsArray) {
			return null;
		}
		return Arrays.asList(regTxzWordsArray);
	}

	/**
	 * Tries the back command first, then play-all, then a station name. Returning true marks the
	 * command as handled, and playback is posted to the main thread.
	 */
	@Override
	public boolean mvwSuccess(String command, IProcessInterceptor interceptor) {
		L.e(TAG(), "text == " + command);
		if (ITxzController.BACK.matcher(command).matches()) {
			LayerManager.get().pressMirrorBack();
			return true;
		} else if (PATTERN_PLAY_ALL.matcher(command).matches()) {
			CBThreadPoolExecutor.runOnMainThread(() -> {
				if (null != areaRadioAdapter) {
					areaRadioAdapter.playAll();
				}
			});
			return true;
		} else {
			// For this interceptor the station name comes from the "name" field of the showing
			// object. Once that field exists the command counts as handled even if no word
			// matches, since playByIndex ignores -1.
			if (interceptor instanceof TxzProcessInterceptor) {
				TxzShowingObject object = ((TxzProcessInterceptor) interceptor).getObject();
				if (null != object) {
					try {
						JsonObject jsonObject = object.getObject();
						if (jsonObject.has("name")) {
							String name = jsonObject.get("name").getAsString();
							final int index = getIndex(name);
							CBThreadPoolExecutor.runOnMainThread(() -> playByIndex(index));
							return true;
						}
					} catch (Exception e) {
						// A malformed object is logged, and handling falls through to the parent
						// layer.
						L.e(TAG(), "exception = " + e);
					}
				}
				return super.mvwSuccess(command, interceptor);
			} else {
				// Other interceptors compare the raw command with the words; with no match the
				// method returns false.
				int index = getIndex(command);
				if (index != -1) {
					CBThreadPoolExecutor.runOnMainThread(() -> playByIndex(index));
					return true;
				}
			}

		}
		return false;
	}

}
