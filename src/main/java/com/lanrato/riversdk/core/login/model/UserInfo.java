/*
 * Holds a saved account's name and password; both are set once in the constructor and never
 * change.
 */
package com.lanrato.riversdk.core.login.model;

/**
 * A saved account: its name and password.
 */
public class UserInfo {

    private final String username;
    private final String pwd;

    public UserInfo(String username, String pwd) {
        this.username = username;
        this.pwd = pwd;
    }

    public String getUsername() {
        return username;
    }

    public String getPwd() {
        return pwd;
    }
}
