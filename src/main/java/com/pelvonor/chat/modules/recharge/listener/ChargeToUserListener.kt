package com.pelvonor.chat.modules.recharge.listener

import com.pelvonor.chat.model.BriefUserInfo

interface ChargeToUserListener {
    /** The user picked as the one a recharge or an exchange goes to. */
    fun onChargeToUser(user: BriefUserInfo)
}
