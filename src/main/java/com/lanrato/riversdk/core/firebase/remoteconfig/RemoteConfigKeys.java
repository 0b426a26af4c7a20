package com.lanrato.riversdk.core.firebase.remoteconfig;

/**
 * Field names inside the Remote Config JSON strings. They must match the remote payload exactly,
 * since parsing looks fields up by these names.
 */
public class RemoteConfigKeys {
    //conditionEvent in json string
    public static final String CONDITION = "condition";
    //predictionEvents in json string
    public static final String PREDICTION_EVENTS = "predictionEvents";
    //isWork in json string
    public static final String IS_WORK = "isWork";
    //single in json string
    public static final String SINGLE = "single";
    //multi in json string
    public static final String MULTI = "multi";
    //dollar in json string
    public static final String DOLLAR = "dollar";
    //will_pay in json string
    public static final String WILL_PAY = "will_pay";
    //prediction_payer in json string
    public static final String PREDICTION_PAYER = "prediction_payer";
}
