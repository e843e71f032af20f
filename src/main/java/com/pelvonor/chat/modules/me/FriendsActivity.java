package com.pelvonor.chat.modules.me;

import com.laolaiyue.meetlive.R;
import com.pelvonor.chat.modules.fav.FavActivity;

/**
 * Visitors screen, opened from the Me tab's visitor counter: the users who opened this one's homepage,
 * latest visit first, with its time.
 */
public class FriendsActivity extends FavActivity {

    public FriendsActivity() {
        super(R.string.friends, "friend_count", "friend_list");
    }
}
