/*
 * Builds a bordered, button-like layout with an icon pinned to the end edge and a label centered
 * over the whole width, both taken from custom layout attributes. Only the two-argument
 * constructor, used when inflating from XML, reads those attributes and creates the child views.
 * The other constructors leave icon and textView null, so setTitle then does nothing.
 */
package com.fenlevan.scorpionapp.ui.util.views.iconbutton

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.ui.util.extensions.toDp

class IconButton : RelativeLayout {

  constructor(context: Context) : super(context)
  constructor(context: Context, attrs: AttributeSet, def: Int) : super(context, attrs, def)
  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

    val a = context.theme.obtainStyledAttributes(
        attrs,
        R.styleable.IconButton,
        0, 0)

    try {
      val icon = a.getResourceId(R.styleable.IconButton_src, 0)
      // A resource id of 0 means the attribute was not set, so no drawable is loaded and the image
      // view is created empty.
      if (icon != 0) {
        iconDrawable = context.getDrawable(icon)
      }

      // getDimension returns pixels; without the attribute the icon gets a height of 0.
      iconHeight = a.getDimension(R.styleable.IconButton_icon_height, 0f)

      text = a.getString(R.styleable.IconButton_text)
    } finally {
      a.recycle()
    }

    background = ContextCompat.getDrawable(context, R.drawable.bg_bordered)

    // Icon sits at the end edge, text is centered
    icon = ImageView(context)
    icon!!.setImageDrawable(iconDrawable)
    val iconLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, iconHeight.toInt())
    iconLayoutParams.setMargins(0, 0, 10.toDp(), 0)
    iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL)
    iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END)
    addView(icon, iconLayoutParams)

    textView = TextView(context)
    textView!!.text = text
    textView!!.setTextAppearance(context, R.style.AppTheme_TextDisplayRegularXSmallDarkGray)
    val textLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    addView(textView, textLayoutParams)

  }

  private var iconDrawable: Drawable? = null
  private var iconHeight: Float = 0f
  var icon: ImageView? = null
  private var text: String? = null
  var textView: TextView? = null

  /**
   * Changes only the shown label; the text field read from attributes keeps its old value.
   */
  fun setTitle(text: String) {
    textView?.text = text
  }

}
