/*
 * Draws a track with a square knob as tall as the view and moves the knob with the finger.
 * onTouchEvent updates offset and dragging, and invalidate makes onDraw repaint the knob at
 * offset. The listener fires only when a drag is let go with the knob at the right end, and the
 * knob always returns to 0 on release.
 */
package com.wl.rider.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Slide to unlock: the rider drags the knob from the left end to the right end; letting go before
 * the end sends the knob back.
 */
class SlideUnlockView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface OnUnlockListener {
        fun onUnlocked()
    }

    private var listener: OnUnlockListener? = null
    /**
     * Left edge of the knob in pixels, kept between 0 and width minus height.
     */
    private var offset = 0f
    private var dragging = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setOnUnlockListener(listener: OnUnlockListener) {
        this.listener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val knob = height.toFloat()
        when (event.action) {
            // A drag starts only if the finger lands at or left of the knob's right edge. At rest
            // offset is 0, so that means the first height pixels.
            MotionEvent.ACTION_DOWN -> dragging = event.x <= offset + knob
            // Centres the knob under the finger. With width 600 and height 100, x 580 gives 530,
            // which is clamped to 500, the one offset that unlocks on release.
            MotionEvent.ACTION_MOVE -> if (dragging) offset = (event.x - knob / 2).coerceIn(0f, width - knob)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging && offset >= width - knob) listener?.onUnlocked()
                dragging = false
                offset = 0f
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val knob = height.toFloat()
        paint.color = Color.parseColor("#FFE0E0E0")
        canvas.drawRect(0f, 0f, width.toFloat(), knob, paint)
        paint.color = Color.parseColor("#FF666666")
        paint.textSize = knob / 3
        paint.textAlign = Paint.Align.CENTER
        canvas.drawText("向右滑动确认到达", width / 2f, knob * 0.6f, paint)
        paint.color = Color.parseColor("#FF2BB673")
        canvas.drawRect(offset, 0f, offset + knob, knob, paint)
    }
}
