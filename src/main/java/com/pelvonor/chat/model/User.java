/*
 * Holds a user as one flat bean: scalar fields for profile, levels, money, flags and counts, plus
 * nested objects and lists for auth, details, photos, videos, recent posts, gift wall and the
 * flash-date block. Each field has a plain getter and setter whose name keeps the underscore, so
 * under JavaBeans naming getIs_fav maps to property is_fav, the field's own name. The nested
 * TodayStat and InviterData types each carry one money text field.
 */
package com.pelvonor.chat.model;

import com.pelvonor.chat.modules.me.model.BeansRules;

import com.pelvonor.chat.modules.gift.model.GiftEnty;
import com.pelvonor.chat.modules.userinfo.model.UserTag;
import java.util.ArrayList;
import java.util.List;

/**
 * A user as the API sends it (fastjson bean; names as on the wire).
 */
public class User {
    /**
     * A long uid, while SimpleUserInfo and PkConn.PkUser keep uid as a String.
     */
    private long uid;
    private String nickname;
    private String avatar;
    /**
     * Kept apart from nickname; nothing here chooses which one to show.
     */
    private String remark_name;
    /**
     * gender is an int code; 0 when absent.
     */
    private int gender;
    private int age;
    /**
     * An int, not a date object; no conversion happens in this class.
     */
    private int birthday;
    private String city;
    private String province;
    private String sign;
    /**
     * An int kept next to sign; nothing here links the two.
     */
    private int sign_status;
    private int live_level;
    private int wealth_level;
    /**
     * Set independently from wealth_level_percent; nothing here keeps the two in step.
     */
    private int wealth_next_level_progress;
    /** Progress to the next wealth level in percent, as text. */
    private String wealth_level_percent;
    /**
     * Money amounts are text, so sums need parsing, for example with new BigDecimal(money), before
     * arithmetic; can_money is kept apart from money.
     */
    private String money;
    private String can_money;
    /**
     * A long, unlike money and can_money, which are text.
     */
    private long coins;
    /**
     * Flags such as is_fav and is_black are ints that default to 0 when absent, while in_room and
     * is_join_club are text.
     */
    private int is_fav;
    private int is_black;
    private int is_auth;
    private int is_video_auth;
    private int is_photo_auth;
    private int real_person_state;
    private int charm_auth;
    private int talent_auth;
    /**
     * Auth states such as is_auth, charm_auth and avatar_auth_status are ints, each 0 when absent.
     */
    private int avatar_auth_status;
    /**
     * Text, so a missing value is null rather than 0.
     */
    private String in_room;
    private String in_room_text;
    private String room_cover;
    private String room_enter_cover;
    private String phone;
    /**
     * Counts default to 0 when the reply leaves them out.
     */
    private int fav_count;
    private int follow_count;
    private int friend_count;
    /**
     * Text, not a number.
     */
    private String auth_rest_times;
    private String dating_rules;
    /**
     * Nested objects stay null until set; read today_stat.getMoney() only after checking for null.
     */
    private TodayStat today_stat;
    private String is_join_club;
    /**
     * A String id, unlike the long uid above.
     */
    private String staff_uid;
    private InviterData inviter_data;
    /**
     * The element type comes from another package; this class only stores the list.
     */
    private List<BeansRules> withdraw_rule;
    private Auth auth;
    private UserDetail user_detail;
    /**
     * Lists such as user_mate_list, user_interest and photo_list stay null, not empty, until set.
     */
    private List<UserMate> user_mate_list;
    private List<UserTag> user_interest;
    private List<Photo> photo_list;
    /**
     * Declared as ArrayList, not List, so its setter only accepts an ArrayList; the same holds for
     * new_dynamic_list.
     */
    private ArrayList<Video> video_list;
    private ArrayList<NewDynamic> new_dynamic_list;
    /**
     * Gift wall entries use GiftEnty from the gift module, not GiftList.GiftItem.
     */
    private List<GiftEnty> gift_wall;
    /**
     * The same IndexDating type that carries next_time and list for the homepage.
     */
    private IndexDating index_dating;

