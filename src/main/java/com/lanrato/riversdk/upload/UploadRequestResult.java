/*
 * Holds the code, message, result and current part of an upload request response, with checks that
 * classify the code.
 */
package com.lanrato.riversdk.upload;

public class UploadRequestResult {

    /**
     * Distinct from the -1 failure code, so isError and isFailure never both hold.
     */
    public static final int ERROR_CODE = -10001;

    private int code;
    /**
     * Starts at -1 so a response that never set a part number can be told apart from part 0.
     */
    private int currentPart = -1;
    private String msg;
    private int result;

    public int getCode() {
        return code;
    }

    public int getCurrentPart() {
        return currentPart;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public boolean isError(){
        return this.code == ERROR_CODE;
    }

    /**
     * A code of 0, the default, is neither success, failure nor error.
     */
    public boolean isSuccess(){
        return this.code == 1;
    }

    public boolean isFailure(){
        return this.code == -1;
    }

    @Override
    public String toString() {
        return "UploadRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", currentPart=" + currentPart +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentPart(int currentPart) {
        this.currentPart = currentPart;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

}
