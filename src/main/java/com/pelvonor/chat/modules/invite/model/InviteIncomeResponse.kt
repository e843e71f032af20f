/*
 * Wraps a list of income entries, each with display texts and the related user's nickname, avatar
 * and id.
 */
package com.pelvonor.chat.modules.invite.model

data class InviteIncomeResponse(val list: MutableList<InviteIncome>) {
    data class InviteIncome(val subMemberText: String? = "", val createdAtText: String? = "",
                            val customText: String, val userInfo: UserInfo)
    data class UserInfo(val nickname: String, val avatar: String, val id: Long)
}
