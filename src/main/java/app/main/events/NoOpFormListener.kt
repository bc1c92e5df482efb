/*
 * A stateless single instance given to the rating dialog as its form listener, which discards the
 * submitted text.
 */
package app.main.events

import com.codemybrainsout.ratingdialog.RatingDialog

/**
 * Every feedback passed to onFormSubmitted is dropped, and nothing is written anywhere.
 */
object NoOpFormListener : RatingDialog.Builder.RatingDialogFormListener {
    override fun onFormSubmitted(feedback: String) {}
}
