/*
 * Keeps the splash screen up until two things have both happened: the home structure has loaded
 * and a minimum display time has passed. Each event sets its own flag, and whichever arrives
 * second calls showHome, which starts HomeActivity and finishes the splash. Loading goes over the
 * network when connectivity is reported, otherwise from a cached copy. When neither is available,
 * a retry dialog appears. A static field tracks the current live instance.
 */
package com.ixmetor.Mobile.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixmetor.Mobile.HomeStructure;
import com.ixmetor.Mobile.R;
import com.ixmetor.Mobile.IxmetorApplication;
import com.ixmetor.Mobile.ui.fragments.SplashFragment;
import com.ixmetor.utils.NetworkUtil;

public class SplashActivity extends BaseActivity implements HomeStructure.LoadHomeStructureComplete {

	/**
	 * Set in onCreate and cleared in onDestroy only if it still points here, so an old instance's
	 * destroy does not clear a newer splash.
	 */
	private static SplashActivity mInstance;
	private static final long SPLASH_TIME_OUT = 1000;
	private boolean mSplashMinTimout = false;
	private boolean mStructureLoaded = false;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_splash);
		
		mInstance = this;
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new SplashFragment())
					.commit();
		}	
		
		startLoadStructure();
		
		// If loading finishes at 400 ms, the timer at 1000 ms finds mStructureLoaded true and
		// opens home. If loading finishes at 1500 ms, the timer only sets its flag, and
		// onHomeLoadStructureComplete opens home.
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	mSplashMinTimout = true;
            	if (mStructureLoaded)
            		showHome();
            }
        }, SPLASH_TIME_OUT);
	}

	private void startLoadStructure() {
		NetworkUtil.initNetworkConnectionState(IxmetorApplication.getAppContext());
        // The shared structure is replaced on every call, so a retry starts from a fresh object.
        // Its onConnection hook reloads with this activity as the completion callback.
        HomeActivity.HOME_STRUCTURE = new HomeStructure() {
            @Override
            public void onConnection() {
                loadStructure(SplashActivity.this);
            }
        };

        if (NetworkUtil.hasNetworkConnectivity(HomeActivity.HOME_STRUCTURE)) {
        	HomeActivity.HOME_STRUCTURE.loadStructure(SplashActivity.this);
        } else {
        	// shows cached content if exists
        	if (!HomeActivity.HOME_STRUCTURE.loadLocalStructure(this)) {
        		showAlertNoConnection();
        	}
        }
	}
	
	private void showAlertNoConnection() {
		// Create Alert using Builder
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		alertDialogBuilder.setTitle(R.string.alert_no_conn_title);
		alertDialogBuilder
			.setMessage(R.string.alert_no_conn_msg)
			.setCancelable(false)
			.setPositiveButton(R.string.alert_no_conn_btn_retry, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// The dialog cannot be cancelled, so retry is the only way out. It reruns the
					// whole load, which can show this dialog again.
					startLoadStructure();
				}
			});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
    public void onHomeLoadStructureComplete() {
		mStructureLoaded = true;
		if (mSplashMinTimout)
			showHome();
    }

	private void showHome() {
		// A splash that was left, or replaced by a recreated one, opens no home.
		if (isFinishing() || mInstance != this) return;
		// remove splash screen and load home activity
		Intent i = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mInstance == this) mInstance = null;
	}

	public static SplashActivity getInstance(){
		return mInstance;
	}

}
