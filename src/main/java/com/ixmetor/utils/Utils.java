package com.ixmetor.utils;

import android.graphics.Color;

public class Utils {

	/**
	 * The colour that a "colorMode" text names ("white", "black", ...) as "#RRGGBB"; null for a
	 * text that names no colour.
	 */
	public static String textToRGBStringColor(String text) {
		if (text == null) {
			return null;
		}
		try {
			return String.format("#%06X", Color.parseColor(text.trim().toLowerCase()) & 0xFFFFFF);
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			return null;
		}
	}
}
