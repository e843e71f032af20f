package com.pelvonor.chat.modules.recharge.model

import com.pelvonor.chat.model.BriefUserInfo

/** One page of the users the current user follows (fav_list). */
data class FavDataResponse(val favList: List<BriefUserInfo>)
