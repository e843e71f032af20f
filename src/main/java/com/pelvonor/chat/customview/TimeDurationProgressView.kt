/*
 * Draws a horizontal progress bar with one row of labels above it and, when the first divider has
 * bottom text, a second row below it. Each divider's labels sit at that divider's position along
 * the bar. setData must run first: it stores the dividers and the score, and asks checkAverage
 * whether positions proportional to each divider's number leave room for the labels.
 * calDivideWidth then fills dividerDistances either proportionally across the view width or at
 * equal minSeparateDistance steps, and onMeasure sizes the view to match. onDraw draws the labels,
 * the bar and then the interior ticks, all reading the shared dividerDistances and progressWidth.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.pelvonor.chat.modules.me.model.TaskResponse
import com.pelvonor.chat.utils.LogUtil
import java.util.Collections

class TimeDurationProgressView : View {
    companion object {
        const val TYPE_TOP = 1 // 一行文本
        const val TYPE_TOP_BOTTOM = 2 // 两行文本
    }

    // 文本跟画布画笔
    private val txtPaint: Paint
    private val pNormalPaint: Paint
    private val pSecondPaint: Paint
    private val divideLinePaint: Paint

    //进度条当前进度
    private var progressWidth: Float = 0f
    /**
     * Fill width from the last drawProgress, already clamped to progressWidth; getProgressDistance
     * returns it once it is non-zero.
     */
    private var progressSecondWidth: Float = 0f

    //上下文本 跟 进度条 距离
    private val txt2ProgressPadding: Int = dpToPx(6).toInt()
    // 父控件给的宽度
    private var matchParentWidth: Int = 0

    // 是否平均分
    private var isAverage: Boolean = true

    private val progressHeight: Int = dpToPx(9).toInt()

    private val pCorner: Float = dpToPx(10)

    /**
     * setData and the layout code read the first and last entries, so this list needs at least one
     * element; the last entry's number acts as the full-bar score.
     */
    private val dividers: ArrayList<TaskResponse.ProgressDividingInfo> = arrayListOf()

    // 最小间距 比如：6 ， 12，根据每一节的文本宽度来分均匀有可能的导致叠字了，所以最小间距目前写死，也可设置
    var minSeparateDistance: Float = dpToPx(34)

    //类型
    private var progressType: Int = TYPE_TOP

    private val fontHeight: Int
    private val fontRect = Rect()
    private val fontBottomRect = Rect()
    private var viewHeight: Int

    /**
     * X offset of each divider along the bar, in the same order as dividers; calDivideWidth
     * rebuilds it.
     */
    private var dividerDistances: java.util.ArrayList<DistanceInfo> = arrayListOf()
    /**
     * Starts at 0 because the view has no size during construction; only the equal-step path sets
     * it, and onMeasure reads it only there.
     */
    private var viewWidth: Int
    private var progressTop: Int
    /**
     * Pixels per unit of number in proportional mode, or the fixed step between dividers in
     * equal-step mode.
     */
    private var divideWidth: Float = 0f

    private val pNormalRectF: RectF
    private val pSecondRectF: RectF

    private var currentScore: Float = 0f

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        txtPaint = Paint()
        txtPaint.isAntiAlias = true
        txtPaint.color = Color.parseColor("#363636")
        txtPaint.textSize = dpToPx(13)

        // 进度条颜色
        pNormalPaint = Paint()
        pNormalPaint.color = Color.parseColor("#FFEEF1")
        pNormalPaint.isAntiAlias = true
        pNormalPaint.style = Paint.Style.FILL

        pSecondPaint = Paint()
        pSecondPaint.color = Color.parseColor("#FF617B")
        pSecondPaint.isAntiAlias = true
        pSecondPaint.style = Paint.Style.FILL

        //进度条分割线
        divideLinePaint = Paint()
        divideLinePaint.color = Color.parseColor("#FF617B")
        divideLinePaint.isAntiAlias = true
        divideLinePaint.style = Paint.Style.FILL
        divideLinePaint.strokeWidth = dpToPx(1)
        divideLinePaint.alpha = 95

        // 测量文本高度
        val txtRect = Rect()
        // The bounds of a fixed sample text give one row's height, which is reused as fontHeight
        // for every label row.
        txtPaint.getTextBounds("8人", 0, 2, txtRect)

        viewHeight = txtRect.height() + txt2ProgressPadding + progressHeight

        fontHeight = txtRect.height()

        viewWidth = width

        progressTop = viewHeight - progressHeight


        pNormalRectF = RectF(0F, 0F, 0F, 0F)

        pSecondRectF = RectF(0F, 0F, 0F, 0F)

    }

    fun setData(pDividers: List<TaskResponse.ProgressDividingInfo>, currentScore: Float, matchParentWidth: Int) {
        this.currentScore = currentScore
        this.matchParentWidth = matchParentWidth

        dividers.clear()
        dividers.addAll(pDividers)
        // Only the first divider decides the row count, so a list that mixes entries with and
        // without bottom text is laid out by entry 0 alone.
        progressType =
            if (dividers[0].text_bottom == null || dividers[0].text_bottom.isEmpty()) TYPE_TOP else TYPE_TOP_BOTTOM

        LogUtil.log("matchParentWidth --> $matchParentWidth")
        checkAverage(matchParentWidth)
        divideWidth = 0f
        calDivideWidth()

        if (!isTypeTop()) {
            // Two rows stack top text, padding, bar, padding and bottom text; with fontHeight 13,
            // padding 6 and a bar of 9 this gives 13+6+9+6+13 = 47px.
            viewHeight = fontHeight + txt2ProgressPadding + progressHeight + txt2ProgressPadding + fontHeight
        } else {
            viewHeight = fontHeight + txt2ProgressPadding + progressHeight
        }
        // In proportional mode the distances depend on the laid-out width, so they are computed
        // later in onDraw; here the view only requests a redraw and a new layout.
        if (isProgressAverage()) {
            //等分
            invalidate()
            requestLayout()
        } else {
            LogUtil.log("不平均 --> " + dividerDistances.size)
            // Equal-step mode ends the bar at the last divider: 4 dividers at 34dp steps sit at 0,
            // 34, 68 and 102dp, so progressWidth is 102dp.
            progressWidth = dividerDistances[dividerDistances.size - 1].distance

            txtPaint.getTextBounds(
                dividers[dividers.size - 1].text_top,
                0,
                dividers[dividers.size - 1].text_top.length,
                fontRect
            )

            // Adds half of the last top label's width past the bar's end, since drawText
            // right-aligns that label to the view edge.
            viewWidth = (progressWidth + fontRect.width() / 2).toInt()
            progressTop = fontHeight + txt2ProgressPadding
            calProgressRateDistance()
            requestLayout()
        }
    }


    /**
     * Decides whether dividers can sit at positions proportional to their number across
     * matchParentWidth. Each position is number * unitWidth, and a gap to the previous divider
     * that is narrower than the later divider's top label counts as a collision. Example at
     * density 1: width 300, a last label 20 wide and numbers 5, 10, 100 give unitWidth 2.9 and
     * positions 14.5, 29 and 290. If the label of 10 is 18 wide, the 14.5 gap collides, isAverage
     * becomes false and minSeparateDistance grows to 14.5 + 28 = 42.5.
     */
    private fun checkAverage(matchParentWidth: Int) {
        var testList = arrayListOf<DistanceInfo>()
        var size: Int
        var values = arrayListOf<Float>()
        var maxChaZhi: Float
        // Up to 10 dividers may use proportional layout; more than 10 always use equal steps,
        // though colliding gaps still widen minSeparateDistance.
        if (dividers.size <= 10) {
            txtPaint.getTextBounds(
                dividers[dividers.size - 1].text_top,
                0,
                dividers[dividers.size - 1].text_top.length,
                fontRect
            )

            val progressWidth: Float = matchParentWidth - fontRect.width() / 2f

            val unitWidth = progressWidth / dividers[dividers.size - 1].number

            testList.clear()
            values.clear()

            size = dividers.size
            if (size > 0) {
                var index = 0
                // index is incremented inside the condition, so the body treats index - 1 as the
                // current divider and index - 2 as the previous one.
                while (index++ < size) {
                    testList.add(DistanceInfo(dividers[index - 1].number * unitWidth, false))

                    if (index - 1 > 0) {
                        val interval = testList[index - 1].distance - testList[index - 2].distance
                        txtPaint.getTextBounds(
                            dividers[index - 1].text_top,
                            0,
                            dividers[index - 1].text_top.length,
                            fontRect
                        )
                        // 真实等间距，并且能够放得下 比如；5 10，判断10这个文本能够放得下不，来放弃一下不足
                        if (interval < fontRect.width()) values.add(interval)
                    }
                }
            }

            if (values.size > 0) {
                // The widest colliding gap plus 14dp on each side becomes the candidate step.
                maxChaZhi = Collections.max(values) + dpToPx(14) * 2
                LogUtil.log("maxChaZhi --> $maxChaZhi vs $minSeparateDistance")
                if (maxChaZhi > minSeparateDistance) {
                    minSeparateDistance = maxChaZhi
                }

                isAverage = false
            } else {
                isAverage = true
            }
            testList.clear()
            values.clear()
        } else {
            isAverage = false
            txtPaint.getTextBounds(
                dividers[dividers.size - 1].text_top,
                0,
                dividers[dividers.size - 1].text_top.length,
                fontRect
            )

            val progressWidth: Float = matchParentWidth - fontRect.width() / 2f

            val unitWidth = progressWidth / dividers[dividers.size - 1].number

            testList.clear()
            values.clear()

            size = dividers.size
            if (size > 0) {
                var index = 0
                while (index++ < size) {
                    testList.add(DistanceInfo(dividers[index - 1].number * unitWidth, false))

                    if (index - 1 > 0) {
                        val interval = testList[index - 1].distance - testList[index - 2].distance
                        txtPaint.getTextBounds(
                            dividers[index - 1].text_top,
                            0,
                            dividers[index - 1].text_top.length,
                            fontRect
                        )
                        // 真实等间距，并且能够放得下 比如；5 10，判断10这个文本能够放得下不，来放弃一下不足
                        if (interval < fontRect.width()) values.add(interval)
                    }
                }
            }

            if (values.size > 0) {
                maxChaZhi = Collections.max(values) + dpToPx(14) * 2
                LogUtil.log("maxChaZhi --> $maxChaZhi vs $minSeparateDistance")
                if (maxChaZhi > minSeparateDistance) {
                    minSeparateDistance = maxChaZhi
                }
            }
            testList.clear()
            values.clear()
        }
        LogUtil.log("isAverage --> $isAverage")
    }


    /**
     * Proportional mode scales the score linearly over the whole bar; equal-step mode interpolates
     * between neighbouring dividers.
     */
    private fun calProgressRateDistance(): Float {
        return if (isProgressAverage()) calProgressRateDistanceForTop()
        else calProgressRateDistanceForTypeTopBottom()

    }

    /**
     * Returns the fill width cached by the last drawProgress, or computes it by interpolation
     * while that value is still 0. In proportional mode, interpolation gives the same result as
     * the linear formula, because every distance there is number * divideWidth.
     */
    fun getProgressDistance(): Float {
        LogUtil.log("xxx --> $progressSecondWidth")
        return if (progressSecondWidth == 0f) calProgressRateDistanceForTypeTopBottom() else progressSecondWidth
    }

    /**
     * Finds the first divider whose number is at least the score and interpolates inside the
     * segment that ends there. Example with equal 34dp steps and numbers 5, 10, 30: a score of 20
     * lands in the 10 to 30 segment, giving 34 + (20 - 10) / (30 - 10) * 34 = 51dp. A score above
     * the last number extrapolates past the bar's end, and drawProgress clamps that.
     */
    private fun calProgressRateDistanceForTypeTopBottom(): Float {
        if (currentScore == 0f) return currentScore
        var indexOf = 0
        if (dividers.size > 0) {
            val size = dividers.size
            var curIndex = 0
            while (curIndex++ < size) {
                if (currentScore <= dividers[curIndex - 1].number) {
                    indexOf = curIndex - 1
                    break
                }
            }
            // No divider reached the score, so the last segment is used.
            if (indexOf == 0 && currentScore > dividers[dividers.size - 1].number) {
                indexOf = dividers.size - 1
            }
            // Below the first divider the fill runs from 0 to that divider.
            if (indexOf == 0) return currentScore / dividers[0].number * dividerDistances[0].distance
            var distance = dividerDistances[indexOf - 1].distance
            val diffNumber = currentScore - dividers[indexOf - 1].number
            if (diffNumber > 0) {
                val diffNumberTotal = dividers[indexOf].number - dividers[indexOf - 1].number
                val percent = diffNumber / diffNumberTotal
                val total = dividerDistances[indexOf].distance - dividerDistances[indexOf - 1].distance
                distance += percent * total
            }
            return distance
        }
        return 0f
    }

    /**
     * Linear fill: the score divided by the last divider's number, times the bar length; a score
     * of 50 out of 100 on a 290px bar gives 145px.
     */
    private fun calProgressRateDistanceForTop(): Float {
        if (dividers.isNotEmpty()) {
            if (isProgressAverage()) {
                return currentScore / dividers[dividers.size - 1].number * progressWidth
            }
        }
        return 0f
    }


    private fun calDivideWidth() {
        // Runs only once while both values stay positive. Each setData call resets divideWidth so
        // the distances are rebuilt.
        if (divideWidth > 0f && matchParentWidth > 0) return

        dividerDistances.clear()
        if (isProgressAverage()) {
            //等分
            txtPaint.getTextBounds(
                dividers[dividers.size - 1].text_top,
                0,
                dividers[dividers.size - 1].text_top.length,
                fontRect
            )
            // Uses the laid-out width rather than matchParentWidth. Before layout the width is 0,
            // so with a positive last number divideWidth comes out non-positive, and the guard
            // lets the call from onDraw rebuild once the real width is known.
            progressWidth = width - (fontRect.width() / 2f)

            divideWidth = progressWidth / dividers[dividers.size - 1].number
            val size = dividers.size
            if (size > 0) {
                var curIndex = 0
                while (curIndex++ < size) {
                    dividerDistances.add(DistanceInfo(dividers[curIndex - 1].number * divideWidth, false))
                }
            }
        } else {
            //不等分
            // 不平分 每一块用最小间距处理
            divideWidth = minSeparateDistance
            LogUtil.log("这个不平分的情况，等分 $divideWidth")

            val size = dividers.size
            if (size > 0) {
                var curIndex = 0
                while (curIndex++ < size) {
                    dividerDistances.add(DistanceInfo(divideWidth * (curIndex - 1), true))
                    LogUtil.log("大小 " + (curIndex - 1) + " --> " + (curIndex - 1) * divideWidth)
                }
            }
        }

    }

    /**
     * The order matters: drawText works in view coordinates, then drawProgress moves the canvas
     * down to progressTop without restoring it, and drawDivideLine relies on that shift to draw
     * its ticks on the bar.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (dividers.size == 0) return

        canvas?.translate(0f, 0f)
        drawText(canvas)

        drawProgress(canvas)

        drawDivideLine(canvas)
    }

    private fun drawText(canvas: Canvas?) {
        calDivideWidth()
        val size = dividers.size
        if (size > 0) {
            var curIndex = 0
            while (curIndex++ < size) {
                txtPaint.getTextBounds(
                    dividers[curIndex - 1].text_top,
                    0,
                    dividers[curIndex - 1].text_top.length,
                    fontRect
                )

                var x = 0f
                // The baseline sits at the taller of the sample row height and this label's own
                // height.
                val y = if (fontHeight < fontRect.height()) fontRect.height().toFloat() else fontHeight.toFloat()

                if (curIndex - 1 == 0) {
                    //第一个不用调节
                } else if (curIndex - 1 == dividers.size - 1) {
                    // The last top label is right-aligned 2dp inside the view edge, middle labels
                    // are centred on their divider, and the first label starts at 0.
                    x = width - fontRect.width() - dpToPx(2)
                } else {
                    x = dividerDistances[curIndex - 1].distance - fontRect.width() / 2
                }
                canvas?.drawText(dividers[curIndex - 1].text_top, x, y, txtPaint)


                if (!isTypeTop()) {
                    //第二行文本
                    txtPaint.getTextBounds(
                        dividers[curIndex - 1].text_bottom,
                        0,
                        dividers[curIndex - 1].text_bottom.length,
                        fontBottomRect
                    )

                    // The bottom row's baseline sits one descent above the view's bottom, so
                    // descenders stay inside viewHeight.
                    val y1 = viewHeight - txtPaint.fontMetrics.descent

                    var x1 = 0f
                    if (curIndex - 1 == 0) {
                        //第一个不用调节
                    } else if (curIndex - 1 == dividers.size - 1) {
                        // Unlike the top row, the last bottom label is centred on the bar's end.
                        x1 = progressWidth - (fontBottomRect.width() / 2)
                    } else {
                        x1 = dividerDistances[curIndex - 1].distance - (fontBottomRect.width() / 2)
                    }
                    canvas?.drawText(dividers[curIndex - 1].text_bottom, x1, y1, txtPaint)

                }
            }
        }
    }

    private fun drawDivideLine(canvas: Canvas?) {
        calDivideWidth()
        val size = dividerDistances.size
        if (size > 0) {
            // Starting at 1, with the increment inside the condition, draws indices 1 to size - 2,
            // so no tick appears at either end of the bar.
            var curIndex: Int = 1
            while (curIndex++ < size - 1) {
                canvas?.drawLine(dividerDistances[curIndex - 1].distance,
                    0f,
                    dividerDistances[curIndex - 1].distance,
                    progressHeight * 1f,
                    divideLinePaint)

            }
        }

    }

    private fun drawProgress(canvas: Canvas?) {
        canvas?.translate(0f, progressTop.toFloat())
        pNormalRectF.set(0f, 0f, progressWidth, progressHeight * 1f)
        canvas?.drawRoundRect(pNormalRectF, pCorner, pCorner, pNormalPaint)

        var currentDistance = calProgressRateDistance()
        // Clamping keeps an extrapolated score from drawing past the background bar.
        if (currentDistance > progressWidth) currentDistance = progressWidth
        progressSecondWidth = currentDistance
        pSecondRectF.set(0f, 0f, currentDistance, progressHeight * 1f)

        //绘制当前进度

        if (currentDistance > progressWidth - 26) {
            canvas?.drawRoundRect(pSecondRectF, pCorner, pCorner, pSecondPaint)
        } else {
            val radii = floatArrayOf(pCorner, pCorner, 0F, 0F, 0F, 0F, pCorner, pCorner) // 仅左上、左下圆角
            val path = Path()
            path.addRoundRect(pSecondRectF, radii, Path.Direction.CW)
            canvas?.drawPath(path, pSecondPaint)
        }

    }

    /**
     * Proportional mode takes the width the spec offers, whatever its mode; equal-step mode uses
     * the viewWidth set in setData. The height is viewHeight in both cases.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isProgressAverage()) {
            //等分
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), viewHeight)
        } else {
            setMeasuredDimension(viewWidth, viewHeight)
        }
    }

    /**
     * Converts using the system display density, not the view's own resources.
     */
    private fun dpToPx(dp: Int): Float {
        val density = Resources.getSystem().displayMetrics.density
        return dp * density
    }


    private fun isTypeTop(): Boolean {
        return progressType == TYPE_TOP
    }

    fun isProgressAverage(): Boolean {
        return isAverage
    }

    /**
     * The position of one divider along the bar; scale is true for equal-step positions and false
     * for proportional ones.
     */
    data class DistanceInfo(val distance: Float, val scale: Boolean)
}
