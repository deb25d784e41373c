/*
 * Lazily creates three typefaces from font files in the app's assets and caches each in its own
 * static field. Each file is loaded on first use, and later calls return the same Typeface.
 */
package com.ixmetor.Mobile.components;

import android.content.Context;
import android.graphics.Typeface;

public class FontFactory {

    private static Typeface omnesSemiBoldTypeface = null;
    private static Typeface omnesRegularTypeface = null;
    private static Typeface omnesMediumTypeface = null;

    /**
     * The context is used only when the font is first created; later calls ignore it and return
     * the cached instance.
     */
    public static Typeface getOmnesSemiBoldRoman(Context ctx) {
        if (omnesSemiBoldTypeface == null) {
            omnesSemiBoldTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/omnessemibold-roman-webfont.ttf");
        }
        return omnesSemiBoldTypeface;
    }

    public static Typeface getOmnesRegularRoman(Context ctx) {
        if (omnesRegularTypeface == null) {
            omnesRegularTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/omnesregular-roman-webfont.ttf");
        }
        return omnesRegularTypeface;
    }

    public static Typeface getOmnesMediumRoman(Context ctx) {
        if (omnesMediumTypeface == null) {
            omnesMediumTypeface = Typeface.createFromAsset(ctx.getAssets(), "fonts/omnesmedium-roman-webfont.ttf");
        }
        return omnesMediumTypeface;
    }
}
