/*
 * Shows one category of call themes, chosen by the "key" argument, as a two-column grid fed by the
 * repository's LiveData map. Each map update replaces the themes array and redraws the whole grid.
 * Each cell loads a thumbnail through Glide, sets badges and shows cached caller info. One muted,
 * looping ExoPlayer is built in onResume and released in onPause and onDestroyView; it is lent to
 * any attached cell whose player view is visible, and those cells are tracked in boundHolders.
 * Tapping the custom-theme entry passes through a video-permission check before an editor opens;
 * any other theme opens CallThemeActivity.
 */
package sydarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import androidx.media3.exoplayer.ExoPlayer;

import thememanager.ThemeManager;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.themes.callthemes.CallThemeActivity;
import com.dalberex.iosdialer.appui.themes.customthemes.CustomThemeManager;
import com.dalberex.iosdialer.appui.themes.customthemes.CustomThemesActivity;
import com.dalberex.iosdialer.appui.themes.customthemes.MediaPickEditActivity;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.bumptech.glide.Glide;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import app.dialogs.PhotoVideoStoragePermissionDialogFragment;
import app.databinding.ThemeByCategoryBinding;
import app.util2.RandomPaletteColors;
import app.util2.SystemUtils;

import callerinfo.CallerInfo;
import callerinfo.CallerInfoRepository;

import toast.ToastMaker;

import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import app.permission.PermissionUtils;

import androidx.media3.datasource.DefaultDataSource;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.HashSet;
import java.util.LinkedHashMap;

public class CallThemeTabFragment extends Fragment {

  /**
   * Drives the scroll-to-top animation. The speed is 12.5 ms per inch divided by the screen
   * density, in ms per pixel; at 480 dpi that is about 0.026 ms per pixel, so 1000 px take roughly
   * 26 ms.
   */
  public class SlowSmoothScroller extends LinearSmoothScroller {
    public SlowSmoothScroller(Context ctx) {
      super(ctx);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
      final float MILLISECONDS_PER_INCH = 12.5f;
      return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
    }
  }

  private CallThemesRepository themesRepository;
  private ThemeAdapter adapter;
  private ThemeByCategoryBinding binding;
  private CallerInfoRepository contactInfoCache;
  private ThemeManager fileCache;
  private CustomThemeManager customThemeManager;

  private ContactSpecificPref contactPref;

  private String filterKey;
  private ExoPlayer player;
  private String eventId;
  /**
   * Starts empty so getItemCount returns 0 until the first LiveData value arrives.
   */
  private CallThemeDetail[] themes = new CallThemeDetail[0];
  /**
   * Holders currently attached to the window. They are added in onViewAttachedToWindow, removed on
   * detach and cleared in onDestroyView. The lifecycle methods walk this set to hand the shared
   * player out and take it back.
   */
  private HashSet<ThemeViewHolder> boundHolders = new HashSet<>();

