package com.jalderio.mgame.getui;

/**
 * One received push message.
 */
public class PushData {
    public String title;
    public String msg;
    public long tick;
}
