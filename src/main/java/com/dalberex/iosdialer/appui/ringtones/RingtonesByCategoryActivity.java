/*
 * Shows the ringtones of one category, named by intent extras, as a list with native ads mixed in,
 * plus a banner ad when no premium subscription has been bought. The repository's
 * grouped-ringtones LiveData delivers a map keyed by category id. onCategoryLoaded takes this
 * category's array, and rebuildItems merges it with the latest native ads into the shared items
 * list that the adapter reads by position. Each ringtone row listens to the one shared player's
 * state LiveData only while it is attached to the window. Tapping a row's frame plays the
 * ringtone, and tapping the rest of the row opens the related-ringtones screen.
 */
package com.dalberex.iosdialer.appui.ringtones;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dralevo.ads.NbbBannerAd;
import com.dralevo.ads.NbbInterstitialAd;
import com.dralevo.ads.NbbNativeAdUtils;
import com.dralevo.billing.NbbBilling;
import com.dralevo.core.Core;
import com.dralevo.log.NbbLog;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import app.ads.RingtoneNativeAdGroup;
import app.databinding.RingtonesByCategoryBinding;

import app.util2.GradientFactory;
import app.util2.GradientUtils;
import app.util2.RingtoneColors;

import com.gauravk.audiovisualizer.visualizer.CircleLineVisualizer;

import model.Ringtone;

public class RingtonesByCategoryActivity extends AppCompatActivity {

  private RingtonesByCategoryBinding binding;

  private RingtoneListAdapter adapter;
  private NbbRingtoneRepository repository;
  private NbbRingtonePlayer player;

  private String categoryId;
  private String categoryName;
  private int thumbResId;

  private @Nullable NbbInterstitialAd interstitialAd;
  private @Nullable AdView bannerAd;

  /**
   * Fixed once per activity; rebuildItems reseeds random with it each time, so while the ad array
   * is unchanged every rebuild puts the same ad in the same slot.
   */
  private long seed = new Date().getTime();
  private Random random = new Random();
  /**
   * Both arrays start empty so rebuildItems works whichever of the ringtone load or the ad load
   * arrives first; items mixes Ringtone and NativeAd objects.
   */
  private Ringtone[] ringtones = new Ringtone[0];
  private NativeAd[] nativeAds = new NativeAd[0];
  private List<Object> items = new LinkedList<>();

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
        
