package com.fenlevan.scorpionapp.ui.util.views

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.core.content.ContextCompat
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.data.common.local.datasources.AlertEventsLocalDataSource
import com.fenlevan.scorpionapp.ui.util.extensions.toPx
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons

/**
 * Bell icon with a red badge giving the number of unread notifications. The count starts from the
 * alert events already fetched and follows the "broadcast_notifications" broadcast (extra
 * "unread", as text); the badge is hidden at 0. Call unregister() when the button is no longer
 * shown.
 */
class NotificationsButton(private val context: Context) : Drawable() {

    /**
     * Counted once at creation. After that, only the broadcast changes it.
     */
    private var unread = AlertEventsLocalDataSource.getList().count { !it.markRead }

    private val bell = IconDrawable(context, FontAwesomeIcons.fa_bell).colorRes(R.color.theme_topbar_icon)

    private val badgePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.alarm_red)
    }

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.md_white_1000)
        textAlign = Paint.Align.CENTER
        isFakeBoldText = true
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing or non-numeric extra counts as nothing unread.
            unread = intent.getStringExtra("unread")?.toIntOrNull() ?: 0
            invalidateSelf()
        }
    }

    init {
        val filter = IntentFilter("broadcast_notifications")
        // From API 33, a receiver registered at runtime states whether it is exported. Not
        // exported keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun unregister() {
        try {
            context.unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // Already unregistered.
        }
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        // The bell is a square as large as the shorter side, centred.
        val size = minOf(bounds.width(), bounds.height())
        // For example, bounds 40×30 at the origin give a 30 px square starting at x 5.
        val left = bounds.centerX() - size / 2
        val top = bounds.centerY() - size / 2
        bell.setBounds(left, top, left + size, top + size)
        bell.draw(canvas)

        if (unread <= 0) return

        // Badge in the bell's top right corner, a little over a third of its size across.
        val radius = size * 0.28f
        // The circle touches the bell's top and right edges.
        val cx = left + size - radius
        val cy = top + radius
        canvas.drawCircle(cx, cy, radius, badgePaint)
        // Smaller text for two or three characters, so they fit inside the circle.
        textPaint.textSize = radius * (if (unread > 9) 1.0f else 1.3f)
        val text = if (unread > 99) "99+" else unread.toString()
        // Moves the baseline so the text is centred on cy. The ascent is negative, so the shift is
        // downward.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    /**
     * 24 dp is used when the holder gives no size.
     */
    override fun getIntrinsicWidth(): Int = 24.toPx()

    override fun getIntrinsicHeight(): Int = 24.toPx()

    override fun setAlpha(alpha: Int) {
        bell.alpha = alpha
        badgePaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // Only the bell is filtered, so the badge keeps its colours.
        bell.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
