/*
 * Shows the menu screen and hands the picked menu id back to the activity that started it.
 * onCreate adds a MenuFragment tagged "menu_items" only on first creation; after recreation it
 * looks that fragment up by its tag. Item fragments tagged itemMenuTag_0 up to
 * itemMenuTag_(numSections-1) are hidden in onPause and shown again in onResume.
 */
package com.ixmetor.Mobile.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.ui.fragments.MenuFragment;
import com.ixmetor.Mobile.ui.fragments.MenuItemFragment;

public class MenuActivity extends Activity implements MenuItemFragment.OnMenuItemFragmentListener {

	public int numSections = 0;
	
	public MenuActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_menu);
		if (savedInstanceState == null) {	
			getFragmentManager().beginTransaction()
					.add(R.id.container, new MenuFragment(), "menu_items")
					.commit();
		} else {
			MenuFragment fragM = (MenuFragment)getFragmentManager().findFragmentByTag("menu_items");
			if(fragM!=null){
				getFragmentManager().beginTransaction().show(fragM);
				showAllItems();
			}
    	}
	}

	@Override
	public void onPause(){
		// A tag with no attached fragment gives null and is skipped.
		for(int i=0; i< numSections; i++){
			MenuItemFragment mif = (MenuItemFragment) getFragmentManager().findFragmentByTag("itemMenuTag_"+i);
			if(mif!=null)
				mif.hideItem();
		}
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		showAllItems();
	}
	
	private void showAllItems(){
		for(int i=0; i< numSections; i++){
			MenuItemFragment mif = (MenuItemFragment) getFragmentManager().findFragmentByTag("itemMenuTag_"+i);
			if(mif!=null)
				mif.showItem();
		}
	}

	@Override
	public void onMenuItemClick(String idMenu) {
		Intent intent = new Intent();
		intent.putExtra("id", idMenu);
		setResult(RESULT_OK, intent);
		finish();
	}

}
