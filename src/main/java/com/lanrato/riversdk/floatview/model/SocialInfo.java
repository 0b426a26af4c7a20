package com.lanrato.riversdk.floatview.model;

import org.json.JSONObject;

/**
 * Social settings read from a server JSON object: a fans page, invite and notice texts, a count
 * read from ACCEPT_TOTAL, and the Facebook and Line share statuses. Statuses are plain ints, with
 * STATUS_1 and STATUS_2 naming 1 and 2. A missing key gives 0, which matches neither constant.
 * Only the count and the two statuses have setters, so those can be updated locally while the
 * texts stay as parsed.
 */
public class SocialInfo {

    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    private int acceptNum;
    private String fansPage;
    private String inviteTitle;
    private String inviteMessage;
    private String noticeTitle;
    private String noticeMessage;
    private int fbShareStatus;
    private int lineShareStatus;

    /**
     * The JSON key ACCEPT_TOTAL fills acceptNum, so the field name and the key differ.
     */
    public SocialInfo(JSONObject json)
    {
        this.fansPage = json.optString("FANS_PAGE");
        this.inviteTitle = json.optString("INVITE_TITLE");
        this.inviteMessage = json.optString("INVITE_MESSAGE");
        this.noticeTitle = json.optString("NOTICE_TITLE");
        this.noticeMessage = json.optString("NOTICE_MESSAGE");
        this.acceptNum = json.optInt("ACCEPT_TOTAL");
        // If FACEBOOK_SHARE_STATUS is absent or not numeric, the value becomes 0 rather than
        // STATUS_1 or STATUS_2.
        this.fbShareStatus = json.optInt("FACEBOOK_SHARE_STATUS");
        this.lineShareStatus = json.optInt("LINE_SHARE_STATUS");
    }

    public int getAcceptNum()
    {
        return acceptNum;
    }

    public String getFansPage()
    {
        return fansPage;
    }

    public int getFbShareStatus()
    {
        return fbShareStatus;
    }

    public String getInviteMessage()
    {
        return inviteMessage;
    }

    public String getInviteTitle()
    {
        return inviteTitle;
    }

    public int getLineShareStatus()
    {
        return lineShareStatus;
    }

    public String getNoticeMessage()
    {
        return noticeMessage;
    }

    public String getNoticeTitle()
    {
        return noticeTitle;
    }

    @Override
    public String toString()
    {
        // Prints only the text fields and acceptNum, so the two share statuses do not appear in
        // this output.
        return "ShareContent [fansPage=" + fansPage + ", inviteTitle=" + inviteTitle + ", inviteMessage=" + inviteMessage
                + ", noticeTitle=" + noticeTitle + ", noticeMessage=" + noticeMessage + ", acceptNum=" + acceptNum
                + "]";
    }


    public void setAcceptNum(int acceptNum) {
        this.acceptNum = acceptNum;
    }


    public void setFbShareStatus(int fbShareStatus) {
        this.fbShareStatus = fbShareStatus;
    }


    public void setLineShareStatus(int lineShareStatus) {
        this.lineShareStatus = lineShareStatus;
    }

}
