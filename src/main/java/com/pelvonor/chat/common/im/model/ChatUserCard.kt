package com.pelvonor.chat.common.im.model

/**
 * The profile card sent in a chat: age, height and marriage text, city, and the three auth marks
 * (real person, real name, phone).
 */
data class ChatUserCard(
    val age: Int = 0,
    val height: String = "",
    val mate: String = "",
    val city: String = "",
    val realPersonState: Int = 0,
    val isAuth: Int = 0,
    val phone: String = ""
)
