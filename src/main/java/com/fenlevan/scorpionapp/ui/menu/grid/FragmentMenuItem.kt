/*
 * A menu entry that owns a single fragment, created once when the item is constructed.
 */
package com.fenlevan.scorpionapp.ui.menu.grid

import android.os.Bundle
import com.fenlevan.scorpionapp.ui.BaseDrawerFragment

class FragmentMenuItem(fragmentClass: Class<*>, text: String, icon: Int) : BaseMenuItem(text, icon) {
    /**
     * newInstance needs a no-arg constructor, and the cast fails unless the class extends
     * BaseDrawerFragment.
     */
    val fragment = (fragmentClass.newInstance() as BaseDrawerFragment).apply {
        this.arguments = Bundle(1).apply { putString("title", text) }
    }
}
