/*
 * Empty EventBus marker that BannerAdListener posts after a banner load succeeds or fails.
 */
package app.ads.consent

class AdLoadedEvent
