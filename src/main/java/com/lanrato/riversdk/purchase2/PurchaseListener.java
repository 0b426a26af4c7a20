package com.lanrato.riversdk.purchase2;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base listener for purchase flow events. Every callback is an empty no-op, so subclasses override
 * only the steps they track; each step has a Start call and an End call carrying resultCode and
 * resultMsg.
 */
public abstract class PurchaseListener {

    public static interface PurchaseListenerFactory {
        PurchaseListener create();
    }

    /**
     * The factory hands back this same instance on every create call, so all callers share one
     * listener and its ext values.
     */
    static PurchaseListenerFactory toFactory(final PurchaseListener listener) {
        return new PurchaseListenerFactory() {
            @Override
            public PurchaseListener create() {
                return listener;
            }
        };
    }

    /**
     * Result strings of the listener; only SUCCESS and CANCEL are defined here.
     */
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_CANCEL = "CANCEL";

    /**
     * Shared no-op listener; ext values set on it are visible to every user of EMPTY.
     */
    public static final PurchaseListener EMPTY = new PurchaseListener(){};

    /**
     * 外部业务扩展参数
     */
    private Map<String, Object> extObj;

    public PurchaseListener() {
        // A small map, since only a few ext values are expected per listener.
        extObj = new HashMap<>(4);
    }

    /**
     * 获取外部扩展业务参数
     *
     * @param key 对应key
     * @param def 默认参数
     * @return key对应的参数，不存在时返回默认参数
     */
    public Object getExt(String key, Object def) {
        if (extObj == null) {
            return def;
        }
        // Returns def only when the key is absent; a key stored with a null value returns null,
        // not def.
        return extObj.containsKey(key) ? extObj.get(key) : def;
    }

    /**
     * 设置外部业务数据
     *
     * @param key   外部业务指定的key值
     * @param value 外业务数据值
     */
    public void setExt(String key, Object value) {
        // Creates the map on demand so setExt always succeeds; a repeated key overwrites the
        // earlier value.
        if (extObj == null) {
            extObj = new HashMap<>(4);
        }
        extObj.put(key, value);
    }

    /**
     * 开始启动Purchase流程的回调
     * @param data 启动Purchase流程时的参数
     */
    public void initStart(PurchaseInfo data) {
    }

    /**
     * 完成启动Purchase流程的回调
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param data 启动Purchase流程时的参数
     */
    public void initEnd(int resultCode, String resultMsg, PurchaseInfo data) {

    }

    /**
     * 开始查询商品信息
     * @param data 商品id
     */
    public void queryProductStart(String data) {

    }

    /**
     * 查询商品信息后回调
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param data 商品信息
     */
    public void queryProductEnd(int resultCode, String resultMsg, PurchaseProductDetails data) {

    }

    /**
     * 开始批量查询商品信息
     * @param data 商品id列表
     */
    public void queryProductListStart(List<String> data) {

    }

    /**
     * 批量查询商品信息后回调
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param data 商品信息列表
     */
    public void queryProductListEnd(int resultCode, String resultMsg, List<PurchaseProductDetails> data) {

    }

    /**
     * 开始创建Order信息的回调
     * @param perData 进行交易时的业务信息
     * @param skuData 商品信息
     */
    public void getOrderIdStart(PurchaseInfo perData, PurchaseProductDetails skuData) {

    }

    /**
     * 结束创建Order信息的回调
     * @param resultCode 结果Code
     * @param resultMsg 结果的Msg
     * @param data orderId信息
     */
    public void getOrderIdEnd(int resultCode, String resultMsg, OrderInfo data) {

    }

    /**
     * 开始调用第三方支付SDK交易
     * @param data orderId信息
     */
    public void inAppPurchaseStart(OrderInfo data) {

    }

    /**
     * 完成调用第三方支付SDK交易
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param data 第三方支付回调的信息
     */
    public void inAppPurchaseEnd(int resultCode, String resultMsg, StorePurchaseData data) {

    }

    /**
     * 开始补单
     * @param data 第三方支付回调的信息
     */
    public void resupplyStart(StorePurchaseData data) {

    }

    /**
     * 结束补单
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param data 第三方支付回调的信息
     */
    public void resupplyEnd(int resultCode, String resultMsg, StorePurchaseData data) {

    }

    /**
     * 交付道具开始
     * @param data 第三方支付回调的信息
     */
    public void deliverStart(StorePurchaseData data) {

    }
    /**
     * 交付道具结束
     * @param resultCode 交付结果Code
     * @param resultMsg 交付结果Msg
     * @param data 第三方支付回调的信息
     */
    public void deliverEnd(int resultCode, String resultMsg, StorePurchaseData data) {

    }

    /**
     * 确认第三方道具订单开始
     * @param data 第三方支付回调的信息
     */
    public void acknowledgeStart(StorePurchaseData data) {

    }

    /**
     * 批量确认第三方道具订单结束
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param succList 已经确认的道具
     * @param unAckMap 确认失败的道具
     */
    public void acknowledgeEnd(int resultCode, String resultMsg, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unAckMap) {

    }

    /**
     * 批量确认第三方道具订单开始
     * @param data 第三方支付回调的信息
     */
    public void acknowledgeStart(List<StorePurchaseData> data) {

    }

    /**
     * 确认第三方道具订单结束
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param data 第三方支付回调的信息
     */
    public void acknowledgeEnd(int resultCode, String resultMsg, StorePurchaseData data) {

    }

    /**
     * 查询历史交易开始
     * @param data 查询历史请求的数据信息
     */
    public void queryPurchaseStart(PurchaseInfo data) {

    }

    /**
     * 查询历史交易结束
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param data 历史交易信息
     */
    public void queryPurchaseEnd(int resultCode, String resultMsg, List<StorePurchaseData> data) {

    }

    /**
     * 请求消费道具开始
     * @param data 需要消费的道具信息
     */
    public void consumeStart(StorePurchaseData data) {

    }

    /**
     * 批量消费道具结束
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param succList 消费成功的道具
     * @param unConsumeMap 消费失败的道具
     */
    public void consumeEnd(int resultCode, String resultMsg, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unConsumeMap) {

    }

    /**
     * 批量请求消费道具开始
     * @param data 需要消费的道具信息
     */
    public void consumeStart(List<StorePurchaseData> data) {

    }

    /**
     * 消费道具结束
     * @param resultCode 结果Code
     * @param resultMsg 结果Msg
     * @param data 消费的道具
     */
    public void consumeEnd(int resultCode, String resultMsg, StorePurchaseData data) {

    }

}
