package com.qualedex.workouttimer.workout.timer

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import c.b.c.h_2

class AboutActivity : h_2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        val toolbar : Toolbar = findViewById(R.id.toolbar)
        n().x(toolbar)
        title = ""
        o()?.m(true)
        o()?.n(true)
    }

    /**
     * The toolbar's home arrow closes this screen by finishing it; any other menu item falls
     * through to the superclass.
     */
    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

}
