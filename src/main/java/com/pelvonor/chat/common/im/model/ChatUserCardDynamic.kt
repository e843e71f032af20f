package com.pelvonor.chat.common.im.model

/** A post shown in a chat card: its picture and its type ("photo", else a video). */
data class ChatUserCardDynamic(val img: String = "", val type: String = "")
