package com.pelvonor.chat.modules.register.data

/**
 * 用户基本信息
 */
data class RegisterBaseInfo(
    val uid: Int,
    val gender: Int,
    val avatar: String,
    val nickname: String,
    val birthday: Int,
    val isComplete: Int
)
