package com.fenlevan.scorpionapp.ui

/**
 * Facts about the sibling brand apps a single sign-on site may belong to (BuildConfig's
 * SSO_ALLOWED_BRANDS: adventure, triumph, fleet).
 */
object AppConstants {

    /**
     * Display name of a brand, e.g. "triumph" gives "Triumph"; an unknown brand is shown as given.
     */
    fun nameFor(brand: String): String =
        brand.lowercase().replaceFirstChar { it.titlecase() }

    /**
     * Play Store package of a brand's app, following this app's id "com.melratec.scorpionapp.<brand>".
     */
    fun packageFor(brand: String): String =
        "com.melratec.scorpionapp.${brand.lowercase()}"
}
