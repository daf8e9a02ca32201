/*
 * The host implements this to receive logout requests from InstallerApp.close.
 */
package com.melratec.installer

interface InstallerAppSessionManager {
    fun installerAppLogout()
}
