/*
 * Shows one native ad in this fragment, picked by an index passed through the fragment arguments.
 * In onCreate the host activity, if it implements NativeAdProvider, is asked for the ad at that
 * index. onViewCreated then renders that ad into the binding's adContainer. When no ad comes back,
 * the container stays empty and only a log line is written.
 */
package com.dalberex.iosdialer.appui.ringtones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.ads.RingtoneNativeAdGroup;
import app.databinding.RingtoneNavAdBinding;

import com.google.android.gms.ads.nativead.NativeAd;
import com.dralevo.ads.NbbNativeAdUtils;
import com.dralevo.log.NbbLog;

import listeners.NativeAdProvider;

public class NativeAdFragment extends Fragment
{
	/**
	 * Bundle key under which newInstance stores the ad index and onCreate reads it back.
	 */
	private static String ARG_INDEX = "index";
	private RingtoneNavAdBinding binding;
	private int adIndex;
	
	private RingtoneNativeAdGroup adLoader;
	private NativeAd nativeAd;

	public NativeAdFragment()
	{
		// Required empty public constructor
	}

	/**
	 * Keeps the index in the arguments rather than a field, so it is still there when the
	 * framework recreates the fragment through the empty constructor.
	 */
	public static NativeAdFragment newInstance(int index)
	{
		NativeAdFragment fragment = new NativeAdFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (getArguments() != null)
		{
			adIndex = getArguments().getInt(ARG_INDEX);

			// A host that doesn't implement the provider leaves nativeAd null, so onViewCreated
			// shows nothing.
			if (requireActivity() instanceof NativeAdProvider)
			{
				NativeAdProvider nativeAdProvider = (NativeAdProvider) requireActivity();
				
				nativeAd = nativeAdProvider.createNativeAd(adIndex);

				if (nativeAd == null)
				{
					NbbLog.i("no valid ad");
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		binding = RingtoneNavAdBinding.inflate(inflater, container, false);
		return binding.getRoot();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The binding is valid only between onCreateView and onDestroyView, so it is dropped here.
		binding = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// Renders only when onCreate obtained an ad.
		if (nativeAd != null)
		{
			adLoader = RingtoneNativeAdGroup.getInstance(requireContext());
			NbbNativeAdUtils.showAd(requireActivity(), binding.adContainer, nativeAd, true);
		}
	}
}
