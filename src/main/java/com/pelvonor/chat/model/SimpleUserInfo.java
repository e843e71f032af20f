/*
 * Short user row for lists, where two rows mean the same user when their uid strings match.
 */
package com.pelvonor.chat.model;

/**
 * 列表中的用户简要信息
 */
public class SimpleUserInfo {
    private String uid;
    private String avatar;
    private String nickname;
    private String city;
    private String sign;
    /**
     * Age is text.
     */
    private String age;
    /**
     * A text flag, so compare it with "0" using equals; null is not "0".
     */
    private String is_online;//"0"离线
    /**
     * An int, unlike is_online; 0 when absent.
     */
    private int real_person_state;//1已真人认证

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getIs_online() {
        return is_online;
    }

    public void setIs_online(String is_online) {
        this.is_online = is_online;
    }

    public int getReal_person_state() {
        return real_person_state;
    }

    public void setReal_person_state(int real_person_state) {
        this.real_person_state = real_person_state;
    }

    /**
     * 同一uid即同一用户
     */
    @Override
    public boolean equals(Object o) {
        // Rows with a null uid never match anything, not even themselves, so a Set keeps each one.
        // Two rows with uid "12" match whatever their other fields hold.
        return o instanceof SimpleUserInfo && uid != null && uid.equals(((SimpleUserInfo) o).uid);
    }

    @Override
    public int hashCode() {
        // A null uid hashes to 0; otherwise the uid string's hash is used, in line with equals.
        return uid == null ? 0 : uid.hashCode();
    }
}
