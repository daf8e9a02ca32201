/*
 * Shows a fixed crash detection information layout beneath a toolbar that has the screen title, a
 * back button and a notifications button.
 */
package com.fenlevan.scorpionapp.ui.account.crashinfo

import android.os.Bundle
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.BaseActivity
import com.fenlevan.scorpionapp.ui.util.views.toolbar.CustomToolbar
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.BackToolbarButton
import com.fenlevan.scorpionapp.ui.util.views.toolbar.buttons.NotificationsToolbarButton

class CrashDetectionInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.account_crash_detection_info)
    }

    /**
     * The title comes from a string resource; the back button goes on the left and the
     * notifications button on the right.
     */
    override fun toolbar(): CustomToolbar = CustomToolbar(this,
            getString(R.string.crash_detection_info_screen_title),
            BackToolbarButton(this),
            NotificationsToolbarButton(this))

}
