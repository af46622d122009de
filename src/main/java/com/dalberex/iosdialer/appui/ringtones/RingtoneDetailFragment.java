/*
 * Shows a card for one ringtone: its title, duration, lock icon, a blob visualizer, a colored
 * gradient background, a play button and a progress bar. onCreate looks up the ringtone by id in
 * the repository. The player comes from the host activity, which must implement
 * RingtonePlayerProvider. Two LiveData streams drive updates. The activity-scoped
 * RingtoneStateViewModel refreshes the lock icon when this ringtone changes. The player's state
 * stream sets the progress and the play, pause or buffering display, and resets the card when
 * another ringtone is reported.
 */
package com.dalberex.iosdialer.appui.ringtones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.RingtoneNavItemBinding;

import app.util2.GradientUtils;
import app.util2.RingtoneColors;

import com.dalberex.iosdialer.R;
import com.bumptech.glide.Glide;
import com.dralevo.core.Core;

import viewmodel.RingtoneStateViewModel;

import java.nio.charset.StandardCharsets;

import listeners.RingtonePlayerProvider;

import model.Ringtone;

public class RingtoneDetailFragment extends Fragment
{
	private RingtoneNavItemBinding binding;
	private NbbRingtoneRepository repository;
	
	private RingtoneStateViewModel viewModel;
	
	private NbbRingtonePlayer player;
	private String ringtoneId;
	private Ringtone ringtone;


