/*
 * Shows the splash screen and scales its logo padding, loader, disclaimer texts and icons by
 * ResolutionIndependent.RATIO. While RATIO is still 0, scaling waits for the first layout pass.
 * That listener hands the main view's width and height to ResolutionIndependent.calculateRatio and
 * then runs adjustUIForResolution; if RATIO is already set, scaling runs at once. mIsDetailSplash
 * selects a white variant that hides everything except the loader.
 */
package com.ixmetor.Mobile.ui.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.IxmetorApplication;
import com.ixmetor.Mobile.components.FontFactory;
import com.ixmetor.utils.ResolutionIndependent;

public class SplashFragment extends Fragment {

	/**
	 * Set only by its initializer in this class, so the plain splash path is the one that runs.
	 */
	private boolean mIsDetailSplash = false;
	/**
	 * Kept because adjustUIForResolution may run later, from the layout callback.
	 */
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_splash, container, false);

		final RelativeLayout mainView = (RelativeLayout) rootView.findViewById(R.id.main_view);

		if (mIsDetailSplash) {
			mainView.setBackgroundColor(getResources().getColor(R.color.white));
		}

		// A ratio of 0 would shrink every scaled size to nothing, so scaling waits until the ratio
		// is known.
		if (ResolutionIndependent.RATIO == 0) {

			// ratio not yet known: compute it from the laid out view size
			mainView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed first so the callback runs once; the resizing it performs would
					// otherwise trigger it again.
					mainView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int w = mainView.getWidth();
					int h = mainView.getHeight();

					// Width and height are the real laid-out size of the main view, and scaling
					// runs only after the ratio has been computed from them.
					ResolutionIndependent.calculateRatio(w, h);
					adjustUIForResolution();
				}
			});

		} else {
			adjustUIForResolution();
		}

		return rootView;

	}

	/**
	 * Multiplies the current margins, sizes and padding, so each call scales them again; it must
	 * run only once per inflated view.
	 */
	private void adjustUIForResolution() {

		ImageView imageLogo = (ImageView) rootView.findViewById(R.id.image_logo);
		if (mIsDetailSplash) {
			imageLogo.setVisibility(View.GONE);
		} else {
			// Padding is rounded down; 30 px at a ratio of 0.5 becomes 15.
			imageLogo.setPadding(
					(int) Math.floor(imageLogo.getPaddingLeft() * ResolutionIndependent.RATIO),
					(int) Math.floor(imageLogo.getPaddingTop() * ResolutionIndependent.RATIO),
					(int) Math.floor(imageLogo.getPaddingRight() * ResolutionIndependent.RATIO),
					(int) Math.floor(imageLogo.getPaddingBottom() * ResolutionIndependent.RATIO)
			);
		}

		LinearLayout bottomDisclaimer = (LinearLayout) rootView.findViewById(R.id.bottom_disclaimer);
		if (mIsDetailSplash) {
			bottomDisclaimer.setVisibility(View.GONE);
		} else {
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) bottomDisclaimer.getLayoutParams();
			rlp.bottomMargin = (int) (rlp.bottomMargin * ResolutionIndependent.RATIO);
		}

		// The loader is scaled in both variants; it is the only element left in the detail splash.
		ProgressBar progress = (ProgressBar) rootView.findViewById(R.id.loader);
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) progress.getLayoutParams();
		rlp.topMargin = (int) (rlp.topMargin * ResolutionIndependent.RATIO);
		rlp.height = (int) (rlp.height * ResolutionIndependent.RATIO);
		rlp.width = (int) (rlp.width * ResolutionIndependent.RATIO);

		ImageView disclaimerIcons = (ImageView) rootView.findViewById(R.id.disclaimer_icons);
		if (mIsDetailSplash) {
			disclaimerIcons.setVisibility(View.GONE);
		} else {
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) disclaimerIcons.getLayoutParams();
			llp.width = (int) (llp.width * ResolutionIndependent.RATIO);
			llp.height = (int) (llp.height * ResolutionIndependent.RATIO);
		}


		TextView disclaimer1 = (TextView) rootView.findViewById(R.id.text_disclaimer_home_1);
		if (mIsDetailSplash) {
			disclaimer1.setVisibility(View.GONE);
		} else {
			// A multiplier of 0.8 tightens the disclaimer's lines; text size is set in pixels
			// because getTextSize returns pixels.
			disclaimer1.setLineSpacing(0, 0.8f);
			disclaimer1.setTextSize(TypedValue.COMPLEX_UNIT_PX, disclaimer1.getTextSize() * ResolutionIndependent.RATIO);
			disclaimer1.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));
		}


		TextView disclaimer2 = (TextView) rootView.findViewById(R.id.text_disclaimer_home_2);
		if (mIsDetailSplash) {
			disclaimer2.setVisibility(View.GONE);
		} else {

			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) disclaimer2.getLayoutParams();
			llp.topMargin = (int) (llp.topMargin * ResolutionIndependent.RATIO);

			disclaimer2.setLineSpacing(0, 0.8f);
			disclaimer2.setTextSize(TypedValue.COMPLEX_UNIT_PX, disclaimer2.getTextSize() * ResolutionIndependent.RATIO);
			disclaimer2.setTypeface(FontFactory.getOmnesSemiBoldRoman(IxmetorApplication.getAppContext()));
		}


	}

}