  /**
   * Deletes only when the positive button is pressed; cancel just closes the dialog. Button colors
   * are set after show() because AlertDialog creates its buttons only when shown, so getButton
   * would return null earlier.
   */
  private void confirmDeleteTheme(final String id) {
    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
    builder.setTitle(getString(R.string.confirm));
    builder.setMessage(getString(R.string.action_delete_custom_theme_message));
    builder.setNegativeButton(getString(R.string.common_nbb_action_cancel), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setPositiveButton(getString(R.string.action_delete), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        themesRepository.deleteTheme(id);
      }
    });
    final AlertDialog dialog = builder.show();
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        .setTextColor(ContextCompat.getColor(requireContext(), R.color.red_foreground));
    dialog.getButton(DialogInterface.BUTTON_POSITIVE)
        .setTextColor(ContextCompat.getColor(requireContext(), R.color.main_app_color));
  }

  /**
   * Does nothing while a player exists, so repeated onResume calls never build a second one. The
   * player loops a bundled asset video, muted, and starts as soon as it is prepared.
   */
  private void initPlayer() {
    if (player == null) {
      player = new ExoPlayer.Builder(requireContext()).build();
      DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(requireContext());

      ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
          .createMediaSource(MediaItem.fromUri("file:///android_asset/empty_custom_cover_diy.mp4"));
      player.setVolume(0f);
      player.setMediaSource(mediaSource);
      player.setRepeatMode(Player.REPEAT_MODE_ALL);
      player.setPlayWhenReady(true);
      player.prepare();
    }
  }

  /**
   * When every video permission is held, posts the runnable to the main-thread handler and returns
   * true; posting defers it until the current click finishes. Otherwise it returns false, creates
   * a fresh event id, observes that event for the view's lifetime and shows the permission dialog.
   * The runnable then runs only through onPermissionResult.
   */
  private boolean runWhenPermitted(Runnable runnable) {
    String[] permissions = SystemUtils.videoPermissions;
    if (!PermissionUtils.hasAllPermissions(requireContext(), permissions)) {
      eventId = NbbEvent2.newEventId();
      NbbEvent2.getInstance().getEvent(eventId)
          .observe(getViewLifecycleOwner(), data -> onPermissionResult(runnable, data));

      PhotoVideoStoragePermissionDialogFragment.showIfNotShown(getChildFragmentManager(),
          eventId);
    } else {
      if (runnable != null) {
        new Handler().post(runnable);
      }
      return true;
    }
    return false;
  }

  /**
   * A null bundle is ignored. Result 0 shows a confirmation toast and posts the runnable, -1 shows
   * a toast asking for the permission, and any other value is only logged.
   */
  private void onPermissionResult(Runnable runnable, Bundle bundle) {
    if (bundle == null) {
      return;
    }

    if (NbbEvent2.getInt(bundle) == 0) {//Permission granted.
      ToastMaker.makeText(requireContext(), R.string.msg_permission_granted, Toast.LENGTH_SHORT)
          .show();
      if (runnable != null) {
        new Handler().post(runnable);
      }
    } else if (NbbEvent2.getInt(bundle) == -1) {//User did not grant permission
      ToastMaker.makeText(requireContext(), R.string.error_please_grant_permission,
          Toast.LENGTH_SHORT).show();
    } else {
      NbbLog.i("Illegal statement: should not run here");
    }
  }

  /**
   * Compared with the first visible position: at position 21 the scroll-to-top button shows, at 20
   * or below it hides.
   */
  private final int scrollThreshold = 20;

  /**
   * Smooth-scrolls the grid back to position 0 using SlowSmoothScroller; if the grid has no layout
   * manager, nothing happens.
   */
  private void scrollToTop(final View v) {
    RecyclerView.SmoothScroller smoothScroller = new SlowSmoothScroller(requireContext());
    smoothScroller.setTargetPosition(0);

    RecyclerView.LayoutManager layoutManager = binding.themeRecyclerView.getLayoutManager();
    if (layoutManager != null) {
      layoutManager.startSmoothScroll(smoothScroller);
    }
  }

  /**
   * The map holds one array per category, and only the entry for filterKey matters. A map without
   * that key leaves the current list untouched. A null array shows the empty text but keeps the
   * previous themes. An empty array shows the empty text and empties the grid.
   */
  private void onThemesChanged(@Nullable LinkedHashMap<String, CallThemeDetail[]> map) {
    if (map == null) {
      return;
    }

    if (!map.containsKey(filterKey)) {
      return;
    }

    CallThemeDetail[] data = map.get(filterKey);

    if (data == null) {
      binding.itemsEmptyText.setVisibility(View.VISIBLE);
      return;
    }
    if (data.length == 0) {
      binding.itemsEmptyText.setVisibility(View.VISIBLE);
    } else {
      binding.itemsEmptyText.setVisibility(View.GONE);
    }
    themes = data;
    adapter.notifyDataSetChanged();
  }

  /**
   * Stores the category under "key" and the optional contact preference under "arg_csp"; onCreate
   * reads both back under the same names.
   */
  public static CallThemeTabFragment newInstance(String key, ContactSpecificPref contactPref) {
    CallThemeTabFragment fragment = new CallThemeTabFragment();
    Bundle bundle = new Bundle();
    bundle.putString("key", key);
    if (contactPref != null) {
      bundle.putParcelable("arg_csp", contactPref);
    }
    fragment.setArguments(bundle);
    return fragment;
  }

  /**
   * Lends the player only to cells whose player view is visible. In onBindViewHolder that is only
   * the custom-theme entry while no custom themes exist. Does nothing between onPause and
   * onResume, while the player is null.
   */
  private void attachPlayer(ThemeViewHolder holder) {
    if (player == null) {
      return;
    }

    if (holder.playerView.getVisibility() == View.VISIBLE) {
      holder.playerView.setPlayer(player);
      holder.playerView.requestFocus();
      player.play();
    }
  }

  /**
   * Stop, release and null the player, so the next initPlayer call builds a new one.
   */
  private void releasePlayer() {
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }
  }

  //region Lifecycle
  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are read once per fragment instance. filterKey is later used in onBindViewHolder,
    // so instances should come from newInstance.
    if (getArguments() != null) {
      filterKey = getArguments().getString("key");
      contactPref = (ContactSpecificPref) getArguments().getParcelable("arg_csp");
    }
    this.themesRepository = CallThemesRepository.getInstance(this.requireContext());
    this.contactInfoCache = CallerInfoRepository.getInstance(requireContext());
    this.fileCache = ThemeManager.getInstance(requireContext());
  }

  @Override @SuppressLint("NotifyDataSetChanged")
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    // Inflated without a parent. binding is nulled in onDestroyView, so view code must only run
    // while the view exists.
    binding = ThemeByCategoryBinding.inflate(inflater);
    return binding.getRoot();
  }

  /**
   * Releases the player, unhooks it from every tracked cell, then clears the set so holders from
   * the old view are not touched by a later onResume.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();
    releasePlayer();
    for (ThemeViewHolder holder : boundHolders) {
      holder.playerView.setPlayer(null);
    }
    boundHolders.clear();
    binding = null;
  }

  /**
   * Releases the player and unhooks the views, but keeps boundHolders so onResume can reattach the
   * same cells.
   */
  @Override public void onPause() {
    super.onPause();
    releasePlayer();
    for (ThemeViewHolder holder : boundHolders) {
      holder.playerView.setPlayer(null);
    }
  }

  /**
   * Rebuilds the player and offers it to every attached cell; attachPlayer only attaches cells
   * whose player view is visible. On the first resume the set may still be empty, and cells then
   * get the player in onViewAttachedToWindow.
   */
  @Override public void onResume() {
    super.onResume();
    initPlayer();
    for (ThemeViewHolder holder : boundHolders) {
      attachPlayer(holder);
    }
  }

  @Override @SuppressLint("NotifyDataSetChanged")
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    NbbLog.i("PermissionCheck", "ArrowThemesPagerFragment onSetup");
    // GridLayoutManager extends LinearLayoutManager, which is what lets the scroll listener below
    // cast it.
    binding.themeRecyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 2));

    adapter = new ThemeAdapter();
    binding.themeRecyclerView.setAdapter(adapter);
    binding.themeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
      }

      // Rechecks the first visible position on every scroll-state change to toggle the
      // scroll-to-top button against scrollThreshold.
      @Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        int firstVisibleItemPosition =
            ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstVisibleItemPosition > scrollThreshold) {
          binding.btnScrollToTop.setVisibility(View.VISIBLE);
        } else {
          binding.btnScrollToTop.setVisibility(View.GONE);
        }
      }
    });
    binding.btnScrollToTop.setOnClickListener(v -> scrollToTop(v));

    // Observed with the view lifecycle owner, so updates stop once the view is destroyed and
    // binding is null.
    themesRepository.getThemesLiveData().observe(getViewLifecycleOwner(), map -> onThemesChanged(map));

    this.customThemeManager = CustomThemeManager.getInstance(requireContext());
    // Ties the custom theme manager's observer to the view lifecycle rather than the fragment's.
    getViewLifecycleOwner().getLifecycle().addObserver(this.customThemeManager.lifecycleObserver);
  }
  //endregion Lifecycle

  static class ThemeViewHolder extends RecyclerView.ViewHolder {
    private ImageView thumbnail;
    private ImageView folderIcon;
    private ImageView lockIcon;
    private ImageView deleteIcon;
    private ImageView bgmIcon;

    private ImageView profileImage;
    private AppCompatTextView profileName;
    private LinearLayout folderCover;
    private TextView counterText;
    private PlayerView playerView;

    /**
     * The player view starts hidden with default artwork; only onBindViewHolder makes it visible.
     */
    public ThemeViewHolder(@NonNull View view) {
      super(view);
      thumbnail = view.findViewById(com.dralevo.R.id.image);
      folderIcon = view.findViewById(R.id.imgThemeFolder);
      lockIcon = view.findViewById(R.id.imgIsLocked);
      deleteIcon = view.findViewById(R.id.imgDeleteDownloadedTheme);
      bgmIcon = view.findViewById(R.id.imgIsBgm);

      profileImage = view.findViewById(R.id.fakePersonProfileImage);
      profileName = view.findViewById(R.id.fakeProfileName);
      folderCover = view.findViewById(R.id.linThemesCoverFolder);
      counterText = view.findViewById(R.id.txtThemeCounter);
      playerView = view.findViewById(R.id.playerView);
      playerView.setDefaultArtwork(
          AppCompatResources.getDrawable(view.getContext(), R.drawable.custom_theme_0000000000000001));
      playerView.setVisibility(View.GONE);
    }
  }

  /**
   * Reads the outer themes array directly, so each replacement of that array must be followed by
   * notifyDataSetChanged, as onThemesChanged does.
   */
  class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
    @NonNull @Override public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
        int viewType) {
      View view = getLayoutInflater().inflate(R.layout.list_item_theme_gallery, parent, false);
      return new ThemeViewHolder(view);
    }

    /**
     * Tracks the cell before offering it the player, so later pause and resume cycles reach it as
     * well.
     */
    @Override public void onViewAttachedToWindow(@NonNull ThemeViewHolder holder) {
      boundHolders.add(holder);
      attachPlayer(holder);
    }

    /**
     * Takes the player back before untracking the cell, so a detached cell never keeps the shared
     * player.
     */
    @Override public void onViewDetachedFromWindow(@NonNull ThemeViewHolder holder) {
      holder.playerView.setPlayer(null);
      boundHolders.remove(holder);
    }

    /**
     * Holders are recycled, so every per-cell view is reset first; otherwise a cell would keep the
     * player, badges or image of the theme it showed before.
     */
    @Override public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
      final CallThemeDetail theme = themes[position];
      holder.playerView.setPlayer(null);
      holder.playerView.setVisibility(View.GONE);
      holder.thumbnail.setImageResource(0);
      holder.folderCover.setVisibility(View.GONE);
      holder.deleteIcon.setVisibility(View.GONE);
      holder.bgmIcon.setVisibility(View.GONE);
      holder.lockIcon.setVisibility(View.GONE);

      // The custom-theme entry is drawn as a folder cover with the current number of custom
      // themes.
      if (CustomThemeManager.isCustomThemeEntry(theme.id)) {
        holder.folderCover.setVisibility(View.VISIBLE);
        holder.folderIcon.setImageResource(R.drawable.custom_themes_folder_shadow_vector);
        holder.counterText.setText(String.format(getString(R.string.custom_themes_count),
            themesRepository.getCustomThemeCount()));
        // With no custom themes, this cell alone shows the player view. The player is unhooked
        // from every other attached cell and their views are hidden, so only one cell plays the
        // video. The player itself is attached when this cell is attached to the window.
        if (themesRepository.getCustomThemeCount() == 0) {
          for (ThemeViewHolder viewHolder : boundHolders) {
            viewHolder.playerView.setPlayer(null);
            viewHolder.playerView.setVisibility(View.GONE);
          }
          holder.playerView.setVisibility(View.VISIBLE);
        } else {
          Glide.with(CallThemeTabFragment.this)
              .load(theme.path)
              .placeholder(new ColorDrawable(
                  RandomPaletteColors.randomPaletteColor(theme.id.hashCode(), true)))
              .into(holder.thumbnail);
        }
      } else {
        // Music badge when the theme has background music.
        if (theme.hasBgm()) {
          holder.bgmIcon.setVisibility(View.VISIBLE);
        } else {
          holder.bgmIcon.setVisibility(View.GONE);
        }
        // The lock badge follows the accessibility check: it shows when isThemeAccessible returns
        // true and hides otherwise.
        if (CallThemesRepository.isThemeAccessible(requireContext(), theme)) {
          holder.lockIcon.setVisibility(View.VISIBLE);
        } else {
          holder.lockIcon.setVisibility(View.GONE);
        }
        // The placeholder color is derived from the theme id's hashCode, so the same theme gets
        // the same color on every bind.
        Glide.with(CallThemeTabFragment.this)
            .load(theme.path)
            .placeholder(new ColorDrawable(
                RandomPaletteColors.randomPaletteColor(theme.id.hashCode(), true)))
            .into(holder.thumbnail);
      }

      // The delete icon appears only in the "downloaded" category; the comparison ignores case.
      if (filterKey.equalsIgnoreCase("downloaded")) {
        holder.deleteIcon.setVisibility(View.VISIBLE);
      } else {
        holder.deleteIcon.setVisibility(View.GONE);
      }

      // Caller info is looked up by the hashCode of the theme id; profile views are updated only
      // when an entry exists.
      CallerInfo cached = contactInfoCache.getCallerInfo(theme.id.hashCode());
      if (cached != null) {
        Glide.with(CallThemeTabFragment.this)
            .load(cached.photo)
            .placeholder(R.drawable.person_recent)
            .circleCrop()
            .into(holder.profileImage);
        holder.profileName.setText(cached.name);
      }

      // Listeners are reassigned on every bind so they capture this position's theme instead of a
      // recycled one.
      holder.itemView.setOnClickListener(v -> onThemeClicked(theme, v));
      holder.deleteIcon.setOnClickListener(v -> onDeleteClicked(theme, v));
    }

    /**
     * Custom-theme taps go through the permission check first; other themes open CallThemeActivity
     * with the theme id and, if present, the contact preference.
     */
    private void onThemeClicked(CallThemeDetail theme, View v) {
      if (CustomThemeManager.isCustomThemeEntry(theme.id)) {
        runWhenPermitted(() -> openCustomThemeEditor());
      } else {
        Intent i = new Intent(requireContext(), CallThemeActivity.class);
        i.putExtra("id", theme.id);
        if (contactPref != null) {
          i.putExtra("arg_csp", contactPref);
        }
        startActivity(i);
      }
    }

    private void onDeleteClicked(CallThemeDetail theme, View v) {
      confirmDeleteTheme(theme.id);
    }

    /**
     * The count is read at tap time: zero custom themes opens MediaPickEditActivity, otherwise
     * CustomThemesActivity opens. The contact preference is passed along either way.
     */
    private void openCustomThemeEditor() {
      Intent i;
      if (themesRepository.getCustomThemeCount() == 0) {
        i = new Intent(requireContext(), MediaPickEditActivity.class);
      } else {
        i = new Intent(requireContext(), CustomThemesActivity.class);
      }

      if (contactPref != null) {
        i.putExtra("arg_csp", contactPref);
      }
      startActivity(i);
    }

    @Override public int getItemCount() {
      return CallThemeTabFragment.this.themes.length;
    }
  }
}
