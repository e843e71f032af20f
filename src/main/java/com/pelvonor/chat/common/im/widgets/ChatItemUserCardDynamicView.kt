/*
 * Shows one dynamic-post thumbnail inside a chat user card: the constructor inflates the layout
 * and finds the picture and play-icon views, and bindData keeps the given ChatUserCardDynamic in
 * data and fills both views from it.
 */
package com.pelvonor.chat.common.im.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.common.im.model.ChatUserCardDynamic
import com.pelvonor.chat.utils.OtherUtils

/**
 * 用户名片 - 动态
 */
class ChatItemUserCardDynamicView : ConstraintLayout {

    private val sdvPic: SimpleDraweeView

    private val ivPlay: ImageView

    var data: ChatUserCardDynamic? = null

    @JvmOverloads
    constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.view_chat_item_dynamic, this, true)
        sdvPic = findViewById(R.id.sdv_pic_chat_card)
        ivPlay = findViewById(R.id.iv_video_play_chat_card)
    }

    fun bindData(dynamic: ChatUserCardDynamic) {
        data = dynamic
        sdvPic.setImageURI(OtherUtils.getFileUrl(dynamic.img))
        // The play icon is hidden only when type equals "photo"; any other value, for example
        // "video", shows it over the picture.
        ivPlay.visibility = if (dynamic.type == "photo") GONE else VISIBLE
    }

}
