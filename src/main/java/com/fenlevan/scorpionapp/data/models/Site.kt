package com.fenlevan.scorpionapp.data.models

/**
 * A site an e-mail address belongs to: where its API lives, which brand it is, and whether its
 * users are drivers or installers.
 */
class Site {
    var name: String? = null
    var userType: String? = null
    var ratsId: String? = null
    var logoUrl: String? = null
    var apiUrl: String? = null
    var brand: String? = null
    /**
     * Defaults to false, and readSite also gives false when the reply has no "installer".
     */
    var isInstaller: Boolean = false
}
