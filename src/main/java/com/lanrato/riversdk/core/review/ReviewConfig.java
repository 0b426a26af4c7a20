package com.lanrato.riversdk.core.review;

/**
 * The review dialog's config as the server sends it under "appScore" (parsed by Gson): whether it
 * is in force, whether TCA decides when it shows, and its content.
 */
public class ReviewConfig {

    private boolean valid;
    private boolean tca;
    private ReviewContent data;

    public boolean isValid() {
        return valid;
    }

    public boolean isTca() {
        return tca;
    }

    public ReviewContent getData() {
        return data;
    }
}
