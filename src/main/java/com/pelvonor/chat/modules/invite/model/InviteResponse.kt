/*
 * Describes the invite screen's response: the inviter's profile, invitation code, money totals and
 * level, invitee counts, an optional invitee list defaulting to empty, rule text and optional
 * share info.
 */
package com.pelvonor.chat.modules.invite.model

import com.pelvonor.chat.thridparty.share.ShareInfo

data class InviteResponse(
    val invite_banner_url: String,
    val avatar: String,
    val nickName: String,
    val invitationCode: String,
    val inviterData: InviteDescData,
    val inviterLv2Num: Int,
    val inviterNum: Int,
    val inviteLv0List: MutableList<Apprentice>? = mutableListOf(),
    val inviteRule: InviteRule,
    val shareInfo: ShareInfo?
) {
    data class InviteRule(val intro: String? = "")
    data class InviteDescData(val sumMoney: Int, val yesterdayMoney: Int, val inviteLevel: Int, val nextLevelText: String)
}
