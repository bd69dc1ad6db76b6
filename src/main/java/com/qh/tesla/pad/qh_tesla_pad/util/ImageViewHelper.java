/*
 * Rounds a Fresco drawee's corners by setting RoundingParams on its hierarchy; each public method
 * ends in the two-argument setRoundCorners, which converts dp to pixels first.
 */
package com.qh.tesla.pad.qh_tesla_pad.util;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Rounds the corners of a Fresco cover image; the radius is in dp, 5 dp unless given.
 */
public class ImageViewHelper {
    private static final float DEFAULT_RADIUS_DP = 5f;

    public static void setRoundCorners(SimpleDraweeView view, float radiusDp) {
        // Converts dp to pixels with the screen density, e.g. the 5 dp default at density 2.0
        // gives a 10 px radius, applied to all four corners.
        float radiusPx = radiusDp * view.getResources().getDisplayMetrics().density;
        view.getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radiusPx));
    }

    public static void setRoundCorners(SimpleDraweeView view) {
        setRoundCorners(view, DEFAULT_RADIUS_DP);
    }

    public static void applyRounding(SimpleDraweeView view, float radiusDp) {
        setRoundCorners(view, radiusDp);
    }

    public static void applyRounding(SimpleDraweeView view) {
        setRoundCorners(view);
    }

    public static void applyStyle(SimpleDraweeView view) {
        setRoundCorners(view);
    }

    public static void adjust(SimpleDraweeView view) {
        setRoundCorners(view);
    }
}
