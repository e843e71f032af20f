package com.pelvonor.chat.modules.turntable

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pelvonor.chat.modules.turntable.model.TurntableData
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/**
 * The wheel: eight 45° sectors, one per prize, with the pointer at the top. Prize i is drawn
 * centred (45 * i - 135)° clockwise from the top, so a clockwise rotation of (3 - i) * 45° (plus
 * whole turns), as AppTurntableDialog spins it, stops prize i under the pointer.
 */
class TurntableView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val sectorCount = 8
    private val prizes = mutableListOf<TurntableData.GiftInfo.Prize>()
    private val sectorPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }
    private val colors = intArrayOf(Color.parseColor("#FF7E57C2"), Color.parseColor("#FFFF7043"))
    private val oval = RectF()

    fun setData(data: List<TurntableData.GiftInfo.Prize>) {
        prizes.clear()
        prizes.addAll(data.take(sectorCount))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val radius = min(width, height) / 2f
        val cx = width / 2f
        val cy = height / 2f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        for (i in 0 until sectorCount) {
            // drawArc counts from 3 o'clock, 90° after the top
            val center = 45f * i - 135f - 90f
            sectorPaint.color = colors[i % 2]
            canvas.drawArc(oval, center - 22.5f, 45f, true, sectorPaint)
            val prize = prizes.getOrNull(i) ?: continue
            val rad = Math.toRadians(center.toDouble())
            val tx = cx + (radius * 0.65f * cos(rad)).toFloat()
            val ty = cy + (radius * 0.65f * sin(rad)).toFloat()
            canvas.drawText(prize.name, tx, ty, textPaint)
            canvas.drawText(prize.price, tx, ty + textPaint.textSize, textPaint)
        }
    }
}
