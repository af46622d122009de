/*
 * Shows a bottom-sheet picker that lists ringtones for one call theme, lets the user preview them,
 * and reports the chosen id under an event id when the sheet closes. Two LiveData streams from the
 * theme ringtone repository drive the content: search results fill ringtoneItems, which
 * rebuildItems expands into listItems, and the recent list fills recentItems. After each update,
 * updateSelection rescans both arrays for the selected item. Row taps start playback through one
 * shared NbbRingtonePlayer and mark the selection in the repository, which then pushes fresh
 * arrays back. Cancel and close clear selectedRingtoneId before onDismiss posts it, so those paths
 * report an empty id.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.ringtones.NbbRingtonePlayer;
import com.dalberex.iosdialer.appui.ringtones.NbbRingtoneRepository;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.themes.ThemeRingtoneRepository;
import com.dalberex.iosdialer.appui.themes.customthemes.CustomThemeManager;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.github.abdularis.civ.AvatarImageView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.dralevo.ads.NbbNativeAdUtils;
import com.dralevo.ads.NbbRewardedVideoAdPlus;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.core.Core;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import app.billing.ui.TitleCleaner;
import model.Ringtone;
import defaults.CallThemeDefaults;
import toast.ToastMaker;
import app.util2.RandomThemeColors;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Bottom sheet for picking the ringtone of a call theme; the chosen ringtone id is posted
 * through {@link NbbEvent2} when the sheet is dismissed.
 */
public class ThemeRingtonePickerDialogFragment extends BottomSheetDialogFragment {

	/**
	 * Seed for adRandom, taken from the creation time, so every rebuild of one dialog draws the
	 * same ad sequence.
	 */
	private long adSeed;
	private Random adRandom;
	/**
	 * Adapter position above which the scroll-to-top button appears. Ad rows count toward this
	 * position.
	 */
	private final int scrollToTopThreshold;
	/**
	 * Codes stored in lastAction: -1 before any action, 0 after the select button passes its empty
	 * check, 1 after a row tap.
	 */
	private final int actionNone;
	private final int actionSelect;
	private final int actionPreview;
	private int lastAction;

	private NbbBilling billing;
	/**
	 * Starts as a string resource with an empty price and is replaced once the billing collection
	 * yields a recommended SKU.
	 */
	private String recommendedTitle;
	private String recommendedPrice;

	private NbbRewardedVideoAdPlus rewardedVideoAd;
	/**
	 * Key under which onDismiss posts the result. It is null when the fragment has no arguments.
	 */
	private String eventId;
	/**
	 * Id of the selected ringtone, or "" when nothing is selected or the user cancelled or closed
	 * the sheet. The select button is enabled only while this is non-empty.
	 */
	private String selectedRingtoneId;
	private String themeId = "";
	/**
	 * True when the current selection was found in recentItems, so only rows in that list show
	 * playback progress for it.
	 */
	private boolean selectedIsRecent;
	private NbbRingtonePlayer ringtonePlayer;
	private ThemeRingtoneRepository themeRingtoneRepository;
	private CallThemesRepository callThemesRepository;
	private NbbRingtoneRepository ringtoneRepository;
	private AppCompatEditText searchBar;
	private TextWatcher searchWatcher;
	private RecyclerView recentRecyclerView;
	private RecentRingtonesAdapter recentAdapter;
	private RecyclerView ringtonesRecyclerView;
	private RingtonesAdapter ringtonesAdapter;
	/**
	 * Latest search results. Rendered only through listItems, never directly.
	 */
	private ThemeRingtoneRepository.RingtoneItem[] ringtoneItems;
	private ThemeRingtoneRepository.RingtoneItem[] recentItems;
	/**
	 * Rows of the main list, a mix of RingtoneItem and NativeAd objects built by rebuildItems. The
	 * adapter casts each element according to its runtime type.
	 */
	private List<Object> listItems;
	/**
	 * Ads that rebuildItems can insert. While the array is empty, listItems holds exactly the
	 * ringtone items.
	 */
	private NativeAd[] nativeAds;

	/**
	 * Starts with empty arrays and an empty selection, so the adapters report zero rows until the
	 * repository LiveData delivers data.
	 */
	public ThemeRingtonePickerDialogFragment() {
		scrollToTopThreshold = 20;
		actionNone = -1;
		actionSelect = 0;
		actionPreview = 1;
		lastAction = -1;
		adSeed = new Date().getTime();
		adRandom = new Random();
		selectedRingtoneId = "";
		selectedIsRecent = false;
		ringtoneItems = new ThemeRingtoneRepository.RingtoneItem[0];
		recentItems = new ThemeRingtoneRepository.RingtoneItem[0];
		listItems = new LinkedList<>();
		nativeAds = new NativeAd[0];
	}

