/*
 * Holds the fields of an upload init response with getters and setters, plus checks that interpret
 * code and allowed.
 */
package com.lanrato.riversdk.upload;

public class InitRequestResult {

    private int allowed;
    private int code;
    private String msg;
    private int result;
    private String token;
    private String uploadId;
    /**
     * Null until setUploadConfig is called.
     */
    private UploadConfig uploadConfig;

    public int getCode() {
        return code;
    }

    public int getAllowed() {
        return allowed;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Only the value 1 counts as allowed; any other, including the default 0, does not.
     */
    public boolean isAllowed(){
        return this.allowed == 1;
    }

    /**
     * code 1 is success and -1 is failure; any other value, such as the default 0, makes both
     * checks false.
     */
    public boolean isSuccess(){
        return this.code == 1;
    }

    public boolean isFailure(){
        return this.code == -1;
    }

    /**
     * The upload config is left out of this text.
     */
    @Override
    public String toString() {
        return "InitRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", uploadId='" + uploadId + '\'' +
                ", isAllowded=" + allowed +
                ", token='" + token + '\'' +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The raw int is stored as given; isAllowed interprets it.
     */
    public void setAllowed(int isAllowded) {
        this.allowed = isAllowded;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

}