    /**
     * The accessors below store and return references as given, with no copying or null checks.
     */
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getRemark_name() { return remark_name; }
    public void setRemark_name(String remark_name) { this.remark_name = remark_name; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getBirthday() { return birthday; }
    public void setBirthday(int birthday) { this.birthday = birthday; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }
    public int getSign_status() { return sign_status; }
    public void setSign_status(int sign_status) { this.sign_status = sign_status; }
    public int getLive_level() { return live_level; }
    public void setLive_level(int live_level) { this.live_level = live_level; }
    public int getWealth_level() { return wealth_level; }
    public void setWealth_level(int wealth_level) { this.wealth_level = wealth_level; }
    public int getWealth_next_level_progress() { return wealth_next_level_progress; }
    /**
     * Text form, so a value like "45" must be parsed before it is used as a number.
     */
    public String getWealth_level_percent() { return wealth_level_percent; }
    public void setWealth_level_percent(String wealth_level_percent) { this.wealth_level_percent = wealth_level_percent; }
    /**
     * Setter for wealth_next_level_progress, placed after the percent accessors; the order does
     * not affect behaviour.
     */
    public void setWealth_next_level_progress(int wealth_next_level_progress) { this.wealth_next_level_progress = wealth_next_level_progress; }
    public String getMoney() { return money; }
    public void setMoney(String money) { this.money = money; }
    public String getCan_money() { return can_money; }
    public void setCan_money(String can_money) { this.can_money = can_money; }
    public long getCoins() { return coins; }
    public void setCoins(long coins) { this.coins = coins; }
    public int getIs_fav() { return is_fav; }
    public void setIs_fav(int is_fav) { this.is_fav = is_fav; }
    public int getIs_black() { return is_black; }
    public void setIs_black(int is_black) { this.is_black = is_black; }
    public int getIs_auth() { return is_auth; }
    public void setIs_auth(int is_auth) { this.is_auth = is_auth; }
    public int getIs_video_auth() { return is_video_auth; }
    public void setIs_video_auth(int is_video_auth) { this.is_video_auth = is_video_auth; }
    public int getIs_photo_auth() { return is_photo_auth; }
    public void setIs_photo_auth(int is_photo_auth) { this.is_photo_auth = is_photo_auth; }
    public int getReal_person_state() { return real_person_state; }
    public void setReal_person_state(int real_person_state) { this.real_person_state = real_person_state; }
    public int getCharm_auth() { return charm_auth; }
    public void setCharm_auth(int charm_auth) { this.charm_auth = charm_auth; }
    public int getTalent_auth() { return talent_auth; }
    public void setTalent_auth(int talent_auth) { this.talent_auth = talent_auth; }
    public int getAvatar_auth_status() { return avatar_auth_status; }
    public void setAvatar_auth_status(int avatar_auth_status) { this.avatar_auth_status = avatar_auth_status; }
    public String getIn_room() { return in_room; }
    public void setIn_room(String in_room) { this.in_room = in_room; }
    public String getIn_room_text() { return in_room_text; }
    public void setIn_room_text(String in_room_text) { this.in_room_text = in_room_text; }
    public String getRoom_cover() { return room_cover; }
    public void setRoom_cover(String room_cover) { this.room_cover = room_cover; }
    public String getRoom_enter_cover() { return room_enter_cover; }
    public void setRoom_enter_cover(String room_enter_cover) { this.room_enter_cover = room_enter_cover; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public int getFav_count() { return fav_count; }
    public void setFav_count(int fav_count) { this.fav_count = fav_count; }
    public int getFollow_count() { return follow_count; }
    public void setFollow_count(int follow_count) { this.follow_count = follow_count; }
    public int getFriend_count() { return friend_count; }
    public void setFriend_count(int friend_count) { this.friend_count = friend_count; }
    public String getAuth_rest_times() { return auth_rest_times; }
    public void setAuth_rest_times(String auth_rest_times) { this.auth_rest_times = auth_rest_times; }
    public String getDating_rules() { return dating_rules; }
    public void setDating_rules(String dating_rules) { this.dating_rules = dating_rules; }
    public TodayStat getToday_stat() { return today_stat; }
    public void setToday_stat(TodayStat today_stat) { this.today_stat = today_stat; }

    /** What the user earned today (row today_stat). */
    public static class TodayStat {
        /**
         * Today's earnings as text; null when absent.
         */
        private String money;

        public String getMoney() { return money; }
        public void setMoney(String money) { this.money = money; }
    }

    /**
     * A text flag, compared as a string.
     */
    public String getIs_join_club() { return is_join_club; }
    public void setIs_join_club(String is_join_club) { this.is_join_club = is_join_club; }
    public String getStaff_uid() { return staff_uid; }
    public void setStaff_uid(String staff_uid) { this.staff_uid = staff_uid; }
    public InviterData getInviter_data() { return inviter_data; }
    public void setInviter_data(InviterData inviter_data) { this.inviter_data = inviter_data; }
    public List<BeansRules> getWithdraw_rule() { return withdraw_rule; }
    public void setWithdraw_rule(List<BeansRules> withdraw_rule) { this.withdraw_rule = withdraw_rule; }
    public Auth getAuth() { return auth; }
    public void setAuth(Auth auth) { this.auth = auth; }

    /** What the user's invitations earned (row inviter_data). */
    public static class InviterData {
        /**
         * The invitation earnings total as text; null when absent.
         */
        private String sum_money;

        public String getSum_money() { return sum_money; }
        public void setSum_money(String sum_money) { this.sum_money = sum_money; }
    }
    public UserDetail getUser_detail() { return user_detail; }
    public void setUser_detail(UserDetail user_detail) { this.user_detail = user_detail; }
    public List<UserMate> getUser_mate_list() { return user_mate_list; }
    public void setUser_mate_list(List<UserMate> user_mate_list) { this.user_mate_list = user_mate_list; }
    public List<UserTag> getUser_interest() { return user_interest; }
    public void setUser_interest(List<UserTag> user_interest) { this.user_interest = user_interest; }
    public List<Photo> getPhoto_list() { return photo_list; }
    public void setPhoto_list(List<Photo> photo_list) { this.photo_list = photo_list; }
    /**
     * Returns the stored ArrayList itself, so changes by the caller show in this User.
     */
    public ArrayList<Video> getVideo_list() { return video_list; }
    public void setVideo_list(ArrayList<Video> video_list) { this.video_list = video_list; }
    public ArrayList<NewDynamic> getNew_dynamic_list() { return new_dynamic_list; }
    public void setNew_dynamic_list(ArrayList<NewDynamic> new_dynamic_list) { this.new_dynamic_list = new_dynamic_list; }
    public List<GiftEnty> getGift_wall() { return gift_wall; }
    public void setGift_wall(List<GiftEnty> gift_wall) { this.gift_wall = gift_wall; }
    /**
     * Null when the reply has no index_dating block.
     */
    public IndexDating getIndex_dating() { return index_dating; }
    public void setIndex_dating(IndexDating index_dating) { this.index_dating = index_dating; }
}
