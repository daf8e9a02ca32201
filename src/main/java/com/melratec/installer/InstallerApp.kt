/*
 * Connects a host app to the installer. present stores the version and session manager in
 * companion state and then starts InstallerMainActivity. close later asks that stored manager to
 * log out, and it does nothing if present was never called.
 */
package com.melratec.installer

import android.content.Context
import org.jetbrains.anko.startActivity

class InstallerApp {
    companion object {
        const val scorpionUrl = "https://www.vendor.example"
        const val scorpionPhone = "+441632960000"
        private var sessionManager: InstallerAppSessionManager? = null
        var versionString = ""

        fun present(
            context: Context,
            sessionManager: InstallerAppSessionManager,
            version: String
        ) {
            this.versionString = version
            this.sessionManager = sessionManager

            context.startActivity<InstallerMainActivity>()
        }

        fun close() {
            sessionManager?.installerAppLogout()
        }
    }
}
