/*
 * Mutable record for one friend: an fbId, name, picture and token, plus an int state. The four
 * STATE_* constants name the values 1 to 4. The setter accepts any int, and a new object holds 0,
 * which matches none of them. toString prints every field, including the token.
 */
package com.lanrato.riversdk.floatview.model;

public class FriendInfo
{
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    private String fbId;
    private String name;
    private String picture;
    private String token;
    /**
     * Not checked against STATE_1..STATE_4. For example, setState(7) is stored unchanged.
     */
    private int state;

    public String getFbId() {
        return fbId;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getToken()
    {
        return token;
    }

    @Override
    public String toString() {
        return "Friend{" +
                "token='" + token + '\'' +
                ", name='" + name + '\'' +
                ", picture='" + picture + '\'' +
                ", fbId='" + fbId + '\'' +
                ", state=" + state +
                '}';
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

}
