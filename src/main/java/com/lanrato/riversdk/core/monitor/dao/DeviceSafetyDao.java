/*
 * Persists SafetyNet attestation state in the DEVICE_SAFETY_STORAGE preferences via SpUtils. It
 * keeps a flag marking that attestation was requested and the last attestation result string.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.SpUtils;

public class DeviceSafetyDao {

    private static final String PREF_GET_SAFETYNET_ATTESTATION = "PREF_GET_SAFETYNET_ATTESTATION";
    private static final String PREF_JWS_RESULT = "PREF_JWS_RESULT";

    private static final String DEVICE_SAFETY_STORAGE = "DEVICE_SAFETY_STORAGE";

    /**
     * Returns false until setRequestedSafetyNet has run; nothing here clears the flag afterwards.
     */
    public boolean hasRequestSafetyNet(Context context) {
        return SpUtils.get(context, DEVICE_SAFETY_STORAGE, PREF_GET_SAFETYNET_ATTESTATION, false);
    }

    public void setRequestedSafetyNet(Context context) {
        SpUtils.put(context, DEVICE_SAFETY_STORAGE, PREF_GET_SAFETYNET_ATTESTATION, true);
    }

    public void setSafetyNetAttestationResult(Context context, String attestationResult) {
        // Overwrites any previously stored result.
        SpUtils.put(context, DEVICE_SAFETY_STORAGE, PREF_JWS_RESULT, attestationResult);
    }

    public String getSafetyNetAttestationResult(Context context) {
       // Reads back whatever setSafetyNetAttestationResult last stored.
       return SpUtils.getString(context, DEVICE_SAFETY_STORAGE, PREF_JWS_RESULT);
    }
}
