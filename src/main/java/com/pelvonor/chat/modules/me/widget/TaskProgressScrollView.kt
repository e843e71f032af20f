/*
 * Hosts a TimeDurationProgressView inside a horizontal scroller. setData waits for layout, passes
 * the view its dividers, the score and its own width less 6 dp. It then may scroll so that the
 * reached point is in view.
 */
package com.pelvonor.chat.modules.me.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.widget.HorizontalScrollView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.common.util.ScreenUtil
import com.pelvonor.chat.customview.TimeDurationProgressView
import com.pelvonor.chat.modules.me.model.TaskResponse

class TaskProgressScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private val progressView: TimeDurationProgressView

    init {
        inflate(context, R.layout.view_task_progress_sv, this)
        progressView = findViewById(R.id.progress_view)
    }

    fun setData(pDividers: List<TaskResponse.ProgressDividingInfo>, currentScore: Float) {
        // The post runs after layout, when measuredWidth holds the real width; read earlier, the
        // width could be zero.
        post {
            progressView.setData(pDividers, currentScore, (measuredWidth - dpToPx(6)).toInt())

            // 定位
            if (currentScore > 0 && !progressView.isProgressAverage()) {
                val progressDistance = progressView.getProgressDistance()
                // Scrolls only when the filled distance passes 60% of the display width, e.g.
                // beyond 648 px on a 1080 px screen. The nested post scrolls back by
                // minSeparateDistance from that point.
                if (progressDistance > ScreenUtil.getDisplayWidth() * 6 / 10.0f) {
                    post { smoothScrollTo((progressDistance - progressView.minSeparateDistance).toInt(), 0) }
                }
            }
        }
    }

    private fun dpToPx(dp: Int): Float {
        return dp * Resources.getSystem().displayMetrics.density
    }
}