	private static void onUnlockAllClicked(View view) {
	}

	/**
	 * Rebuilds the list rows, putting a randomly chosen native ad before every tenth ringtone.
	 * The seed is fixed per dialog so the ads keep their places between rebuilds.
	 */
	@SuppressLint("NotifyDataSetChanged")
	private void rebuildItems() {
		// Example with 25 ringtones and at least one ad: at i = 10 and i = 20 an ad goes in before
		// the ringtone, giving 27 rows, and no ad is ever placed first.
		listItems.clear();
		// Reseeding before the loop makes nextInt return the same indices on every rebuild.
		adRandom.setSeed(adSeed);
		int i = 0;
		for (ThemeRingtoneRepository.RingtoneItem item : ringtoneItems) {
			if (i != 0 && i % 10 == 0 && nativeAds.length > 0) {
				int index = adRandom.nextInt(nativeAds.length);
				listItems.add(nativeAds[index]);
			}
			listItems.add(item);
			i++;
		}

		ringtonesAdapter.notifyDataSetChanged();
	}

	/**
	 * Clearing the id here runs before onDismiss, so dismissing by back press or outside touch
	 * posts "" instead of a previewed ringtone.
	 */
	@Override
	public void onCancel(@NonNull DialogInterface dialog) {
		super.onCancel(dialog);
		selectedRingtoneId = "";
	}

