// Stand-in for the Google Mobile Ads SDK's AdMobAdapter, which is not served here. Only its class
// is used, as the key of AdMob's network extras.
package com.google.ads.mediation.admob

class AdMobAdapter
