package com.lanrato.riversdk.core.review;

/**
 * What the review dialog shows and when: the game event and least value that bring it up, how a
 * complaint is taken ("1": in the app, else the page badUrl) and the dialog's texts.
 */
public class ReviewContent {

    private String eventName;
    private String eventValue;
    private String badType;
    private String badUrl;
    private ShowInfo showInfo;

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }

    public String getBadType() {
        return badType;
    }

    public String getBadUrl() {
        return badUrl;
    }

    public ShowInfo getShowInfo() {
        return showInfo;
    }

    /**
     * The dialog's texts, under the server's names.
     */
    public static class ShowInfo {
        private String how_to_evaluate;
        private String encourage;
        private String need_bad;

        public String getHow_to_evaluate() {
            return how_to_evaluate;
        }

        public String getEncourage() {
            return encourage;
        }

        public String getNeed_bad() {
            return need_bad;
        }
    }
}
