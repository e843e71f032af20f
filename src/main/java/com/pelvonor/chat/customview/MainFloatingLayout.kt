/*
 * A floating action bar that switches between a home mode, two modes that share one relabelled
 * quick-action button, and a live mode. Home mode shows a dating button with a ripple next to a
 * say-hi action. The two shared-button modes (post-dynamic and my-room) hide the dating button and
 * pin the action to the parent's end. Live mode shows only an add button, which toggles an overlay
 * holding my-room and start-live entries; isOpenRoom records whether that overlay is open. Every
 * click is forwarded by id to the OnMainFloatActionClick set through setListener.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.utils.OtherUtils

class MainFloatingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var rippleView: CallWaveRippleView
    private var viewQuickDating: View
    private var viewQuickAction: View
    private var tvQuickActionDesc: TextView
    private var ivQuickActionIcon: ImageView

    private var viewQuickLive: View
    private var viewQuickLiveBg: View
    private var viewQuickMyRoom: View
    private var viewQuickStartLive: View
    private var ivQuickAdd: ImageView

    /**
     * True while the my-room and start-live entries are expanded. Only showQuickLiveAnimation sets
     * it; closeQuickLiveAnimation and hideLiveAction clear it.
     */
    private var isOpenRoom = false
    /**
     * Stays null until setListener is called; the safe calls in onClick drop any click made before
     * then.
     */
    private var listener: OnMainFloatActionClick? = null

    init {
        inflate(context, R.layout.main_floating_layout, this)
        rippleView = findViewById(R.id.ripple_view_dating)
        viewQuickDating = findViewById(R.id.fl_quick_dating)
        viewQuickAction = findViewById(R.id.rl_quick_action)
        tvQuickActionDesc = findViewById(R.id.tv_q_action_desc)
        ivQuickActionIcon = findViewById(R.id.iv_q_action_icon)

        viewQuickLive = findViewById(R.id.ll_quick_live)
        viewQuickLiveBg = findViewById(R.id.view_quick_add_bg)
        viewQuickMyRoom = findViewById(R.id.view_my_room)
        viewQuickStartLive = findViewById(R.id.view_start_live)
        ivQuickAdd = findViewById(R.id.iv_quick_add)

        // The hex literal does not fit in an Int, so Kotlin types it as a Long, and toInt keeps
        // its low 32 bits as the ARGB value.
        rippleView.setColor(0xfff43454.toInt())

        viewQuickLive.setOnClickListener { onQuickLiveClick() }
        // A tap on the overlay background collapses the expanded entries, the same as tapping an
        // entry.
        viewQuickLiveBg.setOnClickListener { closeQuickLiveAnimation() }

        // The live trigger and overlay use their own lambdas, and the other four views go through
        // onClick, which dispatches on view id.
        initListener()
    }

    private fun initListener() {
        viewQuickDating.setOnClickListener(this)
        viewQuickAction.setOnClickListener(this)
        viewQuickMyRoom.setOnClickListener(this)
        viewQuickStartLive.setOnClickListener(this)
    }

    fun setListener(param: OnMainFloatActionClick) {
        listener = param
    }

    /**
     * Home mode is the only mode that sets the whole layout VISIBLE. It anchors the action after
     * the dating view and resets the live entries, clearing any leftover add-icon rotation.
     */
    fun showHomeAction() {
        visibility = View.VISIBLE
        setQuickActionLayoutParamsToDatingEnd()
        setQuickAccostAction()
        viewQuickDating.visibility = View.VISIBLE
        rippleView.visibility = View.VISIBLE
        hideLiveAction()

        // Sizes are read inside the delayed callback, so measuredWidth comes from a layout pass
        // after the dating view became visible. For example, a 300 px width with dpToPx(36)
        // returning 108 gives a 192 px start width.
        viewQuickDating.postDelayed({
            val startWidth = viewQuickDating.measuredWidth - OtherUtils.dpToPx(36) //动画距离小圆的偏移值
            val startHeight = OtherUtils.dpToPx(40)
            rippleView.setStartSizes(startWidth, startHeight)
            rippleView.startRipple()
        }, 500L)
    }

    /**
     * This leaves the layout's own visibility unchanged, and the action is pinned to the parent
     * end because the dating view is GONE.
     */
    fun showDynamicAction() {
        setQuickActionLayoutParamsToParentEnd()
        setQuickDynamicAction()
        viewQuickDating.visibility = View.GONE
        rippleView.visibility = View.GONE
        hideLiveAction()
        rippleView.stopRipple()
    }

    /**
     * Same as showDynamicAction except for the icon and label of the quick action.
     */
    fun showMaleRoomAction() {
        setQuickActionLayoutParamsToParentEnd()
        setQuickMyMaleRoomAction()
        viewQuickDating.visibility = View.GONE
        rippleView.visibility = View.GONE
        hideLiveAction()
        rippleView.stopRipple()
    }

    /**
     * This only reveals the add trigger, and isOpenRoom is not reset here.
     */
    fun showLiveAction() {
        viewQuickAction.visibility = View.GONE
        viewQuickDating.visibility = View.GONE
        rippleView.visibility = View.GONE
        rippleView.stopRipple()
        viewQuickLive.visibility = View.VISIBLE
    }

    private fun hideLiveAction() {
        viewQuickLive.visibility = View.GONE
        viewQuickLiveBg.visibility = View.GONE
        viewQuickMyRoom.visibility = View.GONE
        viewQuickStartLive.visibility = View.GONE
        isOpenRoom = false
        ivQuickAdd.clearAnimation()
    }

    private fun onQuickLiveClick() {
        showQuickLiveAnimation()
    }

    /**
     * This acts as a toggle: when the entries are open the same tap closes them. Otherwise it sets
     * the flag first, shows the overlay and both entries, and rotates the add icon with the
     * resource animation.
     */
    private fun showQuickLiveAnimation() {
        if (isOpenRoom) {
            closeQuickLiveAnimation()
        } else {
            isOpenRoom = true
            viewQuickLiveBg.visibility = View.VISIBLE
            viewQuickMyRoom.visibility = View.VISIBLE
            viewQuickStartLive.visibility = View.VISIBLE
            val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_quick_add)
            ivQuickAdd.startAnimation(rotate)
        }
    }

    private fun closeQuickLiveAnimation() {
        viewQuickLiveBg.visibility = View.GONE
        viewQuickMyRoom.visibility = View.GONE
        viewQuickStartLive.visibility = View.GONE
        isOpenRoom = false
        // The add icon turns from 45° back to 0° about its centre over 150 ms, and fillAfter holds
        // the final angle once the animation ends.
        val rotate = RotateAnimation(45F,
            0F,
            Animation.RELATIVE_TO_SELF,
            0.5F,
            Animation.RELATIVE_TO_SELF,
            0.5F)
        rotate.duration = 150
        rotate.fillAfter = true
        ivQuickAdd.startAnimation(rotate)
    }

    /**
     * Unsetting startToEnd leaves only the end constraint, so the action hugs the parent's end.
     * Reassigning layoutParams makes the change take effect in layout.
     */
    private fun setQuickActionLayoutParamsToParentEnd() {
        val params = viewQuickAction.layoutParams as ConstraintLayout.LayoutParams
        params.startToEnd = ConstraintLayout.LayoutParams.UNSET
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        viewQuickAction.layoutParams = params
    }

    /**
     * With both constraints set, the action sits between the dating view's end and the parent's
     * end.
     */
    private fun setQuickActionLayoutParamsToDatingEnd() {
        val params = viewQuickAction.layoutParams as ConstraintLayout.LayoutParams
        params.startToEnd = viewQuickDating.id
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        viewQuickAction.layoutParams = params
    }

    private fun setQuickLiveAction() {
        viewQuickAction.visibility = View.VISIBLE
        ivQuickActionIcon.setImageResource(R.drawable.icon_live)
        tvQuickActionDesc.setText(R.string.live)
    }

    private fun setQuickAccostAction() {
        viewQuickAction.visibility = View.VISIBLE
        ivQuickActionIcon.setImageResource(R.drawable.icon_sayhi)
        tvQuickActionDesc.setText(R.string.one_key_say_hi)
    }

    private fun setQuickDynamicAction() {
        viewQuickAction.visibility = View.VISIBLE
        ivQuickActionIcon.setImageResource(R.drawable.icon_issue)
        tvQuickActionDesc.setText(R.string.post_dynamic)
    }

    private fun setQuickMyMaleRoomAction() {
        viewQuickAction.visibility = View.VISIBLE
        ivQuickActionIcon.setImageResource(R.drawable.icon_live)
        tvQuickActionDesc.setText(R.string.my_room)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_quick_dating -> {
                listener?.clickDating()
            }
            R.id.rl_quick_action -> {
                listener?.clickQuickAction()
            }
            // The overlay is collapsed before the listener is told, so it is already hidden
            // whatever the listener does next.
            R.id.view_start_live -> {
                closeQuickLiveAnimation()
                listener?.clickStartLive()
            }
            R.id.view_my_room -> {
                closeQuickLiveAnimation()
                listener?.clickMyRoom()
            }
        }
    }

    /**
     * Callbacks for the four tappable targets, each called at most once per click.
     */
    interface OnMainFloatActionClick {
        fun clickQuickAction()
        fun clickDating()
        fun clickStartLive()
        fun clickMyRoom()
    }
}
