package com.tencent.qcloud.timchat.pop

/** A new chat message to announce in the popup: the sender's id, name and avatar, and the text. */
data class MessagePopEntity(val id: String, val name: String, val avatar: String, val content: String)
