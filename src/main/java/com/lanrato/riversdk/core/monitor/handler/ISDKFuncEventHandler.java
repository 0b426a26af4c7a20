/*
 * Defines the hooks an analytics implementation fills in to record feature usage, grouped into SDK
 * start-up, login, binding, role and server setup, social actions and purchase. Each method only
 * passes along data such as action names, user ids, role data, purchase info or free-form maps,
 * and nothing is returned. Deprecated methods sit beside newer overloads, so an implementer still
 * has to provide both forms.
 */
package com.lanrato.riversdk.core.monitor.handler;

import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.Map;

/**
 * 功能相关的统计请实现这个接口
 */
public interface ISDKFuncEventHandler {

    /**
     * SDK 初始化
     */
    void trackSDKInit();

// *****************************************************************************************************************
// ******************************************* 登录相关透出的action ****************************************************
// *****************************************************************************************************************

    /**
     * 点击登录接口
     *
     * @see #trackLoginCallback(String)
     */
    void trackCallLogin(String action);

    /**
     * 登录回调
     *
     * @param extraInfo 相关数据
     */
    void trackLoginCallback(Map<String, Object> extraInfo);

    /**
     * Unlike the other login hooks, this one pairs a user name with a free-form parameter map, and
     * the interface sets no rule on either being null or empty, so an implementation has to handle
     * both cases.
     */
    void trackUseLoginCache(String userName, Map<String, Object> eventParams);

    /**
     * @param userType 事件相关的用户类型
     * @deprecated
     */
    @Deprecated
    void trackLoginCallback(String userType);

    /**
     * 点击账号中心
     */
    void trackUserCenter(String action);

    /**
     * 显示隐私协议弹窗
     */
    @Deprecated
    void trackShowPrivacy();

// *****************************************************************************************************************
// ******************************************* 绑定相关透出的action ****************************************************
// *****************************************************************************************************************

    void trackCallBind(String api);

    /**
     * Overloaded with the map form below; a bare null argument matches both String and Map, so the
     * compiler rejects it as ambiguous and callers must cast it to pick one overload.
     */
    void trackBindCallback(String userId);

    /**
     * Receives the bind callback payload as keyed values rather than a single id; this interface
     * fixes neither the keys nor their value types.
     */
    void trackBindCallback(Map<String, Object> callBackData);

// *****************************************************************************************************************
// ******************************************* 创建角色 ****************************************************
// *****************************************************************************************************************

    /**
     * SDK 创建角色
     */
    void trackCreateCharacter(RoleData roleData);

    /**
     * SDK 新增游戏分区
     */
    void trackAddServer(RoleData roleData);

    /**
     * 点击支付
     *
     * @deprecated
     */
    @Deprecated
    void trackCallPurchase(PurchaseInfo purchaseInfo);

    /**
     * 分享
     */
    void trackShare(SocialType socialType, String shareTag);

    /**
     * 邀请
     */
    void trackInvite(SocialType socialType, String inviteTag);

// *****************************************************************************************************************
// ******************************************* 支付相关透出的action ****************************************************
// *****************************************************************************************************************

    /**
     * 唤起支付界面过程的统计
     *
     * @param purchaseInfo 支付的一些相关参数
     */
    void trackConcretePurchase(PurchaseInfo purchaseInfo, String platformType);
}
