/*
 * Shows the top three of a rank list beside a total score. bindData fills place one from the first
 * entry and fills or hides places two and three by the list size. setupInfo binds each place's
 * avatar, name, score, level and click. hideRank shows or collapses the five views of a place
 * together. Every place has its own set of views, found once when the layout is inflated.
 */
package com.pelvonor.chat.modules.rank

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.drawee.view.SimpleDraweeView
import com.laolaiyue.meetlive.R
import com.pelvonor.chat.customview.LevelView
import com.pelvonor.chat.modules.homepage.HomepageActivity
import com.pelvonor.chat.modules.rank.model.RankUser
import com.pelvonor.chat.utils.OtherUtils

class RankItemHeaderView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val tvTotalScore: TextView
    private val sdvRank1: SimpleDraweeView
    private val sdvRank2: SimpleDraweeView
    private val sdvRank3: SimpleDraweeView
    private val tvName1: TextView
    private val tvName2: TextView
    private val tvName3: TextView
    private val level1: LevelView
    private val level2: LevelView
    private val level3: LevelView
    private val tvCount1: TextView
    private val tvCount2: TextView
    private val tvCount3: TextView
    private val ivRank1: ImageView
    private val ivRank2: ImageView
    private val ivRank3: ImageView

    init {
        inflate(context, R.layout.rank_item_header_view, this)

        tvTotalScore = findViewById(R.id.tvIncome)
        sdvRank1 = findViewById(R.id.sdv_rank_1)
        sdvRank2 = findViewById(R.id.sdv_rank_2)
        sdvRank3 = findViewById(R.id.sdv_rank_3)
        tvName1 = findViewById(R.id.tv_name_1)
        tvName2 = findViewById(R.id.tv_name_2)
        tvName3 = findViewById(R.id.tv_name_3)
        level1 = findViewById(R.id.level_1)
        level2 = findViewById(R.id.level_2)
        level3 = findViewById(R.id.level_3)
        tvCount1 = findViewById(R.id.tv_count_1)
        tvCount2 = findViewById(R.id.tv_count_2)
        tvCount3 = findViewById(R.id.tv_count_3)
        ivRank1 = findViewById(R.id.iv_rank_1)
        ivRank2 = findViewById(R.id.iv_rank_2)
        ivRank3 = findViewById(R.id.iv_rank_3)
    }

    /**
     * rankUsers must hold at least one entry, because index 0 is read without a check. Place one's
     * visibility is never changed here, so it keeps whatever the layout sets. A two-entry list
     * shows places one and two and hides place three.
     */
    fun bindData(totalScore: String, rankUsers: List<RankUser>) {
        tvTotalScore.text = OtherUtils.format3Num(totalScore)
        // 第一名
        setupInfo(rankUsers[0], ivRank1, sdvRank1, tvName1, tvCount1, level1)
        if (rankUsers.size > 1) {
            // 第二名
            setupInfo(rankUsers[1], ivRank2, sdvRank2, tvName2, tvCount2, level2)
            hideRank(false, ivRank2, sdvRank2, tvName2, tvCount2, level2)
        } else {
            hideRank(true, ivRank2, sdvRank2, tvName2, tvCount2, level2)
        }
        if (rankUsers.size > 2) {
            // 第三名
            hideRank(false, ivRank3, sdvRank3, tvName3, tvCount3, level3)
            setupInfo(rankUsers[2], ivRank3, sdvRank3, tvName3, tvCount3, level3)
        } else {
            hideRank(true, ivRank3, sdvRank3, tvName3, tvCount3, level3)
        }
    }

    private fun setupInfo(rankUser: RankUser, ivRank: ImageView, sdvAvatar: SimpleDraweeView, tvName: TextView, tvCount: TextView, levelView: LevelView) {
        sdvAvatar.setImageURI(OtherUtils.getFileUrl(rankUser.avatar))
        tvCount.text = rankUser.score
        // Gender "2" shows the live level; any other value, empty included, shows the wealth
        // level.
        if (rankUser.gender == "2") {
            rankUser.live_level.toInt().also { levelView.setLiveLevel(it) }
        } else {
            rankUser.wealth_level.toInt().also { levelView.setWealthLevel(it) }
        }
        tvName.text = rankUser.nickname
        // The click is set on the rank image, not the avatar. Each bind replaces the old listener,
        // so a reused header opens the current user's homepage, sending the uid as the "uid"
        // extra.
        ivRank.setOnClickListener {
            val intent = Intent(context, HomepageActivity::class.java)
            intent.putExtra("uid", rankUser.uid)
            context.startActivity(intent)
        }
    }

    /**
     * GONE rather than INVISIBLE lets the ConstraintLayout collapse the empty place's space.
     * Passing false restores all five views, so an earlier hide is undone on the next bind with
     * more entries.
     */
    private fun hideRank(hide: Boolean, ivRank: ImageView, sdvAvatar: SimpleDraweeView, tvName: TextView, tvCount: TextView, levelView: LevelView) {
        if (hide) {
            ivRank.visibility = View.GONE
            sdvAvatar.visibility = View.GONE
            tvName.visibility = View.GONE
            tvCount.visibility = View.GONE
            levelView.visibility = View.GONE
        } else {
            ivRank.visibility = View.VISIBLE
            sdvAvatar.visibility = View.VISIBLE
            tvName.visibility = View.VISIBLE
            tvCount.visibility = View.VISIBLE
            levelView.visibility = View.VISIBLE
        }
    }
}
