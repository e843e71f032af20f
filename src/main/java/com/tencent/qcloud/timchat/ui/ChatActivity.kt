/*
 * Shows one conversation. onCreate reads the peer's uid and nickname, wires the send button and
 * requests the peer's card. Every line on screen goes through addLine, in one of three ways:
 * catch-up in onResume, the user's own text once the server accepts it, and incoming text that
 * ImHelper hands to receive while this chat is on top. Each message is recorded in ImHelper before
 * its line is added, which keeps shown equal to the number of recorded messages already drawn.
 */
package com.tencent.qcloud.timchat.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.android.volley.toolbox.JsonObjectRequest
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.MyApplication
import com.pelvonor.chat.base.BaseActivity
import com.pelvonor.chat.common.im.model.ChatUserCard
import com.pelvonor.chat.common.im.model.ChatUserCardDynamic
import com.pelvonor.chat.common.im.widgets.ChatItemUserCardDynamicView
import com.pelvonor.chat.common.im.widgets.ChatItemUserCardView
import com.pelvonor.chat.customview.TitleBarLayout
import com.pelvonor.chat.http.MySingleton
import com.pelvonor.chat.http.NormalPostRequest
import com.pelvonor.chat.model.GiftList
import com.pelvonor.chat.utils.ApiUtils
import com.tencent.qcloud.timchat.ImHelper
import com.tencent.qcloud.timchat.ui.customview.ChatAuthTipView
import com.tencent.qcloud.timchat.ui.customview.ChatGiftEffectView

/**
 * The chat with one user (extras identify, nickname, avatar): their card and latest dynamic, the messages
 * exchanged in this session (ImHelper), a field and a send button. Their gifts play over the screen.
 */
class ChatActivity : BaseActivity() {
    /**
     * The peer's uid: receive matches senders against it, and it goes out as to_uid and in the
     * card request. It is empty when the extra is missing.
     */
    private lateinit var identify: String
    private lateinit var messages: LinearLayout
    private lateinit var giftEffect: ChatGiftEffectView
    /** How many of this session's messages with the user show. */
    private var shown = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat)
        identify = intent.getStringExtra("identify") ?: ""
        val titleBar = findViewById<TitleBarLayout>(R.id.titleBar)
        titleBar.setOnBarClickListener(this)
        titleBar.setBarTitle(intent.getStringExtra("nickname"))
        messages = findViewById(R.id.ll_messages)
        giftEffect = findViewById(R.id.chat_gift_effect)
        val input = findViewById<EditText>(R.id.et_message)
        findViewById<View>(R.id.tv_send).setOnClickListener {
            val text = input.text.toString().trim()
            // The trimmed text is sent, so blank input sends nothing. The field is cleared only in
            // the success callback, so after a failed send the text stays in place.
            if (text.isNotEmpty()) send(text) { input.setText("") }
        }
        loadUserCard()
    }

    override fun onResume() {
        super.onResume()
        // the session's messages not shown yet: all of them at first, then those that came while another screen was on top
        val lines = ImHelper.messagesWith(identify)
        while (shown < lines.size) addLine(lines[shown].first, lines[shown].second)
    }

    private fun loadUserCard() {
        val url = ApiUtils.getApiUserInfo("age|city|user_detail|real_person_state|is_auth|phone|new_dynamic_list&uid=$identify")
        MySingleton.getInstance().sendRequest(JsonObjectRequest(url, null, { response ->
            if (!MySingleton.showErrorCode(this, response)) {
                val user = JSON.parseObject(response.toString())
                // A missing user_detail becomes an empty object, so height and mate fall back to
                // empty strings, as the other absent texts do; absent numbers read as 0. A failed
                // request goes to the empty error listener and leaves the card as the layout had
                // it.
                val detail = user.getJSONObject("user_detail") ?: JSONObject()
                val card = ChatUserCard(user.getIntValue("age"), detail.getString("height") ?: "", detail.getString("mate") ?: "",
                        user.getString("city") ?: "", user.getIntValue("real_person_state"), user.getIntValue("is_auth"), user.getString("phone") ?: "")
                findViewById<ChatItemUserCardView>(R.id.chat_user_card).bindData(card)
                val dynamics = user.getJSONArray("new_dynamic_list")
                // Only the first entry of the list is bound, and the view becomes visible only
                // when the list has one.
                if (dynamics != null && dynamics.isNotEmpty()) {
                    val view = findViewById<ChatItemUserCardDynamicView>(R.id.chat_user_dynamic)
                    view.bindData(dynamics.getJSONObject(0).toJavaObject(ChatUserCardDynamic::class.java))
                    view.visibility = View.VISIBLE
                }
                // the tip tells that the other user is verified
                if (card.realPersonState == 1 || card.isAuth == 1) findViewById<ChatAuthTipView>(R.id.chat_auth_tip).show()
            }
        }, { }))
    }

    private fun send(text: String, sent: () -> Unit) {
        val params = mapOf("to_uid" to identify, "text" to text)
        // The message is stored as the user's own, drawn at the end side, and the field cleared
        // only when showErrorCode reports no error; otherwise the session and the screen are left
        // unchanged.
        MySingleton.getInstance().sendRequest(NormalPostRequest(ApiUtils.getApiChatSend(), { response ->
            if (!MySingleton.showErrorCode(this, response)) {
                ImHelper.record(identify, text, true)
                addLine(text, true)
                sent()
            }
        }, { error -> MySingleton.showVolleyError(this, error) }, params))
    }

    private fun addLine(text: String, mine: Boolean) {
        // Counting here, before drawing, keeps shown equal to the number of lines drawn; onResume
        // uses it as the index to continue from.
        shown++
        val line = TextView(this)
        line.text = text
        line.gravity = if (mine) Gravity.END else Gravity.START
        messages.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The message list must sit directly in a ScrollView, or this cast throws. The scroll is
        // posted so that it runs after the new line has been laid out.
        val scroll = messages.parent as ScrollView
        scroll.post { scroll.fullScroll(View.FOCUS_DOWN) }
    }

    companion object {
        /** A message from user uid (a gift's effect plays): shown when the chat on top is with them (false otherwise). */
        @JvmStatic
        fun receive(uid: String, text: String, gift: GiftList.GiftItem?): Boolean {
            // This returns false when the top screen is not a chat or is a chat with someone else,
            // and ImHelper then shows the popup instead.
            val chat = MyApplication.getInstance().topAct as? ChatActivity ?: return false
            if (chat.identify != uid) return false
            chat.addLine(text, false)
            if (gift != null) chat.giftEffect.showGiftEffect(gift)
            return true
        }

        /** Opens the chat with user identify. */
        @JvmStatic
        @JvmOverloads
        fun navToChat(context: Context, identify: String, nickname: String? = "", avatar: String? = "") {
            val intent = Intent(context, ChatActivity::class.java)
                .putExtra("identify", identify)
                .putExtra("nickname", nickname)
                .putExtra("avatar", avatar)
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
