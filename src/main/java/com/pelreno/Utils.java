/*
 * Static helpers for scaling, dp conversion, screen width, RelativeLayout params and time-based
 * file names. None of the methods shown read or write the static globalContext field.
 */
package com.pelreno;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RelativeLayout;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {
    public static Context globalContext;

    /**
     * Divides by 128, rounds to two decimals, scales by 100 and truncates. A width of 1080 pixels
     * gives 8.4375, then 8.44, then 844.
     */
    public static int getScale(double pixelScreen) {
        Double val = roundTwoDecimals(pixelScreen / 128L);
        return Double.valueOf(val * 100).intValue();
    }

    public static double roundTwoDecimals(double d) {
        // DecimalFormat rounds half-even by default, so 5.625 becomes 5.62. It writes a
        // decimal point whatever the device's locale, so that Double.valueOf can read it back.
        DecimalFormat twoDForm = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        return Double.valueOf(twoDForm.format(d));
    }

    public static int dpToPx(int dip, Resources resource) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                resource.getDisplayMetrics());
    }

    public static int getWidthOfScreen(Resources resource) {
        DisplayMetrics displaymetrics = resource.getDisplayMetrics();
        return displaymetrics.widthPixels;
    }

    /**
     * The MATCH_PARENT sizes are overwritten by the given pixel width and height, and only the
     * left and top margins are set.
     */
    public static RelativeLayout.LayoutParams getLayout(int fMarginLeft, int fMarginTop,
                                                         int fWidth, int fHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(fMarginLeft, fMarginTop, 0, 0);
        params.width = fWidth;
        params.height = fHeight;
        return params;
    }

    /* Builds a file name from the milliseconds left until a fixed future date. */
    public static String getFileName() {

        // Later calls give smaller numbers because less time remains. Timestamp.valueOf reads the
        // date in the device's default time zone.
        Timestamp timestamp = Timestamp.valueOf("2200-01-01 10:10:10.0");
        return timestamp.getTime() - System.currentTimeMillis() + "_cmoji";
    }
}
