/*
 * Stand-in for the Play Integrity manager. The token comes from the Play Store, which this host
 * lacks, so every request fails with SERVICE_MISSING.
 */
package com.google.android.play.core.integrity;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class IntegrityManager {

    public Task<IntegrityTokenResponse> requestIntegrityToken(IntegrityTokenRequest request) {
        return Tasks.forException(new ApiException(CommonStatusCodes.SERVICE_MISSING, "Play Store is missing"));
    }
}
