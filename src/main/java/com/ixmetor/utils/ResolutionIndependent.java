/*
 * Stores the screen size it is given and derives RATIO, the shorter side scaled against a
 * 1080-pixel reference, then logs both beside the device's display metrics.
 */
package com.ixmetor.utils;

import android.util.DisplayMetrics;
import android.util.Log;

import com.ixmetor.Mobile.IxmetorApplication;

public class ResolutionIndependent {
	
	private static int REF_WIDTH = 1080;
    public static float RATIO = 0;

	
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;


	public static void calculateRatio(int wp, int hp) {

        SCREEN_WIDTH = wp;
        SCREEN_HEIGHT = hp;

        DisplayMetrics metrics = IxmetorApplication.getAppContext().getResources().getDisplayMetrics();
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;

        // For example, 720x1280 gives 720 / 1080 ≈ 0.667. RATIO stays 0 until this runs.
        RATIO = ((float) Math.min(SCREEN_WIDTH, SCREEN_HEIGHT)) / ((float) REF_WIDTH);

        Log.d("RESOLUTION", SCREEN_WIDTH+ " x " + SCREEN_HEIGHT + " *** " + displayWidth + " x " + displayHeight + "   " + metrics.xdpi + " x " + metrics.ydpi + "  DPI: " + metrics.densityDpi + " ** " + metrics.density + "    RATIO: "+RATIO );

	}


}
