/*
 * Callbacks for choosing a payment channel: Google Play, a third-party channel, or cancel.
 */
package com.lanrato.riversdk.purchase2;

/**
 * 选择不同渠道的支付回调
 */
public interface PaymentChannelCallback {

	void onGooglePlayPayment();

	void onThridPayment();

	void onCancel();
}
