/*
 * A custom View that draws a progress ring. The constructor reads six attributes by index with
 * defaults and sets up two stroke paints. onSizeChanged fits the drawing bounds to the view and
 * rebuilds the gradient for them, and onDraw paints the full background circle and then the
 * clamped arc. Changing either gradient colour or the percent redraws, while bgColor, startAngle
 * and strokeWidth stay fixed after construction.
 */
package com.qualedex.workouttimer.workout.timer.helper

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import app.main.events.StyleableIds

/**
 * A ring: a full circle in bgColor under an arc covering percent of 360 degrees clockwise from
 * startAngle, shaded from fgColorStart at the top to fgColorEnd at the bottom. The XML
 * attributes are read through StyleableIds.attrIds, in the order bgColor, fgColorEnd,
 * fgColorStart, percent, startAngle, strokeWidth.
 */
class ColorfulRingProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Both arcs and the gradient share these bounds, which stay all zero until the first
     * onSizeChanged.
     */
    private val oval = RectF()

    private val bgColor: Int
    private var percent: Float
    private val startAngle: Float
    private val strokeWidth: Float

    /**
     * init assigns both colours through these setters, so updateShader first runs on the zero-size
     * oval. The gradient only fits the ring once onSizeChanged has set the bounds.
     */
    var fgColorStart: Int = 0
        set(value) {
            field = value
            updateShader()
            invalidate()
        }

    var fgColorEnd: Int = 0
        set(value) {
            field = value
            updateShader()
            invalidate()
        }

    init {
        val defaultStroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f,
            resources.displayMetrics)
        // Index i of the array is the i-th id in StyleableIds.attrIds, so the indices below depend
        // on that array's order.
        val a = context.obtainStyledAttributes(attrs, StyleableIds.attrIds)
        // Each attribute missing from the XML takes the default given here. For example, the arc
        // covers 75 percent from -90 degrees, which is twelve o'clock because angles run clockwise
        // from three o'clock.
        bgColor = a.getColor(0, 0xFFE0E0E0.toInt())
        fgColorEnd = a.getColor(1, 0xFF2E7D32.toInt())
        fgColorStart = a.getColor(2, 0xFF81C784.toInt())
        percent = a.getFloat(3, 75f)
        startAngle = a.getFloat(4, -90f)
        strokeWidth = a.getDimension(5, defaultStroke)
        // recycle hands the array back for reuse, so nothing may read it after this line.
        a.recycle()

        bgPaint.style = Paint.Style.STROKE
        bgPaint.strokeWidth = strokeWidth
        bgPaint.color = bgColor
        fgPaint.style = Paint.Style.STROKE
        fgPaint.strokeWidth = strokeWidth
        // Only the arc gets round caps, so its ends reach half a stroke past the swept angle.
        fgPaint.strokeCap = Paint.Cap.ROUND
    }

    /**
     * Sets the filled share of the ring, 0 to 100, and redraws.
     */
    fun setPercent(percent: Float) {
        // The value is stored unclamped. onDraw limits it to 0..100 when drawing.
        this.percent = percent
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The ring is the largest centred square, inset by half the stroke so it is not clipped.
        val size = minOf(w, h).toFloat()
        // Example with w 300, h 200 and stroke 20: size is 200, left is (300-200+20)/2 = 60, top
        // is 10, right is 240 and bottom is 190. The outer edge of the stroke then spans 50..250
        // by 0..200, exactly the centred square.
        val left = (w - size + strokeWidth) / 2
        val top = (h - size + strokeWidth) / 2
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth)
        // The gradient is in view coordinates, so it has to be rebuilt whenever the bounds move.
        updateShader()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawArc(oval, 0f, 360f, false, bgPaint)
        // Example: percent 75 sweeps 270 degrees, 130 is drawn as a full 360, and -5 becomes a
        // zero sweep.
        canvas.drawArc(oval, startAngle, 360f * percent.coerceIn(0f, 100f) / 100f, false, fgPaint)
    }

    private fun updateShader() {
        // CLAMP repeats the end colours beyond the gradient line, which covers the half stroke
        // above the oval's top and below its bottom.
        fgPaint.shader = LinearGradient(oval.left, oval.top, oval.left, oval.bottom,
            fgColorStart, fgColorEnd, Shader.TileMode.CLAMP)
    }
}
