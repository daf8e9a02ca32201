/*
 * Edits the shared Filter's four status switches. onCreate copies the current values into the
 * switches, and leaving the screen, by back or by the close icon, writes them back before
 * finishing. The vehicle group is not read or changed here.
 */
package com.fenlevan.scorpionapp.ui.home.filters

import android.os.Bundle
import android.widget.Switch
import android.widget.ImageView

import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar

class FiltersActivity : BaseActivity(){

    override fun toolbar(): CustomToolbar? = null
    lateinit var filter: Filter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_filters)
        filter = Filter.instance

        findViewById<Switch>(R.id.moving).isChecked = filter.moving
        findViewById<Switch>(R.id.idle).isChecked = filter.idle
        findViewById<Switch>(R.id.ignition).isChecked = filter.ignition
        findViewById<Switch>(R.id.parked).isChecked = filter.parked

        findViewById<ImageView>(R.id.close).setOnClickListener { this.onBackPressed() }
    }

    override fun onBackPressed() {
        // Switch states are read only when leaving, so all toggles take effect together once the
        // screen closes.
        filter.setBooleans(
                findViewById<Switch>(R.id.moving).isChecked,
                findViewById<Switch>(R.id.idle).isChecked,
                findViewById<Switch>(R.id.ignition).isChecked,
                findViewById<Switch>(R.id.parked).isChecked)

        // Result code 1 is set on every exit, whether or not any switch changed.
        setResult(1)
        finish()
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }
}
