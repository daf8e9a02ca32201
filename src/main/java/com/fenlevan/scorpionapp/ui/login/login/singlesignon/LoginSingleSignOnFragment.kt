/*
 * Shows up to three fixed single sign-on site cards, and a tap on a card passes its position (0 to
 * 2) to a listener set from outside. showSites shows only as many cards as the list has entries
 * and gives each shown card its site's logo URL. Both onViewCreated and showSites use requireView,
 * so showSites must run only after the view exists. Taps that come before a listener is set are
 * dropped.
 */
package com.fenlevan.scorpionapp.ui.login.login.singlesignon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.models.Site
import com.fenlevan.scorpionapp.ui.util.extensions.load
import com.fenlevan.scorpionapp.ui.util.extensions.setVisible

class LoginSingleSignOnFragment : Fragment() {

    /**
     * Stays null until setOnSitePressedListener runs, and the safe call means clicks before that
     * do nothing.
     */
    private var onSitePressed: ((index: Int) -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.login_single_sign_on, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The index is the card's position, which matches the order of the list passed to
        // showSites, so tapping site2Card sends 1 for sites[1].
        requireView().findViewById<CardView>(R.id.site1Card).setOnClickListener {
            onSitePressed?.invoke(0)
        }
        requireView().findViewById<CardView>(R.id.site2Card).setOnClickListener {
            onSitePressed?.invoke(1)
        }
        requireView().findViewById<CardView>(R.id.site3Card).setOnClickListener {
            onSitePressed?.invoke(2)
        }
    }

    fun setOnSitePressedListener(listener: (index: Int) -> Unit) {
        onSitePressed = listener
    }

    /**
     * For two sites, the first two cards are shown and the third is hidden, and any entries past
     * the third are never displayed.
     */
    fun showSites(sites: List<Site>) {
        requireView().findViewById<CardView>(R.id.site1Card).setVisible(sites.isNotEmpty())
        requireView().findViewById<CardView>(R.id.site2Card).setVisible(sites.size > 1)
        requireView().findViewById<CardView>(R.id.site3Card).setVisible(sites.size > 2)

        // Each size check keeps the index within the list, so a short or empty list never causes
        // an IndexOutOfBoundsException.
        if (sites.isNotEmpty()) {
            requireView().findViewById<ImageView>(R.id.site1Image).load(sites[0].logoUrl)
        }
        if (sites.size > 1) {
            requireView().findViewById<ImageView>(R.id.site2Image).load(sites[1].logoUrl)
        }
        if (sites.size > 2) {
            requireView().findViewById<ImageView>(R.id.site3Image).load(sites[2].logoUrl)
        }
    }
}
