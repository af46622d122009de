/*
 * Shows a two-column grid of ringtone categories with a search card above it. Each row comes from
 * static parallel arrays on NbbRingtoneRepository (keys, title resource ids and icon ids), indexed
 * by adapter position. Tapping a category starts RingtonesByCategoryActivity with that category's
 * details, and tapping search starts SearchRingtoneActivity. onViewCreated also attaches the
 * repository's lifecycle observer and watches the grouped ringtones, only logging their count. It
 * also sets up an interstitial ad using an interval read from remote config.
 */
package com.dalberex.iosdialer.appui.ringtones;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.RingtoneCategoriesBinding;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dralevo.ads.NbbInterstitialAd;
import com.dralevo.log.NbbLog;

import java.util.LinkedHashMap;

import model.Ringtone;

public class RingtoneCategoriesFragment extends Fragment
{
	private RingtoneCategoriesBinding binding;
	private NbbRingtoneRepository repository;
	private NbbInterstitialAd interstitialAd;
	private CategoryAdapter categoryAdapter;

	public RingtoneCategoriesFragment()
	{
		// Required empty public constructor
	}

	/**
	 * The bundle stays empty because the fragment takes no parameters.
	 */
	public static RingtoneCategoriesFragment newInstance()
	{
		RingtoneCategoriesFragment fragment = new RingtoneCategoriesFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = RingtoneCategoriesBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		binding = null;
	}
	
	/**
	 * The unused View parameter lets this method be passed as a click-listener method reference.
	 */
	private void openSearch(View view)
	{
		Intent intent = new Intent(requireContext(), SearchRingtoneActivity.class);
		startActivity(intent);
		// Passing 0 for both animations makes the search screen appear without a transition.
		requireActivity().overridePendingTransition(0, 0);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		repository = NbbRingtoneRepository.getInstance(requireContext());
		// The observer is tied to the fragment's lifecycle, not the view lifecycle, so it spans
		// view recreation.
		getLifecycle().addObserver(repository.lifecycleObserver);
		
		// Uses the view lifecycle owner, so updates stop once onDestroyView has cleared the
		// binding.
		repository.getGroupedRingtones().observe(getViewLifecycleOwner(), new Observer<LinkedHashMap<String, Ringtone[]>>()
		{
			@Override
			public void onChanged(LinkedHashMap<String, Ringtone[]> groupedRingtones)
			{
				NbbLog.i("" + groupedRingtones.size());
			}
		});
		
		categoryAdapter = new CategoryAdapter();
		
		binding.categoriesRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
		binding.categoriesRecyclerView.setAdapter(categoryAdapter);
		binding.searchCardView.setOnClickListener(this::openSearch);

		// The remote-config interval is cast to int before it is passed, together with the
		// ringtone interstitial ad unit id.
		int interstitialInterval = (int) NbbRemoteConfigReader.getInstance(requireContext()).getLessOftenInterstitialAdsInterval();
		interstitialAd = NbbInterstitialAd.getInstance(requireContext(),
				getString(R.string.admob_interstitial_ringtone),
				interstitialInterval);
	}
	
	/**
	 * There is no backing list: the count and row contents come straight from the repository's
	 * static arrays. Position i maps to categoryKeys[i], categoryTitleIds[i] and
	 * categoryIconIds[i], so all three arrays need at least categoryTitleIds.length entries.
	 */
	private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder>
	{
		@Override
		public int getItemCount()
		{
			return NbbRingtoneRepository.categoryTitleIds.length;
		}
		
		/**
		 * Sends the category key, the resolved title string rather than its resource id, and the
		 * icon's drawable resource id. For example, position 0 sends categoryKeys[0],
		 * getString(categoryTitleIds[0]) and categoryIconIds[0].
		 */
		private void openCategory(int position, View view)
		{
			Intent intent = new Intent(requireContext(), RingtonesByCategoryActivity.class);
			intent.putExtra("category_id", NbbRingtoneRepository.categoryKeys[position]);
			intent.putExtra("category_name", getString(NbbRingtoneRepository.categoryTitleIds[position]));
			intent.putExtra("thumb_res_id", NbbRingtoneRepository.categoryIconIds[position]);
			startActivity(intent);
		}
		
		@Override
		public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View view = getLayoutInflater().inflate(R.layout.ringtone_category_item_banner, parent, false);
			return new CategoryViewHolder(view);
		}
		
		@Override
		public void onBindViewHolder(CategoryViewHolder holder, int position)
		{
			// setText with an int resolves it as a string resource id.
			holder.nameText.setText(NbbRingtoneRepository.categoryTitleIds[position]);
			holder.thumbImage.setImageResource(NbbRingtoneRepository.categoryIconIds[position]);
			// The position is captured at bind time. This adapter never calls a notify method, so
			// that position stays valid as long as the static arrays don't change.
			holder.itemView.setOnClickListener(view->openCategory(position, view));
		}
	}
	
	/**
	 * Looks up the name and thumbnail views once per inflated item, so binding doesn't repeat
	 * findViewById.
	 */
	private static class CategoryViewHolder extends RecyclerView.ViewHolder
	{
		private final TextView nameText;
		private final ImageView thumbImage;
		
		public CategoryViewHolder(View itemView)
		{
			super(itemView);
			thumbImage = itemView.findViewById(R.id.imgCategoryThumb);
			nameText = itemView.findViewById(R.id.txtCategoryName);
		}
	}
}
