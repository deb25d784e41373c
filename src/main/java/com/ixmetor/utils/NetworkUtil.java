package com.ixmetor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixmetor.Mobile.IxmetorApplication;

public class NetworkUtil {

	private static Context watchedContext;
	private static RetryWhenConnectionIsOn retryListener;

	/**
	 * Starts watching connectivity changes on context; a second call with the same context does
	 * nothing.
	 */
	public static void initNetworkConnectionState(Context context) {
		if (context == watchedContext) {
			return;
		}
		watchedContext = context;
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				RetryWhenConnectionIsOn listener = retryListener;
				if (listener != null && isConnected()) {
					retryListener = null;
					listener.onConnection();
				}
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Without connectivity, keeps listener (it may be null) and calls its onConnection() once
	 * connectivity comes back.
	 */
	public static boolean hasNetworkConnectivity(RetryWhenConnectionIsOn listener) {
		boolean connected = isConnected();
		if (!connected) {
			retryListener = listener;
		}
		return connected;
	}

	private static boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) IxmetorApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public interface RetryWhenConnectionIsOn {
		void onConnection();
	}
}
