/*
 * Shows a confirmation dialog suggesting the app for another brand, built on the context held by
 * Injector. The message template has its "_brand" placeholder replaced by that brand's display
 * name. The positive button opens the store page for the brand's package, and the negative button
 * only dismisses.
 */
package com.fenlevan.scorpionapp.ui.util.views

import androidx.appcompat.app.AlertDialog
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.AppConstants
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.openPlayStore

class WrongBrandDialog {

    companion object {

        fun show(brand: String) {
            val context = Injector.getInstance().context
            val alertDialog: AlertDialog.Builder = AlertDialog.Builder(context, R.style.AlertDialog)
            alertDialog
                    .setMessage(
                            context.getString(R.string.store_redirect_title).replace("_brand", AppConstants.nameFor(brand))
                    )
                    .setPositiveButton(context.getString(R.string.store_redirect_ok), { dialog, id -> context.openPlayStore(AppConstants.packageFor(brand)) })
                    .setNegativeButton(context.getString(R.string.store_redirect_cancel), { dialog, id -> })
                    .create()
                    .show()
        }
    }
}
