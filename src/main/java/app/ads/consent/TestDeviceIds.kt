/*
 * Device ids registered as test devices for consent lookups and ad requests.
 */
package app.ads.consent

object TestDeviceIds {
    val testDeviceIds = listOf("F092E6F74F83316EB95F54DA88363596", "B37045CA0DEA2443A44ED3C3B9904B67", "")
}
