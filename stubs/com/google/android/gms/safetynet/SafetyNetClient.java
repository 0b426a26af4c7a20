/*
 * Stand-in for the SafetyNet client. Attestation needs Play services, which this host lacks, so
 * every attestation fails with SERVICE_MISSING.
 */
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SafetyNetClient {

    public Task<SafetyNetApi.AttestationResponse> attest(byte[] nonce, String apiKey) {
        return Tasks.forException(new ApiException(CommonStatusCodes.SERVICE_MISSING, "Google Play services is missing"));
    }
}
