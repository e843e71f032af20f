/*
 * Renders a user's profile card inside a chat item. The constructor inflates the layout and looks
 * up every child view once. bindData stores the card and runs three independent steps, for
 * verification badges, city and basic info. Each step sets visibility in both branches, so binding
 * a new card to a reused view never leaves a field from the previous card showing.
 */
package com.pelvonor.chat.common.im.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.common.im.model.ChatUserCard

/**
 * 用户名片
 */
class ChatItemUserCardView : ConstraintLayout {

    private val viewAuthStatus: View

    private val ivAuthReal: ImageView

    private val ivAuthName: ImageView

    private val ivAuthPhone: ImageView

    private val tvCity: TextView

    private val tvCityDesc: TextView

    private val tvBaseInfo: TextView

    private val tvBaseInfoAge: TextView

    private val tvBaseInfoHeight: TextView

    private val tvBaseInfoMarry: TextView

    private var isFromLocal = true

    private var data: ChatUserCard? = null

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_chat_item_userinfo, this, true)
        viewAuthStatus = findViewById(R.id.ll_auth_status)
        ivAuthReal = findViewById(R.id.iv_auth_real)
        ivAuthName = findViewById(R.id.iv_auth_name)
        ivAuthPhone = findViewById(R.id.iv_auth_phone)
        tvCity = findViewById(R.id.tv_city)
        tvCityDesc = findViewById(R.id.tv_city_desc)
        tvBaseInfo = findViewById(R.id.tv_base_info)
        tvBaseInfoAge = findViewById(R.id.tv_base_info_age)
        tvBaseInfoHeight = findViewById(R.id.tv_base_info_height)
        tvBaseInfoMarry = findViewById(R.id.tv_base_info_marry)
    }

    fun bindData(info: ChatUserCard) {
        data = info
        setupAuthStatus(info)
        setupCity(info)
        setupBaseInfo(info)
    }

    private fun setupBaseInfo(info: ChatUserCard) {
        // Age is always written with the 岁 suffix, even when it is 0, while height and marital
        // status are hidden when their strings are empty.
        tvBaseInfoAge.text = "${info.age}岁"
        if (info.height.isNotEmpty()) {
            tvBaseInfoHeight.text = info.height
            tvBaseInfoHeight.visibility = VISIBLE
        } else {
            tvBaseInfoHeight.visibility = GONE
        }
        if (info.mate.isNotEmpty()) {
            tvBaseInfoMarry.visibility = VISIBLE
            tvBaseInfoMarry.text = info.mate
        } else {
            tvBaseInfoMarry.visibility = GONE
        }
    }

    private fun setupCity(info: ChatUserCard) {
        // The city and its description label are shown or hidden together, so the description
        // never appears without a city.
        if (info.city.isNotEmpty()) {
            tvCityDesc.visibility = VISIBLE
            tvCity.visibility = VISIBLE
            tvCity.text = info.city
        } else {
            tvCityDesc.visibility = GONE
            tvCity.visibility = GONE
        }
    }

    private fun setupAuthStatus(info: ChatUserCard) {
        // Records whether any badge was shown; the badge container is visible only if at least one
        // of the three checks passes.
        var isAuth = false
        // Only the value 1 shows the real-person badge; any other state hides it.
        if (info.realPersonState == 1) {
            ivAuthReal.visibility = VISIBLE
            isAuth = true
        } else {
            ivAuthReal.visibility = GONE
        }
        if (info.isAuth == 1) {
            ivAuthName.visibility = VISIBLE
            isAuth = true
        } else {
            ivAuthName.visibility = GONE
        }
        // A non-empty phone counts as phone verification. For example, realPersonState 0, isAuth 0
        // and a phone set show only the phone badge, and the container stays visible.
        if (info.phone.isNotEmpty()) {
            ivAuthPhone.visibility = VISIBLE
            isAuth = true
        } else {
            ivAuthPhone.visibility = GONE
        }
        if (isAuth) {
            viewAuthStatus.visibility = VISIBLE
        } else {
            viewAuthStatus.visibility = GONE
        }
    }

}
