package com.pelvonor.chat

// 动态详情
const val RC_DYNAMIC_DETAIL = 1000 + 0
