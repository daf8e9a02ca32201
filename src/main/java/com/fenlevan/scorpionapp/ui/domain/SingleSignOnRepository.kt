package com.fenlevan.scorpionapp.ui.domain

import com.fenlevan.scorpionapp.BuildConfig
import com.fenlevan.scorpionapp.data.common.APIError
import com.fenlevan.scorpionapp.data.common.APIRequestMethod
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.data.util.valueOf
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.util.extensions.splitBuildConfigArray
import org.json.JSONArray
import org.json.JSONObject

/**
 * Finds the sites an e-mail address belongs to on the sign-in host (BuildConfig.SSO_URL), with no
 * token: GET v1/sites?email=... answers {"sites": [...]}; status 404 means no site.
 */
object SingleSignOnRepository {

    /** "[adventure, triumph, fleet]" -> [adventure, triumph, fleet], lower-cased. */
    private val allowedBrands = splitBuildConfigArray(BuildConfig.SSO_ALLOWED_BRANDS).map { it.lowercase() }

    /**
     * success gets the sites of this app's brands (a site without a brand counts as one of them);
     * when every site found is of another brand, wrongBrand gets the first of them instead.
     */
    fun getSites(email: String, success: (List<Site>) -> Unit, wrongBrand: (Site) -> Unit, failure: (APIError) -> Unit) {
        // Goes to the SSO host with no token. Entries that are not objects are skipped. Brands
        // compare lower-cased, so "Triumph" matches "triumph". With no sites at all, success gets
        // an empty list rather than wrongBrand being called.
        Injector.instance.apiManager.request(BuildConfig.SSO_URL, null, APIRequestMethod.GET, "v1/sites",
            mapOf("email" to email), null, success = { response ->
                val json = response.data?.valueOf<JSONArray>("sites") ?: JSONArray()
                val sites = (0 until json.length()).mapNotNull { json.optJSONObject(it)?.let(::readSite) }
                val (allowed, others) = sites.partition { it.brand.isNullOrBlank() || it.brand!!.lowercase() in allowedBrands }
                if (allowed.isEmpty() && others.isNotEmpty()) wrongBrand(others.first()) else success(allowed)
            }, error = failure)
    }

    /**
     * Every field except installer stays null when its key is missing.
     */
    private fun readSite(json: JSONObject) = Site().apply {
        name = json.valueOf("name")
        userType = json.valueOf("user_type")
        ratsId = json.valueOf("rats_id")
        logoUrl = json.valueOf("logo_url")
        apiUrl = json.valueOf("api_url")
        brand = json.valueOf("brand")
        // A missing or non-boolean "installer" counts as false.
        isInstaller = json.valueOf<Boolean>("installer") ?: false
    }
}
