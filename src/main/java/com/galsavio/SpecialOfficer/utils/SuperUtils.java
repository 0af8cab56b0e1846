package com.galsavio.SpecialOfficer.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts, read from assets/fonts.
 */
public class SuperUtils {

    public static Typeface setTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/cera_pro_regular.ttf");
    }

    public static Typeface setMediumTypeFace(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/cera_pro_medium.ttf");
    }

    /**
     * Figures and dates use the medium weight.
     */
    public static Typeface setNumberFont(Context context) {
        return setMediumTypeFace(context);
    }
}
