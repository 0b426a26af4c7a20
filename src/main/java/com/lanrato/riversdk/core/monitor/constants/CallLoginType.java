package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * The tag that the login and bind events carry for a login type: the type's display name, in
 * lower case ("facebook", "guest"); "unknown" for none.
 */
public class CallLoginType {

    public static String get(UserType userType) {
        if (userType == null || userType == UserType.NULL_TYPE) {
            return "unknown";
        }
        return userType.getName().toLowerCase();
    }
}
