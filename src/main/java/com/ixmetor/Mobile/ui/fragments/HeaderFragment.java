/*
 * Draws the app header and opens the menu screen from it. onCreateView inflates the layout and
 * scales the header height and the sizes and margins of the logo, hamburger and two buttons by
 * ResolutionIndependent.RATIO. The menu button starts MenuActivity for a result with request code
 * 999. onActivityResult turns a RESULT_OK answer into an onMenuItemClick call on the host
 * activity, which onAttach requires to implement the listener.
 */
package com.ixmetor.Mobile.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.ui.activity.MenuActivity;
import com.ixmetor.utils.ResolutionIndependent;

public class HeaderFragment extends Fragment {
	/**
	 * Holds the host activity only between onAttach and onDetach; results that arrive outside that
	 * window are dropped.
	 */
	private MenuItemFragment.OnMenuItemFragmentListener mListener;
	/**
	 * Use this factory method to create a new instance of this fragment.
	 * 
	 * @return A new instance of fragment HeaderFragment.
	 */
	public static HeaderFragment newInstance() {
		HeaderFragment fragment = new HeaderFragment();
		return fragment;
	}

	public HeaderFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_header, container, false);
		// The cast needs a non-null container whose generated params are FrameLayout.LayoutParams,
		// because the view is inflated without being attached.
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) v
				.getLayoutParams();
		// Scaling truncates toward zero: a height of 33 with RATIO 1.5 gives 49.5, which is stored
		// as 49.
		flp.height = (int) (flp.height * ResolutionIndependent.RATIO);
		ImageView logo = (ImageView) v.findViewById(R.id.logo);
		FrameLayout.LayoutParams flp1 = (FrameLayout.LayoutParams) logo
				.getLayoutParams();
		flp1.width = (int) (flp1.width * ResolutionIndependent.RATIO);
		flp1.height = (int) (flp1.height * ResolutionIndependent.RATIO);
		flp1.leftMargin = (int) (flp1.leftMargin * ResolutionIndependent.RATIO);
		flp1.bottomMargin = (int) (flp1.bottomMargin * ResolutionIndependent.RATIO);
		ImageView hamburger = (ImageView) v.findViewById(R.id.hamburger);
		FrameLayout.LayoutParams flp2 = (FrameLayout.LayoutParams) hamburger
				.getLayoutParams();
		flp2.width = (int) (flp2.width * ResolutionIndependent.RATIO);
		flp2.height = (int) (flp2.height * ResolutionIndependent.RATIO);
		flp2.rightMargin = (int) (flp2.rightMargin * ResolutionIndependent.RATIO);
		flp2.bottomMargin = (int) (flp2.bottomMargin * ResolutionIndependent.RATIO);
		Button menuButton = (Button) v.findViewById(R.id.menu_button);
		FrameLayout.LayoutParams flp3 = (FrameLayout.LayoutParams) menuButton.getLayoutParams();
		// Only the width of each button is scaled; its height stays as the layout sets it.
		flp3.width = (int)(flp3.width * ResolutionIndependent.RATIO);
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HeaderFragment.this.getActivity(), MenuActivity.class);
				// onActivityResult checks for this same code to tell the menu's answer apart from
				// other results.
				int requestCode = 999;
				HeaderFragment.this.startActivityForResult(intent, requestCode);
			}
		});
		Button homeButton = (Button) v.findViewById(R.id.home_button);
		FrameLayout.LayoutParams flp4 = (FrameLayout.LayoutParams) homeButton.getLayoutParams();
		flp4.width = (int)(flp4.width * ResolutionIndependent.RATIO);

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Leaving the menu with back gives RESULT_CANCELED, and nothing happens. On RESULT_OK, the
		// id is the "id" extra that MenuActivity.onMenuItemClick sets.
		if ((requestCode == 999) && (resultCode == Activity.RESULT_OK)) {
			if (mListener != null) {
				mListener.onMenuItemClick(data.getExtras().getString("id"));
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Fails at attach time if the host cannot receive menu clicks, instead of failing
			// later when a result arrives.
			mListener = (MenuItemFragment.OnMenuItemFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

}
