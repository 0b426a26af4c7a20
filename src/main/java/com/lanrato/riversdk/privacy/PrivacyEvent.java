/*
 * Carries one privacy request through the PrivacyHandler chain: a mutable state that handlers set
 * to pending, agreed or refused, and parameters holding where the check is triggered and which
 * callback receives the outcome.
 */
package com.lanrato.riversdk.privacy;

public class PrivacyEvent {
    public static final int STATE_PENDING = 10000;
    public static final int STATE_AGREED = 10001;
    public static final int STATE_REFUSED = 10002;
    /**
     * Public and overwritten by each handler as the event moves along the chain.
     */
    public int state = STATE_PENDING;
    private PrivacyParams params;

    public PrivacyEvent(PrivacyParams params) {
        this.params = params;
    }

    public PrivacyParams getParams() {
        return params;
    }

    public void setParams(PrivacyParams params) {
        this.params = params;
    }

    public static class PrivacyParams {
        public static final int TRIGGER_BEFORE = 1;
        public static final int TRIGGER_AFTER = 2;
        /**
         * The constructor always assigns this field, so this default is never what callers see.
         */
        private int triggerPosition = TRIGGER_BEFORE;
        private PrivacyCallback callback;

        /**
         * create params
         *
         * @param triggerPosition 触发隐私的位置
         * @param callback        回调接口
         */
        public PrivacyParams(int triggerPosition, PrivacyCallback callback) {
            // The value is stored as given, without checking it against TRIGGER_BEFORE or
            // TRIGGER_AFTER.
            this.triggerPosition = triggerPosition;
            this.callback = callback;
        }

        public PrivacyCallback getCallback() {
            return callback;
        }

        public int getTriggerPosition() {
            return triggerPosition;
        }
    }
}
