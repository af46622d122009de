/*
 * Searches ringtones: every change to the search bar text is sent to the repository as the query,
 * and each list from the repository's search-results LiveData replaces what is shown. onResume
 * resends the current text, so results are requested again whenever the screen comes back. Rows
 * listen to the shared player's state only while attached to the window. Tapping a row's frame
 * plays the ringtone, and tapping the rest of the row opens related ringtones.
 */
package com.dalberex.iosdialer.appui.ringtones;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.bumptech.glide.Glide;
import com.gauravk.audiovisualizer.visualizer.CircleLineVisualizer;
import com.github.ybq.android.spinkit.SpinKitView;
import com.dralevo.core.Core;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.databinding.SearchRingtoneBinding;

import app.util2.GradientUtils;
import app.util2.RingtoneColors;

import model.Ringtone;

public class SearchRingtoneActivity extends AppCompatActivity {

  private SearchRingtoneBinding binding;

  private SearchResultsAdapter adapter;
  private NbbRingtoneRepository repository;
  /**
   * Marked non-null but assigned only in onCreate; every use happens after that.
   */
  private @NonNull NbbRingtonePlayer player;
  /**
   * Starts empty so the adapter reports no rows before the first result arrives.
   */
  private List<Ringtone> results = new ArrayList<>();

