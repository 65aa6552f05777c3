/*
 * ImageSpan that makes the text line tall enough for its drawable. getSize reads the drawable's
 * bounds once and returns its right edge as the span width. It also rewrites the font metrics so
 * any extra height is split between ascent and descent. draw paints the drawable at those bounds,
 * moved to the span's x and the line top.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

class CenteredImageSpan(drawable: Drawable, verticalAlignment: Int = DynamicDrawableSpan.ALIGN_BOTTOM) :
    ImageSpan(drawable, verticalAlignment) {

    private var cachedDrawable: WeakReference<Drawable>? = null

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        // Drawn at the drawable's own bounds, moved to the span's x and the top of its line.
        val drawable = drawable
        canvas.save()
        canvas.translate(x, top.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }

    /**
     * Reuses the weakly held drawable while it is still reachable, otherwise reads and caches it
     * again; throws if neither yields one.
     */
    private fun resolveDrawable() =
        (cachedDrawable?.get() ?: drawable.also { cachedDrawable = WeakReference(it) })
            ?: throw NullPointerException()

    /**
     * These two values are kept between getSize calls and update only when the drawable is at
     * least as tall as the text; otherwise the last values (initially 0) are reused.
     */
    private var descentOffset = 0
    private var extraHeight = 0

    // Grows the line metrics to the drawable's height, spreading the extra space around the text
    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fmi: Paint.FontMetricsInt?): Int {
        val bounds = resolveDrawable().bounds
        if (fmi != null) {
            bounds.run {
                // Example: bottom 60, ascent -40, descent 10 gives text height 50 and extraHeight
                // 10; descent becomes 15 and ascent -45, so the line spans 60.
                if (bottom - (fmi.descent - fmi.ascent) >= 0) {
                    descentOffset = fmi.descent
                    extraHeight = bottom - (fmi.descent - fmi.ascent)
                }
                fmi.descent = descentOffset + extraHeight / 2
                fmi.bottom = fmi.descent
                fmi.ascent = -bottom + fmi.bottom
                fmi.top = fmi.ascent
            }
        }
        return bounds.right
    }
}
