/*
 * Holds display data for one apprentice; every field is nullable with a default.
 */
package com.pelvonor.chat.modules.invite.model

data class Apprentice(val nickName: String? = "", val avatar: String? = "", val uid: Int? = 0, val inviterTeamNum: Int? = 0, val inviter_num: Int? = 0)