	public RingtoneDetailFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Stores the id under "ringtone_id", which onCreate reads back.
	 */
	public static RingtoneDetailFragment newInstance(String ringtoneId)
	{
		RingtoneDetailFragment fragment = new RingtoneDetailFragment();
		Bundle args = new Bundle();
		args.putString("ringtone_id", ringtoneId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (getArguments() != null)
		{
			ringtoneId = getArguments().getString("ringtone_id");
		}
		
		// Later methods use ringtone.id and ringtone.title without null checks, so the id must
		// resolve to a ringtone here.
		repository = NbbRingtoneRepository.getInstance(requireContext());
		ringtone = repository.getRingtone(ringtoneId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = RingtoneNavItemBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// The player is cleared with the view and fetched again in onViewCreated, so clicks and
		// state callbacks run only while a view exists.
		player = null;

		binding = null;
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Looks up the playback URI at click time and passes the id along, so the player's reported
	 * state can be matched back to this card.
	 */
	private void onPlayClicked(View view)
	{
		String songUri = repository.getRingtoneUri(ringtone.id);
		
		player.play(ringtone.id, songUri);
	}

	
	private void updateLockIcon()
	{
		// Re-reads the state from the repository on each call. It is therefore called both at view
		// creation and whenever the view model reports a change to this ringtone.
		int iconState = repository.getRingtoneState(ringtone);

		// Locked
		if (iconState == 2)
		{
			binding.lockedStatusIcon.setImageResource(R.drawable.ic_locked_status);
			ImageViewCompat.setImageTintList(
				binding.lockedStatusIcon,
				ContextCompat.getColorStateList(requireContext(), R.color.adaptive_white)
			);
		}
		// Unlocked
		else if (iconState == 1)
		{
			binding.lockedStatusIcon.setImageResource(R.drawable.unlock_vector);
			ImageViewCompat.setImageTintList(
				binding.lockedStatusIcon,
				ContextCompat.getColorStateList(requireContext(), R.color.unlock_status_green)
			);
		}
		else
		{
			// Any other state clears the icon, because resource id 0 sets no drawable.
			binding.lockedStatusIcon.setImageResource(0);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		updateLockIcon();
		
		binding.songTitleText.setText(ringtone.title);
		binding.durationText.setText(getString(R.string.ringtone_duration, ringtone.duration));
		
		// A CRC32 of the UTF-8 id gives a seed that is stable for each ringtone, so a given
		// ringtone always gets the same colors. The two getColor calls differ only in their second
		// argument.
		int baseColorSeed = Core.CRC32(ringtone.id.getBytes(StandardCharsets.UTF_8));
		int baseColor = RingtoneColors.getColor(requireContext(), true, baseColorSeed, true);
		int blobVisualizerColor = RingtoneColors.getColor(requireContext(), false, baseColorSeed, true);

		binding.blobVisualizer.setRawAudioBytes(Core.getRawAudioBytes(ringtone.source, ringtone.title));
		binding.blobVisualizer.setColor(blobVisualizerColor);
		binding.blobVisualizer.setExtraColors(RingtoneColors.getExtraColors());
		binding.blobVisualizer.setDensity(RingtoneColors.getDensity(ringtone.id));

		binding.ringtoneItemFrame.setBackground(GradientUtils.createBackgroundGradient(baseColor));

		// A max of 1000 matches the scaling in onPlaybackStateChanged, where a progress of 0.25
		// becomes 250.
		binding.progressBar.setMax(1000);
	
		// Scoped to the activity, so all fragments in the same host share one
		// RingtoneStateViewModel and its change events.
		viewModel = new ViewModelProvider(requireActivity())
			.get(RingtoneStateViewModel.class);
		
		viewModel.getChangedRingtone().observe(getViewLifecycleOwner(), new Observer<Ringtone>()
		{
			@Override
			public void onChanged(Ringtone ringtone)
			{
				if (ringtone == null)
				{
					return;
				}
				
				// The ids are compared case-insensitively, and events about other ringtones are
				// ignored.
				if (ringtone.id.equalsIgnoreCase(ringtoneId))
				{
					updateLockIcon();
				}
			}
		});

		// Set OnClickListener for play
		binding.playPauseIcon.setOnClickListener(this::onPlayClicked);
		
		// Throws if the host can't supply a player. This check runs only after the view model
		// observer and the click listener are set.
		if(!(requireActivity() instanceof RingtonePlayerProvider))
		{
			throw new RuntimeException(requireActivity() + " must implement PlayerProvider");
		}
		
		RingtonePlayerProvider playerProvider = (RingtonePlayerProvider) requireActivity();
		player = playerProvider.getRingtonePlayer();
		
		// Observed with the view lifecycle owner, so callbacks stop before onDestroyView clears
		// the binding and the player.
		player.getStateLiveData()
			.observe(getViewLifecycleOwner(), this::onPlaybackStateChanged);
	}
	
	private void onPlaybackStateChanged(NbbRingtonePlayer.PlaybackState playerState)
	{
		if (playerState == null)
		{
			return;
		}
		
		// When the player reports a different ringtone by name, this card resets to zero progress
		// with the play icon showing.
		if (!ringtone.id.equalsIgnoreCase(playerState.name))
		{
			binding.progressBar.setProgress(0);
			
			binding.bufferingSpinner.setVisibility(View.GONE);
			binding.playPauseIcon.setVisibility(View.VISIBLE);
			
			Glide.with(requireContext())
				.load(R.drawable.play_vector)
				.into(binding.playPauseIcon);
			
			return;
		}
		
		// The cast truncates, so a progress of 0.4567 gives 456.
		int progress = (int) (playerState.progress * 1000f);
		binding.progressBar.setProgress(progress);

		// State 2 shows the pause icon, state 1 shows the spinner and hides the button, and any
		// other state shows the play icon.
		if (playerState.state == 2)
		{
			binding.bufferingSpinner.setVisibility(View.GONE);
			binding.playPauseIcon.setVisibility(View.VISIBLE);
			
			Glide.with(requireContext())
				.load(R.drawable.pause_vector)
				.into(binding.playPauseIcon);
		}
		else if (playerState.state == 1)
		{
			binding.bufferingSpinner.setVisibility(View.VISIBLE);
			binding.playPauseIcon.setVisibility(View.GONE);
		}
		else
		{
			binding.bufferingSpinner.setVisibility(View.GONE);
			binding.playPauseIcon.setVisibility(View.VISIBLE);
			
			Glide.with(requireContext())
				.load(R.drawable.play_vector)
				.into(binding.playPauseIcon);
		}
	}
}
