package com.tencent.qcloud.timchat.pop

/** A new message shown in the pop-up: who sent it (id, name, avatar) and its text. */
data class MessagePopEntity(val id: String, val name: String, val avatar: String, val content: String)
