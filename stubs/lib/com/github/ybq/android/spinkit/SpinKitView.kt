// Stand-in for SpinKit's loading spinner (com.github.ybq.android.spinkit.SpinKitView), which no
// registry reachable here serves. Written only from the app's use: the installer's layout names it
// (id `loading`) and com/melratec/installer/InstallFragment.kt shows and hides it. A plain View that
// draws nothing.
package com.github.ybq.android.spinkit

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class SpinKitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr)
