/*
 * Resupply task that repeats the request within one createTask call, making up to three attempts
 * and tagging each with a retry parameter; its constructor calls disableRetry, so needRetry
 * reports false.
 */
package com.lanrato.riversdk.resupply3;

import android.os.Build;

import com.lanrato.riversdk.purchase5.ApiResult;
import com.lanrato.riversdk.purchase5.ResupplyInfo;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseServer;

import java.util.Objects;

public class RetryResupplyTask extends ResupplyTask {
    private static final int MAX_RETRIES = 3;

    private int retryCount = 1;

    public RetryResupplyTask(String tag, ResupplyInfo resupplyInfo) {
        super(tag, resupplyInfo);
        disableRetry();
    }

    @Override
    public ApiResult createTask(PurchaseServer purchaseApi) {
        // Each attempt overwrites the retry parameter. With three failures the requests carry
        // retry=1, 2 and 3, resupplyTime rises by three, and the third result is returned. Any
        // result with data ends the loop at once. retryCount is not reset, so a later call
        // continues from the count where the previous call stopped.
        putParam("retry", String.valueOf(retryCount));
        ApiResult result = super.createTask(purchaseApi);
        if (result.hasData()){
            return result;
        }
        if (retryCount == MAX_RETRIES){
            return result;
        }
        retryCount++;
        return createTask(purchaseApi);
    }


    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RetryResupplyTask)){
            return super.equals(obj);
        }
        RetryResupplyTask target = (RetryResupplyTask) obj;
        return StringUtils.isNotEmpty(tag) && tag.equals(target.tag);
    }

    @Override
    public int hashCode() {
        if (Build.VERSION.SDK_INT >= 19){
            return Objects.hash(tag);
        }else{
            return tag.hashCode();
        }
    }

    @Override
    public String toString() {
        return "NewResupplyTask{" +
                "retryTime=" + retryCount +
                ", tag='" + tag + '\'' +
                ", resupplyTime=" + resupplyTime +
                ", resupplyInfo=" + resupplyInfo +
                ", needRetry=" + needRetry +
                '}';
    }
}
