/*
 * Builds one row of a menu list. newInstance packs the index, id, title, section reference and
 * products into the argument bundle, onCreate reads them back, and onCreateView inflates the row,
 * scales its sizes by ResolutionIndependent.RATIO and wires its button. A click passes the stored
 * id to the hosting activity through OnMenuItemFragmentListener; onAttach requires the activity to
 * implement it and onDetach clears it. The row's container fades to full opacity after a delay
 * that grows with the index, so rows appear one after another. hideItem and showItem set that
 * container's alpha directly, so onCreateView must have run first.
 */
package com.ixmetor.Mobile.ui.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.IxmetorApplication;
import com.ixmetor.Mobile.components.FontFactory;
import com.ixmetor.utils.ResolutionIndependent;
import com.ixmetor.utils.StringUtil;

import java.util.Random;

/**
 * Use the {@link MenuItemFragment#newInstance} factory method to
 * create an instance of this fragment.
 * 
 */
public class MenuItemFragment extends Fragment {

	/**
	 * Bundle keys; each key written in newInstance must match the one read back in onCreate.
	 */
	private static final String ARG_INDEX = "index";
	private static final String ARG_ID = "id";
	private static final String ARG_TITLE = "title";
	private static final String ARG_SECTION_REFERENCE = "sectionReference";
	private static final String ARG_PRODUCTS = "products";

	/**
	 * Position in the menu; in this class it only sets the fade-in delay.
	 */
	private int mIndex;
	private String mId;
	private String mTitle;
	private String mSectionReference;
	private String[] mProducts;
	
	private TextView sectionTitle;
	
	/**
	 * Ids already given out by getNewLinearContainer, each wrapped in pipes as in "|1234||5678|",
	 * so that a search for "|123|" cannot match part of a longer number.
	 */
	private String mUsedIds = "";

	private OnMenuItemFragmentListener mListener;
	
	/**
	 * Set in onCreateView; hideItem, showItem and the delayed fade all read it.
	 */
	private FrameLayout itemContainer;

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param index the position of this item into the menu list
	 * @param id the id of this menu item
	 * @param title the title of the section
	 * @param sectionReference the section reference
	 * @param products the products of the section
	 * @return A new instance of fragment MenuItemFragment.
	 */
	public static MenuItemFragment newInstance(int index, String id, String title, String sectionReference, String[] products) {
		// The values go into the argument bundle so the framework can rebuild the fragment with
		// the same data through the empty constructor.
		MenuItemFragment fragment = new MenuItemFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		args.putString(ARG_ID, id);
		args.putString(ARG_TITLE, title);
		args.putString(ARG_SECTION_REFERENCE, sectionReference);
		args.putStringArray(ARG_PRODUCTS, products);
		fragment.setArguments(args);
		return fragment;
	}
	
	public MenuItemFragment() {
		// Required empty public constructor
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment was built with the constructor instead of
		// newInstance; every field then keeps its default, with mTitle left null.
		if (getArguments() != null) {
			mIndex = getArguments().getInt(ARG_INDEX);
			mId = getArguments().getString(ARG_ID);
			mTitle = getArguments().getString(ARG_TITLE);
			mSectionReference = getArguments().getString(ARG_SECTION_REFERENCE);
			mProducts = getArguments().getStringArray(ARG_PRODUCTS);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v;

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.fragment_menu_item, container, false);
		
		//item container
		itemContainer = (FrameLayout) v.findViewById(R.id.item_container);
		FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) itemContainer.getLayoutParams();
		// The layout height is rescaled in place; for example, 120 px at a ratio of 0.5 becomes 60
		// px.
		flp.height = (int) (flp.height * ResolutionIndependent.RATIO);
		
		//separator
		FrameLayout menuSeparator = (FrameLayout) v.findViewById(R.id.menu_separator);
		flp = (FrameLayout.LayoutParams) menuSeparator.getLayoutParams();
		flp.height = (int) (flp.height * ResolutionIndependent.RATIO);
		// Keeps the separator visible on small ratios: 3 px at 0.5 gives 1.5, truncated to 1, then
		// raised to 2.
		if (flp.height < 2) {
			flp.height = 2;
		}
		
		//section title
		sectionTitle = (TextView) v.findViewById(R.id.section_title);
		flp = (FrameLayout.LayoutParams) sectionTitle.getLayoutParams();
		flp.leftMargin = (int) (flp.leftMargin * ResolutionIndependent.RATIO);
		// getTextSize is in pixels, so the size is set back in pixels to avoid applying density
		// scaling twice.
		sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sectionTitle.getTextSize() * ResolutionIndependent.RATIO);
		sectionTitle.setTypeface(FontFactory.getOmnesMediumRoman(IxmetorApplication.getAppContext()));
		// The title is parsed as HTML, and trailing whitespace is trimmed so the parsed markup
		// adds no empty space below the text.
		sectionTitle.setText(StringUtil.trimTrailingWhitespace(Html.fromHtml(mTitle)));
		sectionTitle.setLayoutParams(flp);
		
		//click button
		Button itemButton = (Button) v.findViewById(R.id.item_button);
		flp = (FrameLayout.LayoutParams) itemButton.getLayoutParams();
		flp.height = (int) (flp.height * ResolutionIndependent.RATIO);
		itemButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The listener is null after onDetach; clicks made after that are ignored.
				if (mListener != null) {
					mListener.onMenuItemClick(mId);
				}
				
			}
			
		});
		
		
		// The Handler is created on the UI thread, so the fade runs on the main looper.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				itemContainer.animate().alpha(1.0f).setDuration(200);
			}
			
		}, 100 + mIndex*30);
		
		return v;
		
	}
	
	/**
	 * generate a new linear layout container (just adding a random id)
	 * 
	 * @return the new container
	 */
	private LinearLayout getNewLinearContainer() {
	
		// Draws random ids in 1000..998999 and retries up to 100 times while the id is already in
		// mUsedIds. If all 100 tries collide, the last id drawn is set without being recorded.
		LinearLayout ll = new LinearLayout(IxmetorApplication.getAppContext());
		
		Random r = new Random();
		int paracadute = 100;
		int rndId = 0;
		
		while(paracadute > 0) {
			paracadute--;
			rndId = r.nextInt(998999) + 1000;
			if (mUsedIds.indexOf("|" + rndId + "|") == -1) {
				mUsedIds += "|" + rndId + "|";
				break;
			}
		}
		
		ll.setId(rndId);
		
		return ll;
		
	}

	/**
	 * Sets the alpha at once, with no animation, and cancels nothing already scheduled.
	 */
	public void hideItem() {

		itemContainer.setAlpha(0.0f);
		
	}
	
	public void showItem() {

		itemContainer.setAlpha(1.0f);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnMenuItemFragmentListener) activity;
		} catch (ClassCastException e) {
			// Replaces the cast failure with a message naming the activity.
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference so a detached host is never called back.
		mListener = null;
	}

	/**
	 * Implemented by the hosting activity; it receives the id of the clicked item.
	 */
	public interface OnMenuItemFragmentListener {
		public void onMenuItemClick(String menuItemId);
	}
}
