package app.ads.consent

import kotlin.jvm.internal.Ref

// Reports the current result if the consent form has not answered in time.
internal class ConsentFormTimeout(private val flag: Ref.BooleanRef,
                                  private val callback: (String) -> Unit,
                                  private val result: Ref.ObjectRef<String>) : Runnable {
    /**
     * Reports the result as it stands when the timeout fires. That is NON_PERSONALIZED unless the
     * form has already closed.
     */
    override fun run() {
        if (flag.element.not()) {
            flag.element = true
            callback(result.element)
        }
    }
}
