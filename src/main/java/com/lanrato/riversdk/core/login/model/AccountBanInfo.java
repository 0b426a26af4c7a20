package com.lanrato.riversdk.core.login.model;

/**
 * Why and since when an account is banned, as the login answer tells it.
 */
public class AccountBanInfo {

    private final String date;
    private final String reason;
    private final String banAccount;

    public AccountBanInfo(String date, String reason, String banAccount) {
        this.date = date;
        this.reason = reason;
        this.banAccount = banAccount;
    }

    public String getDate() {
        return date;
    }

    public String getReason() {
        return reason;
    }

    public String getBanAccount() {
        return banAccount;
    }
}