	@SuppressLint("NotifyDataSetChanged")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		if (arguments != null) {
			// If the bundle lacks "theme_id", getString returns null and replaces the "" default
			// of themeId.
			eventId = getArguments().getString("event_id");
			themeId = arguments.getString("theme_id");
		}
		BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
		dialog.setContentView(R.layout.fragment_theme_ringtone_picker_dialog);
		// Opens the sheet fully expanded instead of at its peek height.
		dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
		// Resizes the window when the keyboard opens for the search bar, so the lists shrink
		// instead of being covered.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final View view = dialog.findViewById(R.id.dialog_container);
		rewardedVideoAd = NbbRewardedVideoAdPlus.getInstance(
				requireActivity(),
				getString(R.string.rewarded_video_premium_ringtone_admob),
				getString(R.string.rewarded_video_premium_ringtone_backup_interstitial_admob));
		searchBar = view.findViewById(R.id.items_search_bar);
		final MaterialButton btnUnlockAll = view.findViewById(R.id.btnUnlockAll);
		final MaterialButton btnSelect = view.findViewById(R.id.btnSelect);
		final MaterialButton btnScrollToTop = view.findViewById(R.id.btnScrollToTop);
		final ImageView imgRingtone = view.findViewById(R.id.imgRingtone);
		Drawable drawable = imgRingtone.getDrawable();
		if (drawable instanceof Animatable) {
			// Handler bound to the current (main) looper. The animated drawable starts 600 ms
			// after the dialog is built.
			Handler handler = new Handler();
			handler.postDelayed(() -> {
				Animatable anim = (Animatable) drawable;
				anim.start();
			}, 600L);
		}
		final AppCompatTextView txtRecentTitle = view.findViewById(R.id.txtRecentTitle);
		final FrameLayout frameRecentRingtones = view.findViewById(R.id.frameRecentRingtones);
		recentRecyclerView = view.findViewById(R.id.recyclerViewRecentRingtones);
		recentAdapter = new RecentRingtonesAdapter();
		recentRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		recentRecyclerView.setAdapter(recentAdapter);
		ringtonesRecyclerView = view.findViewById(R.id.recyclerViewRingtones);
		ringtonesAdapter = new RingtonesAdapter();
		ringtonesRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
		ringtonesRecyclerView.setAdapter(ringtonesAdapter);
		// While the recent list is expanded, the first touch on the main list only collapses it.
		// Returning true claims that whole gesture, so it neither scrolls nor taps a row. Later
		// gestures pass through once the list is gone.
		ringtonesRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent motionEvent) {
				if (recentRecyclerView.getVisibility() == View.VISIBLE) {
					recentRecyclerView.setVisibility(View.GONE);
					txtRecentTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_vector, 0);

					return true;
				}

				return false;
			}
		});
		ringtonesRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Uses the LinearLayoutManager set a few lines above. The check runs on every
				// scroll-state change, including when scrolling settles.
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

				// Example: first visible position 21 shows the button, position 20 hides it.
				if (firstVisibleItemPosition > scrollToTopThreshold) {
					btnScrollToTop.setVisibility(View.VISIBLE);
				}
				else {
					btnScrollToTop.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
			}
		});
		ringtonePlayer = new NbbRingtonePlayer(requireContext(), true);
		// The player and the repository follow this fragment's lifecycle through their own
		// observers.
		getLifecycle().addObserver(ringtonePlayer.lifecycleObserver);
		themeRingtoneRepository = ThemeRingtoneRepository.getInstance(requireContext());
		getLifecycle().addObserver(themeRingtoneRepository.lifecycleObserver);
		callThemesRepository = CallThemesRepository.getInstance(requireContext());
		ringtoneRepository = NbbRingtoneRepository.getInstance(requireContext());
		// Clears the selection only on a fresh start. A dialog restored from saved state keeps the
		// earlier selection.
		if (savedInstanceState == null) {
			themeRingtoneRepository.clearSelection();
		}
		// Both streams use the fragment as owner, so callbacks stop after it is destroyed. The
		// select button is passed in because it is a local view, not a field.
		themeRingtoneRepository.getSearchResults().observe(this, items -> onRingtonesChanged(btnSelect, items));
		themeRingtoneRepository.getRingtoneList().observe(this, items -> onRecentChanged(btnSelect, txtRecentTitle, frameRecentRingtones, items));
		recommendedTitle = getString(R.string.recommended_upgrade_premium);
		recommendedPrice = "";
		billing = NbbBilling.getInstance(requireContext());
		// Observed with the activity as lifecycle owner, so the callback stays registered for the
		// activity's lifetime rather than the dialog's.
		billing.getNbbSkuDetailsCollection().observe(requireActivity(), skuDetails -> onSkuDetailsChanged(skuDetails));
		searchWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// Each keystroke sends the full text to the repository. Its search-results
				// LiveData then calls onRingtonesChanged with the filtered array.
				if (charSequence != null) {
					themeRingtoneRepository.setSearchKeyword(charSequence.toString());
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
		searchBar.addTextChangedListener(searchWatcher);
		final ImageView imgClose = view.findViewById(R.id.imgClose);
		imgClose.setOnClickListener(this::onCloseClicked);
		btnScrollToTop.setOnClickListener(this::scrollToTop);
		btnSelect.setOnClickListener(this::onSelectClicked);
		// Tapping the whole recent header frame expands or collapses the recent list.
		frameRecentRingtones.setOnClickListener(v -> toggleRecent(txtRecentTitle, v));
		btnUnlockAll.setOnClickListener(ThemeRingtonePickerDialogFragment::onUnlockAllClicked);
		// Lets back press and outside touch cancel the sheet, which routes through onCancel and
		// clears the selection.
		setCancelable(true);

		return dialog;
	}

	private void onSkuDetailsChanged(LinkedHashMap<String, NbbSkuDetails> skuDetails) {
		// A null collection is ignored, and if no recommended SKU is found, the previous title and
		// price stay.
		if (skuDetails == null) {
			return;
		}
		NbbLog.i("ThemeRingtonePickerDialogFragment", skuDetails.toString());
		NbbSkuDetails item = NbbBilling.getRecommendedSkuDetailsFromSkuDetailsCollection(skuDetails.values());
		if (item != null) {
			NbbLog.i("ThemeRingtonePickerDialogFragment", "Recommended Sku Title: " + item.skuDetails.getTitle());
			// The SKU title is passed through TitleCleaner, which strips trailing parentheses,
			// before being stored.
			recommendedTitle = TitleCleaner.stripTrailingParentheses(item.skuDetails.getTitle());
			recommendedPrice = item.price;
		}
	}

	private void scrollToTop(final View view) {
		// After the smooth scroll settles, the scroll listener sees position 0 and hides the
		// button.
		ringtonesRecyclerView.smoothScrollToPosition(0);
	}

	private void onRecentChanged(
			final MaterialButton btnSelect, final AppCompatTextView txtRecentTitle, final FrameLayout frameRecentRingtones,
			final ThemeRingtoneRepository.RingtoneItem[] items) {
		// Null emissions are skipped, so the previous recent array and its rows stay in place.
		if (items == null) {
			return;
		}

		recentItems = items;
		// updateSelection runs before the button is enabled, so the button reflects selection
		// state from both arrays.
		updateSelection();
		btnSelect.setEnabled(!selectedRingtoneId.equalsIgnoreCase(""));

		// An empty recent list hides the entire recent section, including its header. Otherwise
		// the header names the first recent ringtone.
		if (recentItems.length == 0) {
			frameRecentRingtones.setVisibility(View.GONE);
		}
		else {
			txtRecentTitle.setText(getString(R.string.format_recent_ringtone_title, recentItems[0].ringtone.title));
			frameRecentRingtones.setVisibility(View.VISIBLE);
		}

		recentAdapter.notifyDataSetChanged();
	}

	private void onRingtonesChanged(
			final MaterialButton btnSelect, final ThemeRingtoneRepository.RingtoneItem[] items) {
		if (items == null) {
			return;
		}

		// Same order as onRecentChanged: store, rescan the selection, enable the button. Then
		// rebuildItems rebuilds the mixed rows and notifies the adapter.
		ringtoneItems = items;
		updateSelection();
		btnSelect.setEnabled(!selectedRingtoneId.equalsIgnoreCase(""));
		rebuildItems();
	}

	private void onCloseClicked(final View view) {
		// Clearing first makes onDismiss post "" for the close icon. dismissAllowingStateLoss also
		// works after the fragment state has been saved.
		selectedRingtoneId = "";
		dismissAllowingStateLoss();
	}

	private void onSelectClicked(final View view) {
		// With no selection, only a toast is shown, and the sheet stays open.
		if (selectedRingtoneId.equalsIgnoreCase("")) {
			ToastMaker.makeText(requireContext(), getString(R.string.no_item_selected), Toast.LENGTH_SHORT).show();

			return;
		}

		lastAction = actionSelect;
		Ringtone selectedRingtone = themeRingtoneRepository.findRingtoneById(selectedRingtoneId);
		// When canDelete reports true, the premium screen is requested and the sheet stays open.
		// Otherwise the repository's deleteRingtone is called with the id and the sheet dismisses,
		// which posts the id through onDismiss.
		if (themeRingtoneRepository.canDelete(selectedRingtone)) {
			PremiumActivityLauncher.showWhenActive(getChildFragmentManager(), this);
		}
		else {
			themeRingtoneRepository.deleteRingtone(selectedRingtoneId);
			dismissAllowingStateLoss();
		}
	}

	private void toggleRecent(final AppCompatTextView txtRecentTitle, final View view) {
		// The arrow on the header tracks the state: down when collapsed, up when expanded. The
		// touch interceptor on the main list sets the same collapsed state.
		if (recentRecyclerView.getVisibility() == View.VISIBLE) {
			recentRecyclerView.setVisibility(View.GONE);
			txtRecentTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_vector, 0);
		}
		else {
			recentRecyclerView.setVisibility(View.VISIBLE);
			txtRecentTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up_vector, 0);
		}
	}

	/**
	 * Packs both ids into arguments so onCreateDialog can read them back, including after
	 * recreation.
	 */
	private static ThemeRingtonePickerDialogFragment newInstance(final String eventId, final String themeId) {
		ThemeRingtonePickerDialogFragment fragment = new ThemeRingtonePickerDialogFragment();
		Bundle args = new Bundle();
		args.putString("event_id", eventId);
		args.putString("theme_id", themeId);
		fragment.setArguments(args);

		return fragment;
	}

	public static void show2(
			@NonNull final FragmentManager fragmentManager, final String eventId, final String themeId) {
		// If a fragment with this tag already exists, nothing happens, so repeated calls never
		// stack two pickers.
		ThemeRingtonePickerDialogFragment fragment =
				(ThemeRingtonePickerDialogFragment) fragmentManager.findFragmentByTag("ThemeRingtonePickerDialogFragment");
		if (fragment != null) {
			return;
		}
		DialogFragment dialog = newInstance(eventId, themeId);
		dialog.setCancelable(true);
		// showNow commits synchronously, so the tag is registered before this returns and an
		// immediate second call finds it.
		dialog.showNow(fragmentManager, "ThemeRingtonePickerDialogFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the adapter and the scroll listeners. The scroll listener holds the scroll-to-top
		// button.
		ringtonesAdapter = null;
		if (ringtonesRecyclerView != null) {
			ringtonesRecyclerView.clearOnScrollListeners();
		}
	}

	@Override
	public void onDismiss(@NonNull final DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, whatever the cause. Receivers get the selected id, or "" after
		// cancel or close.
		NbbEvent2.getInstance().setEvent(eventId, selectedRingtoneId);
	}

	private void saveSearchQuery() {
		// Returns when called before onCreateDialog has assigned the search bar, and skips a null
		// Editable.
		if (searchBar == null) {
			return;
		}

		Editable editable = searchBar.getText();
		if (editable != null) {
			String keyword = editable.toString();
			// Re-sends the current text on every resume, so the repository's search matches what
			// the bar shows.
			themeRingtoneRepository.setSearchKeyword(keyword);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		saveSearchQuery();
	}

	private void updateSelection() {
		// Recent items take precedence. The first selected item found wins, and no further items
		// are checked.
		for (ThemeRingtoneRepository.RingtoneItem item : recentItems) {
			if (item.selected) {
				selectedRingtoneId = item.ringtone.id;
				selectedIsRecent = true;
				return;
			}
		}

		// If neither array has a selected item, the previous selectedRingtoneId and
		// selectedIsRecent are kept, not reset.
		for (ThemeRingtoneRepository.RingtoneItem item : ringtoneItems) {
			if (item.selected) {
				selectedRingtoneId = item.ringtone.id;
				selectedIsRecent = false;
				return;
			}
		}
	}

	/**
	 * Row holder shared by both adapters. isRecent records which list created it. The player and
	 * ringtone are set on each bind, and stateObserver is added and removed as the row attaches
	 * and detaches.
	 */
	private class RingtoneViewHolder extends RecyclerView.ViewHolder {
		private NbbRingtonePlayer player;
		private CardView card;
		private AvatarImageView avatar;
		private ImageView imgPlay;
		private ProgressBar progressBar;
		private FrameLayout framePlayPause;
		private AppCompatTextView txtRingtoneTitle;
		private AppCompatTextView txtCategoryName;
		private AppCompatTextView txtDuration;
		private ImageView imgLockedStatus;
		private boolean isRecent;
		private Ringtone ringtone;
		/**
		 * Created once per holder, so the same instance can be removed on detach that was added on
		 * attach.
		 */
		private Observer<NbbRingtonePlayer.PlaybackState> stateObserver;

		public RingtoneViewHolder(View view, final boolean isRecent) {
			super(view);
			card = (CardView) view;
			avatar = view.findViewById(R.id.avtarRingtoneBg);
			imgPlay = view.findViewById(R.id.imgPlay);
			progressBar = view.findViewById(R.id.circleProgressLoading);
			framePlayPause = view.findViewById(R.id.framePlayPauseContainer);
			txtRingtoneTitle = view.findViewById(R.id.txtRingtoneTitle);
			txtCategoryName = view.findViewById(R.id.txtCategoryName);
			txtDuration = view.findViewById(R.id.txtDuration);
			imgLockedStatus = view.findViewById(R.id.imgLockedStatus);
			this.isRecent = isRecent;
			stateObserver = state -> onPlaybackStateChanged(state);
		}

		private void onPlaybackStateChanged(final NbbRingtonePlayer.PlaybackState state) {
			if (state == null) {
				return;
			}

			// Playback state for another ringtone (ids compared ignoring case) resets this row to
			// the play icon.
			if (!ringtone.id.equalsIgnoreCase(state.name)) {
				progressBar.setVisibility(View.GONE);
				framePlayPause.setVisibility(View.VISIBLE);
				imgPlay.setImageResource(R.drawable.play_vector);

				return;
			}

			// When the same ringtone appears in both lists, only the row in the list where the
			// selection was found shows progress. The copy in the other list shows play.
			if (isRecent != selectedIsRecent) {
				progressBar.setVisibility(View.GONE);
				framePlayPause.setVisibility(View.VISIBLE);
				imgPlay.setImageResource(R.drawable.play_vector);

				return;
			}

			// Each state code maps to one look: 2 shows the pause icon, 1 shows the spinner and
			// hides the button, and any other code shows play.
			if (state.state == 2) {
				progressBar.setVisibility(View.GONE);
				framePlayPause.setVisibility(View.VISIBLE);
				imgPlay.setImageResource(R.drawable.pause_vector);
			}
			else if (state.state == 1) {
				progressBar.setVisibility(View.VISIBLE);
				framePlayPause.setVisibility(View.GONE);
			}
			else {
				progressBar.setVisibility(View.GONE);
				framePlayPause.setVisibility(View.VISIBLE);
				imgPlay.setImageResource(R.drawable.play_vector);
			}
		}

	}

	/**
	 * Adapter over recentItems, using the same item layout as the main list with isRecent set to
	 * true.
	 */
	private class RecentRingtonesAdapter extends RecyclerView.Adapter<RingtoneViewHolder> {

		@NonNull
		@Override
		public RingtoneViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View view = inflater.inflate(R.layout.theme_ringtone_picker_item, parent, false);

			return new RingtoneViewHolder(view, true);
		}

		@Override
		public int getItemCount() {
			return recentItems.length;
		}

		@Override
		public void onViewAttachedToWindow(@NonNull final RingtoneViewHolder holder) {
			super.onViewAttachedToWindow(holder);
			// Registers only visible rows. The holder's player was set in onBindViewHolder, which
			// runs before the view attaches.
			holder.player.getStateLiveData().observe(ThemeRingtonePickerDialogFragment.this, holder.stateObserver);
		}

		@Override
		public void onViewDetachedFromWindow(@NonNull final RingtoneViewHolder holder) {
			super.onViewDetachedFromWindow(holder);
			// Removing the observer on detach keeps recycled holders from collecting duplicate
			// observers.
			holder.player.getStateLiveData().removeObserver(holder.stateObserver);
		}

		@Override
		public void onBindViewHolder(@NonNull final RingtoneViewHolder holder, final int position) {
			ThemeRingtoneRepository.RingtoneItem item = recentItems[position];
			holder.ringtone = item.ringtone;
			holder.player = ringtonePlayer;
			holder.txtRingtoneTitle.setText(holder.ringtone.title);
			holder.txtCategoryName.setText(themeRingtoneRepository.getRingtoneTitle(holder.ringtone.categoryId));
			holder.txtDuration.setText(DateUtils.formatElapsedTime(holder.ringtone.duration));
			// Selected rows get a grey card, and all others are explicitly reset to transparent,
			// because recycled cards keep their last color.
			if (item.selected) {
				holder.card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.semi_grey_bg));
			}
			else {
				holder.card.setCardBackgroundColor(Color.TRANSPARENT);
			}

			// The avatar color comes from the CRC32 of the id bytes, so one ringtone gets the same
			// color in both lists and on every bind.
			int string_crc32 = Core.CRC32(holder.ringtone.id.getBytes(StandardCharsets.UTF_8));
			int backgroundColor = RandomThemeColors.randomThemeColor(requireContext(), false, string_crc32, true);
			holder.avatar.setAvatarBackgroundColor(backgroundColor);
			int ringtoneType = themeRingtoneRepository.getRingtoneIndex(holder.ringtone);
			// getRingtoneIndex result 2 shows the locked icon, 1 shows the unlock icon, and
			// anything else clears the image with resource 0.
			if (ringtoneType == 2) {
				holder.imgLockedStatus.setImageResource(R.drawable.ic_locked_status);
				ImageViewCompat.setImageTintList(holder.imgLockedStatus, ContextCompat.getColorStateList(requireContext(), R.color.adaptive_white));
			}
			else if (ringtoneType == 1) {
				holder.imgLockedStatus.setImageResource(R.drawable.unlock_vector);
				ImageViewCompat.setImageTintList(holder.imgLockedStatus, ContextCompat.getColorStateList(requireContext(), R.color.answer));
			}
			else {
				holder.imgLockedStatus.setImageResource(0);
			}

			holder.itemView.setOnClickListener(view -> onRecentItemClick(holder, view));
		}

		private void onRecentItemClick(final RingtoneViewHolder holder, final View view) {
			lastAction = actionPreview;
			String ringtoneId = holder.ringtone.id;
			// The selection is stored before any playback check. A row stays selected even when an
			// early return below plays nothing.
			themeRingtoneRepository.setSelectedRingtone(ringtoneId, true);
			if (ringtoneId.equalsIgnoreCase("0000000000000000")) {
				// Playback for this id needs Settings.System.canWrite to be true and a non-null
				// default ringtone URI. Otherwise it returns silently.
				if (!Settings.System.canWrite(requireContext())) {
					return;
				}
				Uri deviceDefaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(requireContext(), RingtoneManager.TYPE_RINGTONE);
				if (deviceDefaultRingtone == null) {
					return;
				}
				holder.player.play(ringtoneId, deviceDefaultRingtone.toString());
			}
			else if (ringtoneId.equalsIgnoreCase("0000000000000001")) {
				// For this id, playback needs a non-empty theme and a theme found in the
				// repository. Custom themes are played by name, others by previewUrl.
				if (CallThemeDefaults.isEmpty(themeId)) {
					return;
				}
				CallThemeDetail callTheme = callThemesRepository.findThemeById(themeId);
				if (callTheme != null) {
					if (CustomThemeManager.isCustomThemeId(themeId)) {
						holder.player.play(ringtoneId, callTheme.name);
					}
					else {
						holder.player.play(ringtoneId, callTheme.previewUrl);
					}
				}
			}
			else {
				String ringtoneUri = ringtoneRepository.getRingtoneUri(ringtoneId);
				holder.player.play(ringtoneId, ringtoneUri);
				// Every other id plays the URI from NbbRingtoneRepository, and the premium screen
				// is also requested when canDelete reports true.
				if (themeRingtoneRepository.canDelete(holder.ringtone)) {
					PremiumActivityLauncher.showWhenActive(getChildFragmentManager(), ThemeRingtonePickerDialogFragment.this);
				}
			}
		}

	}

	/**
	 * Adapter over the mixed listItems. The view type chosen in getItemViewType picks the layout
	 * and holder.
	 */
	private class RingtonesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		// View types: 0 = native ad, 1 = ringtone, 2 = header line

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			if (viewType == 1) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				View view = inflater.inflate(R.layout.theme_ringtone_picker_item, parent, false);

				return new RingtoneViewHolder(view, false);
			}
			else if (viewType == 2) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				View view = inflater.inflate(R.layout.row_item_ringtone_divider, parent, false);

				return new DividerViewHolder(view);
			}
			else {
				// Covers view type 0 and any other value, inflating the native ad layout.
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				View view = inflater.inflate(R.layout.theme_ringtone_item_native_ad, parent, false);

				return new NativeAdViewHolder(view);
			}
		}

		@Override
		public int getItemCount() {
			return listItems.size();
		}

		@Override
		public void onViewAttachedToWindow(@NonNull final RecyclerView.ViewHolder holder) {
			super.onViewAttachedToWindow(holder);
			// Only ringtone rows observe playback. Divider and ad rows are skipped on attach and
			// detach.
			if (holder instanceof RingtoneViewHolder) {
				RingtoneViewHolder viewHolder = (RingtoneViewHolder) holder;
				viewHolder.player.getStateLiveData().observe(ThemeRingtonePickerDialogFragment.this, viewHolder.stateObserver);
			}
		}

		@Override
		public void onViewDetachedFromWindow(@NonNull final RecyclerView.ViewHolder holder) {
			super.onViewDetachedFromWindow(holder);
			if (holder instanceof RingtoneViewHolder) {
				RingtoneViewHolder viewHolder = (RingtoneViewHolder) holder;
				viewHolder.player.getStateLiveData().removeObserver(viewHolder.stateObserver);
			}
		}

		@Override
		public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
			if (holder instanceof RingtoneViewHolder) {
				RingtoneViewHolder viewHolder = (RingtoneViewHolder) holder;
				// The cast relies on getItemViewType having returned 1 for this position, so the
				// element is a RingtoneItem.
				ThemeRingtoneRepository.RingtoneItem item = (ThemeRingtoneRepository.RingtoneItem) listItems.get(position);
				viewHolder.ringtone = item.ringtone;
				viewHolder.player = ringtonePlayer;
				viewHolder.txtRingtoneTitle.setText(viewHolder.ringtone.title);
				viewHolder.txtCategoryName.setText(themeRingtoneRepository.getRingtoneTitle(viewHolder.ringtone.categoryId));
				viewHolder.txtDuration.setText(DateUtils.formatElapsedTime(viewHolder.ringtone.duration));
				if (item.selected) {
					viewHolder.card.setCardBackgroundColor(ContextCompat.getColor(requireContext(), R.color.semi_grey_bg));
				}
				else {
					viewHolder.card.setCardBackgroundColor(Color.TRANSPARENT);
				}

				int string_crc32 = Core.CRC32(viewHolder.ringtone.id.getBytes(StandardCharsets.UTF_8));
				int backgroundColor = RandomThemeColors.randomThemeColor(requireContext(), false, string_crc32, true);
				viewHolder.avatar.setAvatarBackgroundColor(backgroundColor);
				int ringtoneType = themeRingtoneRepository.getRingtoneIndex(viewHolder.ringtone);
				if (ringtoneType == 2) {
					viewHolder.imgLockedStatus.setImageResource(R.drawable.ic_locked_status);
					ImageViewCompat.setImageTintList(viewHolder.imgLockedStatus, ContextCompat.getColorStateList(requireContext(), R.color.adaptive_white));
				}
				else if (ringtoneType == 1) {
					viewHolder.imgLockedStatus.setImageResource(R.drawable.unlock_vector);
					ImageViewCompat.setImageTintList(viewHolder.imgLockedStatus, ContextCompat.getColorStateList(requireContext(), R.color.answer));
				}
				else {
					viewHolder.imgLockedStatus.setImageResource(0);
				}

				viewHolder.itemView.setOnClickListener(view -> onItemClick(viewHolder, view));
			}
			else if (holder instanceof DividerViewHolder) {
				DividerViewHolder viewHolder = (DividerViewHolder) holder;
			}
			else {
				NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
				// Ad rows hand the NativeAd at this position to NbbNativeAdUtils.showAd, which
				// fills the row's FrameLayout.
				NbbNativeAdUtils.showAd(requireActivity(), viewHolder.container, (NativeAd) listItems.get(position), false);
			}
		}

		@Override
		public int getItemViewType(final int position) {
			Object item = listItems.get(position);
			// Ads are recognised by type. Among ringtone items, the header line is told apart only
			// by its id string, compared ignoring case.
			if (item instanceof NativeAd) {
				return 0;
			}
			ThemeRingtoneRepository.RingtoneItem ringtoneItem = (ThemeRingtoneRepository.RingtoneItem) item;
			String ringtoneId = ringtoneItem.ringtone.id;
			if (ringtoneId.equalsIgnoreCase("id_nbb_ringtone_header_line")) {
				return 2;
			}
			else {
				return 1;
			}
		}

		private void onItemClick(final RingtoneViewHolder holder, final View view) {
			lastAction = actionPreview;
			String ringtoneId = holder.ringtone.id;
			// Unlike the recent list, this handler stores the selection only after playback has
			// started, so a blocked preview leaves the previous selection in place.
			if (ringtoneId.equalsIgnoreCase("0000000000000000")) {
				if (!Settings.System.canWrite(requireContext())) {
					return;
				}
				Uri deviceDefaultRingtone = RingtoneManager.getActualDefaultRingtoneUri(requireContext(), RingtoneManager.TYPE_RINGTONE);
				if (deviceDefaultRingtone == null) {
					return;
				}
				holder.player.play(ringtoneId, deviceDefaultRingtone.toString());
				themeRingtoneRepository.setSelectedRingtone(ringtoneId, false);
			}
			else if (ringtoneId.equalsIgnoreCase("0000000000000001")) {
				// The "has_no_bgm" toast is shown when the theme id is empty, the theme is not
				// found, or a non-custom theme reports no background music. Custom themes play by
				// name without the hasBgm check.
				if (CallThemeDefaults.isEmpty(themeId)) {
					ToastMaker.makeText(
							requireContext(), getString(R.string.has_no_bgm), 0).show();
				}
				else {
					CallThemeDetail callTheme = callThemesRepository.findThemeById(themeId);
					if (callTheme != null) {
						if (CustomThemeManager.isCustomThemeId(themeId)) {
							holder.player.play(ringtoneId, callTheme.name);
							themeRingtoneRepository.setSelectedRingtone(ringtoneId, false);
						}
						else if (callTheme.hasBgm()) {
							holder.player.play(ringtoneId, callTheme.previewUrl);
							themeRingtoneRepository.setSelectedRingtone(ringtoneId, false);
						}
						else {
							ToastMaker.makeText(
									requireContext(), getString(R.string.has_no_bgm), 0).show();
						}
					}
					else {
						ToastMaker.makeText(
								requireContext(), getString(R.string.has_no_bgm), 0).show();
					}
				}
			}
			else {
				String ringtoneUri = ringtoneRepository.getRingtoneUri(ringtoneId);
				holder.player.play(ringtoneId, ringtoneUri);
				// Selection follows playback, then the premium screen is requested when canDelete
				// reports true. The sheet stays open either way.
				themeRingtoneRepository.setSelectedRingtone(ringtoneId, false);
				if (themeRingtoneRepository.canDelete(holder.ringtone)) {
					PremiumActivityLauncher.showWhenActive(getChildFragmentManager(), ThemeRingtonePickerDialogFragment.this);
				}
			}
		}

	}

	private class DividerViewHolder extends RecyclerView.ViewHolder {
		private TextView textView;

		public DividerViewHolder(View itemView) {
			super(itemView);
			// The divider layout's root must be a TextView, or this cast throws.
			textView = (TextView) itemView;
		}

	}

	/**
	 * Static because it uses no fragment state. The ad layout's root must be a FrameLayout.
	 */
	private static class NativeAdViewHolder extends RecyclerView.ViewHolder {
		private FrameLayout container;

		public NativeAdViewHolder(View itemView) {
			super(itemView);
			container = (FrameLayout) itemView;
		}

	}

}