  private TextWatcher queryWatcher;

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    binding = SearchRingtoneBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());
    if (getSupportActionBar() != null) {
      getSupportActionBar().hide();
    }

    adapter = new SearchResultsAdapter();
    binding.recyclerViewRingtones.setLayoutManager(new LinearLayoutManager(this));
    binding.recyclerViewRingtones.setAdapter(adapter);

    repository = NbbRingtoneRepository.getInstance(this);
    getLifecycle().addObserver(repository.lifecycleObserver);

    player = new NbbRingtonePlayer(this);
    getLifecycle().addObserver(player.lifecycleObserver);

    // Null emissions are ignored; an empty list shows the empty-results label and clears the rows.
    repository.getSearchResults().observe(this, new Observer<List<Ringtone>>() {
      @SuppressLint("NotifyDataSetChanged")
      @Override
      public void onChanged(List<Ringtone> ringtones) {
        if (ringtones == null) {
          return;
        }

        if (ringtones.size() > 0) {
          binding.itemsEmptyText.setVisibility(View.GONE);
        } else {
          binding.itemsEmptyText.setVisibility(View.VISIBLE);
        }

        // The adapter reads the emitted list directly, without a copy.
        results = ringtones;
        adapter.notifyDataSetChanged();
      }
    });
    
    // Only onTextChanged does any work, and it sends the whole current text on each change, e.g.
    // typing "ab" sends "a" and then "ab".
    queryWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null) { return; }

        repository.setSearchQuery(s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    };
    
    binding.itemsSearchBar.addTextChangedListener(queryWatcher);

    binding.imgBackToPrevious.setOnClickListener(this::onBackClicked);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    adapter = null;
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This also runs right after onCreate, so the first query goes out even if the user hasn't
    // typed anything.
    submitQuery();
  }

  private void submitQuery() {
    Editable editable = binding.itemsSearchBar.getText();
    // getText may return null, so the query is sent only when there is text to read.
    if (editable != null) {
      String search = editable.toString();
      repository.setSearchQuery(search);
    }
  }

  /**
   * The observer is created once per holder so the same instance can be added on attach and
   * removed on detach.
   */
  private static class SearchRingtoneViewHolder extends RecyclerView.ViewHolder {

    private CircleLineVisualizer visualizer;
    private ProgressBar progressBar;
    private ImageView playPauseView;
    private ImageView lockedStatusView;
    private SpinKitView bufferingView;
    private TextView titleView;
    private TextView durationView;
    private FrameLayout itemFrame;

    private @NonNull NbbRingtonePlayer player;
    private Ringtone ringtone;
    private Observer<NbbRingtonePlayer.PlaybackState> playbackObserver;

    public SearchRingtoneViewHolder(View itemView) {
      super(itemView);

      visualizer = itemView.findViewById(R.id.blob);
      progressBar = itemView.findViewById(R.id.progressBar);
      playPauseView = itemView.findViewById(R.id.imgPlayPause);
      lockedStatusView = itemView.findViewById(R.id.imgLockedStatus);
      bufferingView = itemView.findViewById(R.id.spinKitBuffering);
      titleView = itemView.findViewById(R.id.txtSongTitle);
      durationView = itemView.findViewById(R.id.txtDuration);
      itemFrame = itemView.findViewById(R.id.frameRingtoneItem);

      playbackObserver = state -> updatePlaybackState(itemView, state);
    }

    /**
     * A state naming another ringtone (ids compared ignoring case) resets the row to the play icon
     * with zero progress. ringtone must already be bound, which holds because the RecyclerView
     * binds before it attaches.
     */
    private void updatePlaybackState(View itemView, NbbRingtonePlayer.PlaybackState state) {
      if (state == null) { return; }

      playPauseView.setVisibility(View.VISIBLE);
      if (!ringtone.id.equalsIgnoreCase(state.name)) {
        bufferingView.setVisibility(View.GONE);
        playPauseView.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        Glide.with(itemView.getContext())
            .load(R.drawable.play_vector)
            .into(playPauseView);
        return;
      }
      
      // A progress fraction of 0.75 gives 75.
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

  private class SearchResultsAdapter extends RecyclerView.Adapter<SearchRingtoneViewHolder> {

    @Override
    public int getItemCount() {
      return results.size();
    }

    @Override
    @NonNull
    public SearchRingtoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      View itemView = LayoutInflater
          .from(parent.getContext())
          .inflate(R.layout.ringtone_item, parent, false);

      return new SearchRingtoneViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SearchRingtoneViewHolder holder, int position) {
      // Positions index the latest results list directly.
      Ringtone ringtone = results.get(position);
      holder.ringtone = ringtone;

      // The colors come from a CRC32 of the UTF-8 id, so a ringtone keeps the same colors on every
      // bind.
      byte[] id = ringtone.id.getBytes(StandardCharsets.UTF_8);
      int idHashCode = Core.CRC32(id);
      int gradientColor = RingtoneColors.getColor(SearchRingtoneActivity.this, true, idHashCode, true);
      int waveColor = RingtoneColors.getColor(SearchRingtoneActivity.this, false, idHashCode, true);
      // onViewAttachedToWindow reads this field, so binding must come first.
      holder.player = player;
      holder.titleView.setText(ringtone.title);
      holder.durationView.setText(getString(R.string.ringtone_duration, ringtone.duration));
      holder.visualizer.setRawAudioBytes(Core.getRawAudioBytes(ringtone.categoryId, ringtone.title));
      holder.visualizer.setColor(waveColor);
      holder.visualizer.setExtraColors(RingtoneColors.getExtraColors());
      holder.visualizer.setDensity(RingtoneColors.getDensity(ringtone.id));
      holder.itemFrame.setBackground(GradientUtils.createBackgroundGradient(gradientColor));

      // lock badge depends on the ringtone's unlock state
      int state = repository.getRingtoneState(holder.ringtone);
      if (state == 2) {
        holder.lockedStatusView.setImageResource(R.drawable.ic_locked_status);
        ImageViewCompat.setImageTintList(holder.lockedStatusView, ContextCompat
            .getColorStateList(SearchRingtoneActivity.this, R.color.white));
      } else if (state == 1) {
        holder.lockedStatusView.setImageResource(R.drawable.unlock_vector);
        ImageViewCompat.setImageTintList(holder.lockedStatusView, ContextCompat
            .getColorStateList(SearchRingtoneActivity.this, R.color.answer));
      } else {
        // Clearing the image removes a badge left over from an earlier ringtone on a recycled
        // holder.
        holder.lockedStatusView.setImageResource(0);
      }

      // The listeners are reset on each bind and read holder.ringtone when clicked, so they act on
      // the current result.
      holder.itemView.setOnClickListener(v ->
          openRelatedRingtones(holder, v));
      holder.itemFrame.setOnClickListener(v ->
          playRingtone(holder, v));
    }

    @Override
    public void onViewAttachedToWindow(@NonNull SearchRingtoneViewHolder holder) {
      super.onViewAttachedToWindow(holder);
      
      // With the activity as owner, the latest playback state is delivered as soon as the row
      // becomes visible.
      holder.player.getStateLiveData().observe(SearchRingtoneActivity.this,
          holder.playbackObserver);
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull SearchRingtoneViewHolder holder) {
      super.onViewDetachedFromWindow(holder);

      // Stops updates to rows that scrolled away or were recycled.
      holder.player.getStateLiveData().removeObserver(holder.playbackObserver);
    }

    private void openRelatedRingtones(SearchRingtoneViewHolder holder, View view) {
      Intent intent = new Intent(SearchRingtoneActivity.this,
          RelatedRingtonesNavActivity.class);
      intent.putExtra("category_id", holder.ringtone.categoryId);
      intent.putExtra("ringtone_id", holder.ringtone.id);

      startActivity(intent);
    }

    private void playRingtone(SearchRingtoneViewHolder holder, View view) {
      // The URI is looked up by id; the playback state then returns through the rows' observers.
      String uri = repository.getRingtoneUri(holder.ringtone.id);
      holder.player.play(holder.ringtone.id, uri);
    }
      
  }
  
  /**
   * The back arrow closes the screen.
   */
  private void onBackClicked(View view) {
    finish();
  }

}
