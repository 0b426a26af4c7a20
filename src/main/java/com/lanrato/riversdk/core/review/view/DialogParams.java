/*
 * Immutable holder passed to a review dialog such as GameComplainDialog, which reads the complaint
 * page from getContent(); every field is final and set once by the constructor.
 */
package com.lanrato.riversdk.core.review.view;

import com.lanrato.riversdk.core.review.ReviewContent;

/**
 * What one review dialog shows, and the game event that brought it up.
 */
public class DialogParams {

    private final ReviewContent content;
    private final ReviewContent.ShowInfo showInfo;
    private final String eventName;
    private final String eventValue;

    /**
     * The texts come in as a separate argument, so they need not be content.getShowInfo(); no
     * argument is checked for null.
     */
    public DialogParams(ReviewContent content, ReviewContent.ShowInfo showInfo, String eventName, String eventValue) {
        this.content = content;
        this.showInfo = showInfo;
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public ReviewContent getContent() {
        return content;
    }

    public ReviewContent.ShowInfo getShowInfo() {
        return showInfo;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }
}
