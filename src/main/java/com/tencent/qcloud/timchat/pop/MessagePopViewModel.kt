package com.tencent.qcloud.timchat.pop

import androidx.lifecycle.MutableLiveData

/**
 * The message MessagePopService shows: the IM layer posts each new message to announce, and null
 * to take the popup down.
 */
object MessagePopViewModel {
    val data = MutableLiveData<MessagePopEntity>()
}
