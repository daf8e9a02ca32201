/*
 * Lets the user write a note for one vehicle and send it through VehicleRepository.createNote,
 * closing the screen only when the repository reports success. The vehicle id arrives as the
 * "vehicle" intent extra. An empty message or a failed call shows a dropdown error and keeps the
 * screen open.
 */
package com.fenlevan.scorpionapp.ui.home.vehicle.dialogs

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.domain.VehicleRepository
import com.fenlevan.scorpionapp.ui.util.views.DropdownToast
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import kotlinx.android.synthetic.main.home_message_scorpion.*

class MessageScorpionActivity : BaseActivity() {
    var vehicleId = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.home_message_scorpion)

        // Falls back to 0 when the extra is absent.
        vehicleId = intent.getIntExtra("vehicle", 0)

        send.setOnClickListener {
            if (message.text.isEmpty())
                error(getString(R.string.error_field_required))
            else
                VehicleRepository.createNote(message.text.toString(), vehicleId,
                    {
                        finish()
                    }, { error(getString(R.string.login_error_generic)) })
        }

        close.setOnClickListener {
            close()
        }
    }

    private fun error(str: String) {
        DropdownToast.show(DropdownToast.ERROR, str)
    }

    private fun close() {
        finish()
        // Called right after finish so the screen closes with a fade instead of the default
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
    }

    override fun toolbar() : CustomToolbar? = null
}
