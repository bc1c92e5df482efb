// Stand-in for the Google Mobile Ads SDK's AdSize, which is not served here.
package com.google.android.gms.ads

import android.content.Context

/**
 * A banner size in dp.
 */
class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * As wide as asked; 50 dp high at 320 dp wide, growing with the width up to 90 dp.
         */
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, widthDp: Int) =
            AdSize(widthDp, (widthDp * 50 / 320).coerceIn(50, 90))
    }

    fun getWidthInPixels(context: Context) = toPixels(context, width)

    fun getHeightInPixels(context: Context) = toPixels(context, height)

    private fun toPixels(context: Context, dp: Int) =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
