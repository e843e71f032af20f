package com.tencent.qcloud.timchat.pop

import androidx.lifecycle.MutableLiveData

/** The message the pop-up shows; null hides it. */
object MessagePopViewModel {
    val data = MutableLiveData<MessagePopEntity>()
}
