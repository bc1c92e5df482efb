/*
 * Runs after the consent lookup delay and reports NON_PERSONALIZED, unless the shared flag shows
 * that an answer already came.
 */
package app.ads.consent

import kotlin.jvm.internal.Ref

internal class ConsentInitTimeout(
    private val flag: Ref.BooleanRef,
    private val callback: (String) -> Unit
) : Runnable {
    override fun run() {
        if (flag.element.not()) {
            flag.element = true
            callback("NON_PERSONALIZED")
        }
    }
}
