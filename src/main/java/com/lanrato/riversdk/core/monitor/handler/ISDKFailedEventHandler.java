package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * <p>
 * SDK 一些失败相关的统计请实现这个接口
 * </p>
 */
public interface ISDKFailedEventHandler {

    /**
     * 点击登录失败
     *
     * @param userType 事件相关的用户类型
     * @deprecated
     */
    @Deprecated
    void trackLoginFailed(UserType userType, int code, String failInfo);

    /**
     * 注册失败的统计
     */
    void trackRegisterFailed(int code, String failInfo);

    /**
     * 点击支付失败接口
     *
     * @param purchaseInfo 支付相关数据
     * @param platform     本次支付的渠道
     * @deprecated
     */
    @Deprecated
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int code, String failInfo);

    /**
     * 点击支付失败接口
     *
     * @param purchaseInfo 支付相关数据
     * @param platform     本次支付的渠道
     * @param extraInfo    支付失败的额外信息
     * @deprecated
     */
    @Deprecated
    void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, Object> extraInfo);

    /**
     * web 加载失败的统计
     *
     * @param url         加载失败页面的 url
     * @param failInfo    加载失败的描述
     * @param failCode    加载失败的错误码
     */
    void trackWebLoadError(String url, String failInfo, int failCode);

    /**
     * 创建角色失败
     */

    void trackCreateCharacterFailed(RoleData roleData, int code, String failInfo);

    /**
     * 添加服务器失败
     */

    void trackAddServerFailed(RoleData roleData, int code, String failInfo);
}
