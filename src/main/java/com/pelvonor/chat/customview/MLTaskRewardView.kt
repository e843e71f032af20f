/*
 * Shows one task reward row with a title, a prize, an optional description and a claim button, and
 * acts on taps of that button. bindData stores the reward and derives the button state from
 * button_click. A tap, accepted at most once per second, either does nothing, claims the reward
 * over the network, or opens the screen chosen by first_scene. After a successful claim the stored
 * reward is marked as claimed and the optional listener is told, so the host can refresh.
 */
package com.pelvonor.chat.customview

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.PreferenceManager
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.modules.face.RealCertificationActivity
import com.pelvonor.chat.modules.invite.InviteActivity
import com.pelvonor.chat.modules.main.MainActivity
import com.pelvonor.chat.modules.me.auth.RealVideoAuthActivity
import com.pelvonor.chat.modules.me.model.TaskResponse
import com.pelvonor.chat.modules.room.manager.RoomController
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity
import com.pelvonor.chat.modules.userinfo.EditUserInfoActivity
import com.pelvonor.chat.utils.ApiUtils
import com.pelvonor.chat.utils.OtherUtils
import com.pelvonor.chat.utils.ToastUtils
import com.pelvonor.chat.utils.WealthUtil

class MLTaskRewardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val tvDesc: TextView
    private val tvInfo: TextView
    private val tvRewardBean: TextView
    private val tvGet: TextView

    private var listener: OnGetRewardListener? = null
    private var reward: TaskResponse.Reward? = null
    /**
     * Time of the last accepted tap in milliseconds; starting at 0 lets the first tap always pass.
     */
    private var lastClickTime: Long = 0

    init {
        inflate(context, R.layout.view_ml_task_reward, this)
        tvDesc = findViewById(R.id.tv_reward_desc)
        tvInfo = findViewById(R.id.tv_reward_info)
        tvRewardBean = findViewById(R.id.tv_reward_bean_num)
        tvGet = findViewById(R.id.tv_get)
        tvGet.setOnClickListener {
            // Taps within 1000 ms of the last accepted one are dropped: after an accepted tap at
            // 5000, a tap at 5800 is ignored and one at 6100 runs.
            if ((System.currentTimeMillis() - lastClickTime) > 1000) {
                lastClickTime = System.currentTimeMillis()
                onGetClick()
            }
        }
    }

    fun setListener(listener: OnGetRewardListener) {
        this.listener = listener
    }

    fun bindData(reward: TaskResponse.Reward) {
        tvDesc.text = reward.title
        tvRewardBean.text = reward.prize
        this.reward = reward
        // The text is cleared as well as hidden, so a reused view does not keep the previous
        // reward's description.
        if (reward.desc.isNullOrEmpty()) {
            tvInfo.visibility = View.GONE
            tvInfo.text = ""
        } else {
            tvInfo.visibility = View.VISIBLE
            tvInfo.text = WealthUtil.formatWealth(
                context, reward.desc, OtherUtils.dpToPx(14), OtherUtils.dpToPx(14)
            )
        }
        // button_click 2 means already claimed. 1 gives a claim button at full opacity. 0 keeps
        // the claim label at half opacity, and a tap on it then opens the task's scene instead of
        // claiming.
        if (reward.button_click == 2) {
            tvGet.isSelected = false
            tvGet.setText(R.string.have_got_gift)
        } else {
            tvGet.isSelected = true
            tvGet.setText(R.string.claim)
            if (reward.button_click == 0) {
                tvGet.alpha = 0.5f
            } else {
                tvGet.alpha = 1.0f
            }
        }
    }

    private fun onGetClick() {
        if (reward == null) return
        // Only button_click 1 claims. Any value other than 1 or 2 routes by first_scene.
        if (reward!!.button_click == 2) {
            return
        } else if (reward!!.button_click == 1) {
            getReward()
        } else {
            // A first_scene not listed here makes the tap do nothing.
            when (reward!!.first_scene) {
                "dating/new", "dating/start" -> startDating()
                "live/start" -> {
                    // Only a user whose gender is 2 can start a live room; other users get no
                    // feedback.
                    if (PreferenceManager.getInstance().userGender != 2) {//判断登录用户性别
                        return
                    }
                    // A non-zero SpeedDatingState blocks starting a room and shows a toast
                    // instead.
                    if (MyApplication.SpeedDatingState != 0) {
                        ToastUtils.getInstance().showToast(context, context.resources.getString(R.string.out_room_or_dating_ann))
                        return
                    }
                    if (RoomController.checkPushPermissions(context as BaseActivity)) {
                        RoomController.getInstance().startLiveRoom(context)
                    }
                }

                "user/invite" -> {
                    context.startActivity(Intent(context, InviteActivity::class.java))
                }

                "user/edit" -> {
                    context.startActivity(Intent(context, EditUserInfoActivity::class.java))
                }

                "dynamic/create" -> createDynamic()

                "auth/video" -> context.startActivity(
                    Intent(
                        context, RealVideoAuthActivity::class.java
                    )
                )

                "auth/fave" -> context.startActivity(
                    Intent(
                        context, RealCertificationActivity::class.java
                    )
                )
            }
        }
    }

    private fun getReward() {
        val reward = this.reward ?: return
        // The task id goes to getApiTaskLogCreate as an "&task_id=" fragment, and the request
        // sends no JSON body.
        val request = JsonObjectRequest(
            ApiUtils.getApiTaskLogCreate("&task_id=" + reward.id), null,
            { response ->
                if (MySingleton.showErrorCode(context, response)) {
                    // When showErrorCode reports an error, the reward and the button stay
                    // unclaimed.
                    return@JsonObjectRequest
                }
                // Marking the stored reward as claimed makes later taps return early without a
                // second request, even before the row is bound again.
                reward.button_click = 2
                tvGet.isSelected = false
                tvGet.setText(R.string.have_got_gift)
                listener?.onGetRewardSuc()
            }, { error -> MySingleton.showVolleyError(context, error) }
        )
        MySingleton.getInstance().sendRequest(request)
    }

    private fun createDynamic() {
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("from", "dynamic/create")
        context.startActivity(intent)
    }

    private fun startDating() {
        if (MyApplication.SpeedDatingState != 0) {
            ToastUtils.getInstance().showToast(context, context.resources.getString(R.string.out_room_or_dating_ann))
            return
        }
        // The context must be a BaseActivity or the casts throw ClassCastException. The dating
        // screen opens only when checkPushPermissions returns true.
        if (RoomController.checkPushPermissions(context as BaseActivity)) {
            SpeedDatingActivity.start(context as BaseActivity)
        }
    }

    interface OnGetRewardListener {
        fun onGetRewardSuc()
    }

}
