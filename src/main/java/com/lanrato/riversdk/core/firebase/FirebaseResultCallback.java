package com.lanrato.riversdk.core.firebase;

/**
 * In FirebaseWrapper, failures always pass FirebaseWrapper.FAILED as errorCode.
 */
public interface FirebaseResultCallback<T> {
    /**
     * @param result result
     */
    void onSuccess(T result);

    /**
     * Fail
     * @param errorCode error code
     * @param errorMsg error msg
     */
    void onFailed(int errorCode, String errorMsg);
}
