/*
 * Builds the menu screen: one MenuItemFragment per section in HomeActivity.HOME_STRUCTURE, each
 * added to its own LinearLayout with a random id inside menu_container. It also sets the window's
 * attributes to top gravity with a scaled y offset, and stores the section count in MenuActivity.
 * On recreation it shows the existing item fragments, found by tag, instead of creating new ones.
 */
package com.ixmetor.Mobile.ui.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.IxmetorApplication;
import com.ixmetor.Mobile.ui.activity.HomeActivity;
import com.ixmetor.Mobile.ui.activity.MenuActivity;
import com.ixmetor.utils.ResolutionIndependent;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment {
	
	private String mUsedIds = "";
	private int numMenu = 0;

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		View rootView = inflater.inflate( R.layout.fragment_menu, container, false );
		FrameLayout.LayoutParams lparam = (FrameLayout.LayoutParams)rootView.getLayoutParams();
		lparam.width = ResolutionIndependent.SCREEN_WIDTH;
		rootView.setLayoutParams(lparam);
		
		// Places the window at the top with a y offset of 168 design units scaled by RATIO.
		WindowManager.LayoutParams wmlp = getActivity().getWindow().getAttributes();
		wmlp.gravity = Gravity.TOP ;
		wmlp.y = (int)Math.floor(168.0f * ResolutionIndependent.RATIO);   // y position
		
		LinearLayout menuContainer = (LinearLayout)rootView.findViewById(R.id.menu_container);
		
		JSONArray sections = HomeActivity.HOME_STRUCTURE.getHomeVO().getSections();
		
		if (sections != null) {
			((MenuActivity)getActivity()).numSections = sections.length();
			FragmentTransaction fragTrans = getFragmentManager().beginTransaction();
			numMenu = sections.length();
			for(int i=0; i<numMenu; i++ ) {
				try {
					JSONObject section = sections.getJSONObject(i);
					if(section != null)
					{
						String tag = "itemMenuTag_"+i;
						// Items get the tag "itemMenuTag_"+i, so a recreated menu finds its
						// fragments by section position.
						if (savedInstanceState == null) {
							String title = "";
							try {
								title = section.getString("menu");
							} catch (JSONException e) {
							}
							// Uses "menu" as the label when present and non-empty, otherwise
							// "title". A missing "title" or "id" throws, which is logged, and that
							// section is skipped.
							if(title == null || title.equals("")) title = section.getString("title");
							String sectionId = section.getString("id");
							MenuItemFragment itemInstance = MenuItemFragment.newInstance(i, sectionId, title.toUpperCase(), "", HomeActivity.HOME_STRUCTURE.getHomeVO().getProductsSectionAsStringArray(section));
							LinearLayout ll = getNewLinearContainer();
							fragTrans.add(ll.getId(), itemInstance, tag);
							menuContainer.addView(ll);
						} else {
							MenuItemFragment itemInstance = (MenuItemFragment)getFragmentManager().findFragmentByTag(tag);
							if (itemInstance != null ) {
								fragTrans.show(itemInstance);
								// The new layout needs a container with the id it was added to.
								LinearLayout ll = getNewLinearContainer();
								ll.setId(itemInstance.getId());
								menuContainer.addView(ll);
							}
						}
					}
				} catch (JSONException e) {
					Log.e("JSON error", "Error: "+e.getMessage());
				}
			}
			fragTrans.commit();
		}
		
		mUsedIds = null;
		
		return( rootView );
	}

	
	/**
	 * Draws a container id from 1000 to 999998 that is not in mUsedIds, in the same way as
	 * HomeBoxFragment; after 100 taken draws the last one is used anyway.
	 */
	private LinearLayout getNewLinearContainer() {
		LinearLayout ll = new LinearLayout(IxmetorApplication.getAppContext());
		Random rnd = new Random();
		// pick a random id not used yet, giving up after 100 attempts
		int paracadute = 100;
		int rndId = 0;
		while (paracadute > 0) {
			paracadute--;
			rndId = rnd.nextInt(998999)+1000;
			if (mUsedIds.indexOf("|"+rndId+"|") == -1) {
				mUsedIds += "|"+rndId+"|";
				break;
			}
		}
		ll.setId(rndId);
		return ll;
	}	
	
}
