package com.pelvonor.chat.modules.fav;

import com.laolaiyue.meetlive.R;

/**
 * Followers screen, opened from the Me tab's follower counter: the users who follow this one.
 */
public class FansActivity extends FavActivity {

    public FansActivity() {
        super(R.string.my_fans, "follow_count", "follow_list");
    }
}
