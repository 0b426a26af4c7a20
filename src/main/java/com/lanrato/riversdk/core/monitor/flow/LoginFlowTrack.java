/*
 * Names the login flow and builds its id by encrypting the getAdId() value concatenated with the
 * current time in milliseconds, so the id changes with each start time.
 */
package com.lanrato.riversdk.core.monitor.flow;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.core.model.SDKInformation;

/**
 * 登录追踪
 */
public class LoginFlowTrack extends FlowTrackBase<Void> {

    @Override
    protected void generateFlowId(Void aVoid) {
        flowId = EncryptUtils.encrypt(SDKInformation.getInstance().getAdId() + System.currentTimeMillis());
    }

    @Override
    public String getFlowName() {
        return "login";
    }

}
