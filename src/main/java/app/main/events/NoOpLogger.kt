package app.main.events

import com.codemybrainsout.ratingdialog.RatingDialog

/**
 * Every message passed to a is dropped, and nothing is written anywhere.
 */
object NoOpLogger : RatingDialog.Builder.RatingDialogFormListener {
    override fun onFormSubmitted(feedback: String) {}
}