    return super.onOptionsItemSelected(item);
  }

  @Override
  @SuppressLint("NotifyDataSetChanged")
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }

    binding = RingtonesByCategoryBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    // A missing thumb extra reads as -1.
    Intent intent = getIntent();
    categoryId = intent.getStringExtra("category_id");
    categoryName = intent.getStringExtra("category_name");
    thumbResId = intent.getIntExtra("thumb_res_id", -1);
    
    // A missing or empty category id or name aborts creation with an exception.
    if (categoryId == null || categoryId.isEmpty()) {
      throw new IllegalArgumentException("Category Id cannot be empty");
    }
    
    if (categoryName == null || categoryName.isEmpty()) {
      throw new IllegalArgumentException("Category Id cannot be empty");
    }

    binding.txtTitle.setText(categoryName);

    // The title's measured text width and its text size are passed with the color array to the
    // gradient factory, and the resulting shader is set on the title's paint.
    float textWidth = binding.txtTitle.getPaint().measureText(categoryName);
    binding.txtTitle.getPaint().setShader(GradientFactory.createLinearGradient(
        textWidth,
        binding.txtTitle.getTextSize(),
        getResources().getIntArray(R.array.gradient_colors_array)));
    

    // The adapter must exist before the observers below are registered, because their callbacks
    // reach rebuildItems, which notifies it.
    adapter = new RingtoneListAdapter();
    binding.recyclerViewRingtones.setLayoutManager(new LinearLayoutManager(this));
    binding.recyclerViewRingtones.setAdapter(adapter);

    repository = NbbRingtoneRepository.getInstance(this);
    // A single player serves every row; onBindViewHolder hands this instance to each holder, and
    // rows tell their own state apart by comparing ids.
    player = new NbbRingtonePlayer(this);

    // bind lifecycle aware components
    getLifecycle().addObserver(player.lifecycleObserver);
    
    binding.imgBackToPrevious.setOnClickListener(this::onBackClicked);

    getLifecycle().addObserver(repository.lifecycleObserver);
    repository.getGroupedRingtones().observe(this, this::onCategoryLoaded);
    // The ads that rebuildItems places before every tenth ringtone; the list is rebuilt with them.
    RingtoneNativeAdGroup.getInstance(this).loadAdGroup(this, newNativeAds -> {
      nativeAds = newNativeAds;
      rebuildItems();
    });

    // The remote-config interval is cast to int before it is passed to the interstitial helper.
    int iAdsInterval = (int) NbbRemoteConfigReader.getInstance(this).getLessOftenInterstitialAdsInterval();
    interstitialAd = NbbInterstitialAd.getInstance(this, getString(R.string.admob_interstitial_ringtone), iAdsInterval);
    
    FrameLayout adContainer = binding.adContainer;
    // Premium subscribers never see the banner; other users see it only when the banner unit id
    // resource is non-empty, otherwise the container is hidden.
    boolean hasPremium = NbbBilling.getInstance(this).isPremiumSubsPurchased();
    if (!hasPremium) {
      adContainer.setVisibility(View.VISIBLE);

      String bannerId = getString(R.string.admob_banner_ringtone);

      if (!TextUtils.isEmpty(bannerId)) {
        bannerAd = NbbBannerAd.newInstance(this, bannerId, adContainer);
      } else {
        adContainer.setVisibility(View.GONE);
      }
    } else {
      adContainer.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    // The banner's listener is cleared before it is destroyed, and its views are removed from the
    // container.
    if (bannerAd != null) {
      bannerAd.setAdListener(null);
      bannerAd.destroy();

      binding.adContainer.removeAllViews();
    }
    
    adapter = null;
  }

  @Override
  @SuppressLint("NotifyDataSetChanged")
  protected void onResume() {
    super.onResume();

    // Rebinding every row re-reads each ringtone's lock state from the repository when the screen
    // returns to the foreground.
    if (adapter != null) {
      adapter.notifyDataSetChanged();
    }
  }

  @SuppressLint("NotifyDataSetChanged")
  private void rebuildItems() {
    // Called by both the category observer and the ad callback, so it always rebuilds from
    // scratch. Example: 25 ringtones with 3 ads gives 27 items: ringtones 0-9, an ad, 10-19, an
    // ad, 20-24. With no ads, items holds only the ringtones.
    items.clear();

    random.setSeed(seed);

    int i = 0;
    for (Ringtone rt : ringtones) {
      // a native ad goes before every tenth ringtone
      if (i != 0 && (i % 10) == 0) {
        if (nativeAds.length > 0) {
          // Each slot draws independently, so the same ad can fill more than one slot.
          int n = random.nextInt(nativeAds.length);
          items.add(nativeAds[n]);
        }
      }
      
      items.add(rt);
      
      i++;
    }
    
    adapter.notifyDataSetChanged();
  }

  /**
   * Null emissions are ignored. The map's values are cast to Ringtone[], and a category id absent
   * from the map throws.
   */
  private void onCategoryLoaded(LinkedHashMap map) {
    if (map == null) {
      return;
    }
    
    // Logs the number of categories in the map.
    NbbLog.i(map.size() + "");

    ringtones = (Ringtone[]) map.get(categoryId);
    if (ringtones == null) {
      throw new IllegalStateException("This category doesn't exist!");
    }
    
    rebuildItems();
  }

  /**
   * The observer is created once per holder, so the same instance can be added on attach and
   * removed on detach.
   */
  private static class RingtoneViewHolder extends RecyclerView.ViewHolder {

    private CircleLineVisualizer blobView;
    private ProgressBar progressBar;
    private ImageView playPauseView;
    private ImageView lockedStatusView;
    private SpinKitView bufferingView;
    private TextView titleView;
    private TextView durationView;
    private FrameLayout itemFrame;

    private NbbRingtonePlayer player;
    private Ringtone ringtone;
    private Observer<NbbRingtonePlayer.PlaybackState> playbackObserver;

    public RingtoneViewHolder(View itemView) {
      super(itemView);
      
      this.blobView = itemView.findViewById(R.id.blob);
      this.progressBar = itemView.findViewById(R.id.progressBar);
      this.playPauseView = itemView.findViewById(R.id.imgPlayPause);
      this.lockedStatusView = itemView.findViewById(R.id.imgLockedStatus);
      this.bufferingView = itemView.findViewById(R.id.spinKitBuffering);
      this.titleView = itemView.findViewById(R.id.txtSongTitle);
      this.durationView = itemView.findViewById(R.id.txtDuration);
      this.itemFrame = itemView.findViewById(R.id.frameRingtoneItem);

      this.playbackObserver = state -> updatePlaybackState(itemView, state);
    }

    /**
     * A state whose name doesn't match this row's ringtone id (ignoring case) resets the row to
     * the play icon with zero progress. This relies on ringtone having been set in
     * onBindViewHolder, which the RecyclerView runs before it attaches the view.
     */
    private void updatePlaybackState(View itemView, NbbRingtonePlayer.PlaybackState state) {
      if (state == null) { return; }

      if (!ringtone.id.equalsIgnoreCase(state.name)) {
        progressBar.setProgress(0);
        bufferingView.setVisibility(View.GONE);
        playPauseView.setVisibility(View.VISIBLE);

        Glide.with(itemView.getContext())
            .load(R.drawable.play_vector)
            .into(playPauseView);
        
        return;
      }
      
      // The progress fraction is scaled to a percentage and truncated, e.g. 0.456 gives 45.
      int progress = (int) (state.progress * 100);
      progressBar.setProgress(progress);
      // 2: playing, 1: buffering
      if (state.state == 2) {
        bufferingView.setVisibility(View.GONE);
        playPauseView.setVisibility(View.VISIBLE);

        Glide.with(itemView.getContext())
            .load(R.drawable.pause_vector)
            .into(playPauseView);
      } else if (state.state == 1) {
        bufferingView.setVisibility(View.VISIBLE);
        playPauseView.setVisibility(View.GONE);
      } else {
        bufferingView.setVisibility(View.GONE);
        playPauseView.setVisibility(View.VISIBLE);

        Glide.with(itemView.getContext())
            .load(R.drawable.play_vector).into(playPauseView);
      }
    }
  }

  private static class NativeAdViewHolder extends RecyclerView.ViewHolder {

    private FrameLayout adContainer;

    public NativeAdViewHolder(View itemView) {
      super(itemView);

      // The ad layout's root view must itself be a FrameLayout, or this cast fails.
      this.adContainer = (FrameLayout) itemView;
    }
  }

  private class RingtoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @Override
    public int getItemCount() {
      return items.size();
    }

    @Override
    public int getItemViewType(int position) {
      // 0 marks an ad row and 1 a ringtone row; onCreateViewHolder picks the layout and holder
      // from this value.
      return (items.get(position) instanceof NativeAd) ? 0 : 1;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      if (viewType == 0) {
        View itemView = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.ringtone_item_native_ad, parent, false);

        return new NativeAdViewHolder(itemView);
      } else {
        View itemView = LayoutInflater
            .from(parent.getContext())
            .inflate(R.layout.ringtone_item, parent, false);

        return new RingtoneViewHolder(itemView);
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof RingtoneViewHolder) {
        RingtoneViewHolder ringtoneHolder = (RingtoneViewHolder) holder;
        
        // The cast holds because only non-ad positions get a RingtoneViewHolder.
        Ringtone ringtone = (Ringtone) items.get(position);
        ringtoneHolder.ringtone = ringtone;

        // The colors come from a CRC32 of the UTF-8 id, so a given ringtone gets the same colors
        // on every bind.
        byte[] id = ringtone.id.getBytes(StandardCharsets.UTF_8);
        int idHashCode = Core.CRC32(id);
        int gradientColor = RingtoneColors.getColor(
            RingtonesByCategoryActivity.this, true, idHashCode, true);
        int waveColor = RingtoneColors.getColor(
            RingtonesByCategoryActivity.this, false, idHashCode, true);

        // onViewAttachedToWindow reads this field, so it depends on bind running before attach.
        ringtoneHolder.player = player;
        ringtoneHolder.titleView.setText(ringtone.title);
        ringtoneHolder.durationView.setText(getString(R.string.ringtone_duration, ringtone.duration));
        ringtoneHolder.blobView.setRawAudioBytes(Core.getRawAudioBytes(ringtone.categoryId, ringtone.title));
        ringtoneHolder.blobView.setColor(waveColor);
        ringtoneHolder.blobView.setExtraColors(RingtoneColors.getExtraColors());
        ringtoneHolder.blobView.setDensity(RingtoneColors.getDensity(ringtone.id));
        ringtoneHolder.itemFrame.setBackground(GradientUtils
            .createBackgroundGradient(gradientColor));

        // lock badge depends on the ringtone's unlock state
        int state = repository.getRingtoneState(ringtoneHolder.ringtone);
        if (state == 2) {
          ringtoneHolder.lockedStatusView.setImageResource(R.drawable.ic_locked_status);
          ImageViewCompat.setImageTintList(ringtoneHolder.lockedStatusView, ContextCompat.getColorStateList(
              RingtonesByCategoryActivity.this,
              R.color.white));
        } else if (state == 1) {
          ringtoneHolder.lockedStatusView.setImageResource(R.drawable.unlock_vector);
          ImageViewCompat.setImageTintList(ringtoneHolder.lockedStatusView, ContextCompat.getColorStateList(
              RingtonesByCategoryActivity.this,
              R.color.answer));
        } else {
          // Clearing the image matters for recycled holders that showed a badge for an earlier
          // ringtone.
          ringtoneHolder.lockedStatusView.setImageResource(0);
        }

        // The listeners are reset on every bind, and the handlers read holder.ringtone when the
        // click happens, so they act on the ringtone currently bound.
        ringtoneHolder.itemView.setOnClickListener(v ->
            openRelatedRingtones(ringtoneHolder, v));
        ringtoneHolder.itemFrame.setOnClickListener(v ->
            playRingtone(ringtoneHolder, v));
      } else {
        NativeAdViewHolder adHolder = (NativeAdViewHolder) holder;
        NativeAd ad = (NativeAd) items.get(position);
        NbbNativeAdUtils.showAd(RingtonesByCategoryActivity.this, adHolder.adContainer, ad, false);
      }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
      super.onViewAttachedToWindow(holder);
      
      if (holder instanceof RingtoneViewHolder) {
        RingtoneViewHolder ringtoneHolder = (RingtoneViewHolder) holder;
        // With the activity as owner, LiveData sends its latest value straight away while the
        // activity is active, so a newly visible row shows the current playback state.
        ringtoneHolder.player.getStateLiveData().observe(RingtonesByCategoryActivity.this,
            ringtoneHolder.playbackObserver);
      }


    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
      super.onViewDetachedFromWindow(holder);
      
      if (holder instanceof RingtoneViewHolder) {
        RingtoneViewHolder ringtoneHolder = (RingtoneViewHolder) holder;
        // Detached or recycled holders stop receiving updates until they are attached again.
        ringtoneHolder.player.getStateLiveData().removeObserver(ringtoneHolder.playbackObserver);
      }

    }

    private void openRelatedRingtones(RingtoneViewHolder holder, View view) {
      // The related screen gets the ringtone's own category id and its id.
      Intent intent = new Intent(RingtonesByCategoryActivity.this,
          RelatedRingtonesNavActivity.class);
      intent.putExtra("category_id", holder.ringtone.categoryId);
      intent.putExtra("ringtone_id", holder.ringtone.id);

      startActivity(intent);
    }

    private void playRingtone(RingtoneViewHolder holder, View view) {
      // The repository resolves the URI from the id; the resulting playback state comes back
      // through the rows' observers.
      String uri = repository.getRingtoneUri(holder.ringtone.id);
      holder.player.play(holder.ringtone.id, uri);
    }
  }

  /**
   * The back arrow closes the screen, as the home action does.
   */
  private void onBackClicked(View view) {
    finish();
  }
}
