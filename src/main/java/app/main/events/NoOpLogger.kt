package app.main.events

import d.c.a.b_2.b_3

/**
 * Every message passed to a is dropped, and nothing is written anywhere.
 */
object NoOpLogger : b_3 {
    override fun a(message: String) {}
}
