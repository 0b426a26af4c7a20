/*
 * Drives the GM99 purchase flow from a game's buy call. It first checks whether an anonymous
 * player must bind an account and asks the server whether third-party payment is open. It then
 * either shows a dialog offering third-party or Google Play payment or opens the store purchase
 * screen directly. All server work goes through orderHandler, a GM99PurchaseRequestUtils set in
 * the init block, which submits orders, reports store purchases for delivery and builds the signed
 * maps. purchaseDao holds the shared state: the third-payment flag written by startPurchase and
 * read by launchPurchase, and the upgrade-bill flag. Cancels and failures reach the game through
 * notifyFailureWithInfo or showViewAndNotify with its SDKCallback.
 */
package com.lanrato.riversdk.purchase3

import android.app.Activity
import android.os.Bundle
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.common.utils.ResourceUtils
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.core.callback.ConfirmCallback
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.callback.SDKCallback
import com.lanrato.riversdk.core.login.model.UserType
import com.lanrato.riversdk.core.login.view.UpdateDialog
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.monitor.RiverDataMonitor
import com.lanrato.riversdk.core.purchase.model.DeliverInfo
import com.lanrato.riversdk.core.purchase.model.OrderInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil
import com.lanrato.riversdk.gm99.purchase.view.GM99ThirdPaymentDialog
import com.lanrato.riversdk.callback2.PurchaseListener
import com.lanrato.riversdk.purchase2.PaymentChannelCallback
import com.lanrato.riversdk.purchase4.BasePurchaseBusinessImp
import com.lanrato.riversdk.purchase4.PurchaseEventHandler
import com.lanrato.riversdk.purchase4.PurchaseUtils
import com.lanrato.riversdk.webview.WebViewLauncher
import org.json.JSONObject

class GM99PurchaseBusiness : BasePurchaseBusinessImp() {

    /**
     * Returns the fully qualified class name of the GM99 purchase view as a string, not a class
     * reference.
     */
    override fun getChannel(): String {
        LogHelper.d(TAG, "getPurchaseViewClassPath")
        return "com.lanrato.riversdk.gm99.purchase.view.GM99PurchaseView"
    }

    /**
     * Must run before any purchase call, because every query, submit and delivery method here goes
     * through orderHandler; it is given the purchaseDao from the base class.
     */
    init {
        // 初始化不同渠道的请求构造工具类
        orderHandler = GM99PurchaseRequestUtils(purchaseDao)
    }

    override fun launchPurchase(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback) {
        LogHelper.d(TAG, "purchase activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // The purchase bundle is saved and the third-payment query is started before the branch
        // below. This happens on every call, including the repeat call made after a successful
        // bind check.
        savePurchaseBundle(activity, purchaseInfo)

        startPurchase(activity, purchaseInfo)

        // 判断是否为匿名用户，如果是匿名用户是否绑定账户
        if (UserType.ANYNOMOUS_TYPE == UserInfoStore.getInstance().getUserType() && !UserInfoStore.getInstance().isBound()) {
            LogHelper.i(PURCHASE_TAG, "sqSDKInAppPurchase userType: ${UserInfoStore.getInstance().getUserType()} isBind:${UserInfoStore.getInstance().isBound()}")
            purchaseDao.setUpgradeBill(activity, true)//计费点触发影响为升级
            handleUserUpgrade(activity, purchaseInfo, callback)
        } else {
            // When the config key is missing the value falls back to "googlePlay", so only the
            // stored third-payment flag can then lead to the choice dialog.
            val publishPlatform = SDKInformation.getInstance().sdkBundle.getStringData("RiverSDK.PublishPlatform", "googlePlay")
            // startPurchase reports through a coroutine on the main dispatcher, so this read
            // happens before that answer is stored and can return the value from an earlier
            // launch.
            val thirdPaymentStatus = purchaseDao.isThirdPaymentStatus(activity)
            // Cases: a non-special product shows the choice dialog if the flag is true or the
            // publish platform is anything but googlePlay. A special platform, or googlePlay with
            // the flag false, goes straight to the store purchase screen.
            if (!isSpecialPlatform(purchaseInfo) && (thirdPaymentStatus || "googlePlay" != publishPlatform)) {
                LogHelper.i(PURCHASE_TAG, "sqSDKInAppPurchase googlePlay:$publishPlatform")
                startPurchaseWithCallback(activity, purchaseInfo, callback)
            } else {
                openPurchaseActivity(activity, purchaseInfo)
            }
        }
    }

    override fun contactCS(activity: Activity) {
        LogHelper.d(TAG, "contactCS activity=$activity")
      // Opens the AUTOCHAT web view with no extra bundle.
      WebViewLauncher.openSessionUrlWebView(activity, WebViewUtil.WebType.AUTOCHAT, null)
    }

    private fun handleUserUpgrade(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback) {
        LogHelper.d(TAG, "handleUserUpgrade activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // On this handler queryProductList performs the user bind status check, and its outcome
        // decides whether the purchase can go on.
        orderHandler.queryProductList(activity, object :
            ResultCallback2<JSONObject?> {
            override fun onSuccess(code: Int, result: JSONObject?) {
                LogHelper.i(PURCHASE_TAG, "sqSDKInAppPurchase bind success!")
                // After a successful check the whole launch is entered again, so the anonymous and
                // bound test runs again against the current UserInfoStore values.
                launchPurchase(activity, purchaseInfo, callback)
            }

            override fun onFailure(code: Int, msg: String) {
                LogHelper.w(PURCHASE_TAG, "sqSDKInAppPurchase bind failed!")
                // Code 90001 from the bind check leads to the upgrade dialog; any other failure
                // ends the purchase with code 0 and the server message.
                if (code == 90001) {
                    showUpgradeDialog(activity, purchaseInfo, callback)
                } else {
                    notifyFailureWithInfo(purchaseInfo, 0, msg, callback)
                }
            }

            override fun onError(code: Int, msg: String) {
                LogHelper.e(PURCHASE_TAG, "sqSDKInAppPurchase request user bind info fail! net error=$msg")
                // Network errors get the internal code as a prefix; for example, msg "timeout"
                // becomes "[10001]timeout".
                val message = "[10001]$msg" //内部定义错误码
                notifyFailureWithInfo(purchaseInfo, 0, message, callback)
            }
        })
    }

    private fun showUpgradeDialog(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback,) {
        LogHelper.d(TAG, "showUpgradeDialog activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        val cancelText: String = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"))
        val confirmText = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_confirm"))
        val title = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_account"))
        val info = activity.getString(ResourceUtils.getStringId(activity, "a1_dialog_upgrade_info"))

        // Both buttons end the purchase for the game with code -1 and the cancel text; confirm
        // also opens the account upgrade web page.
        val buttonCallback: ConfirmCallback = object : ConfirmCallback() {
            override fun onCancel() {
                notifyFailureWithInfo(purchaseInfo, -1, cancelText, callback)
            }

            override fun onConfirm() {
                showViewAndNotify(purchaseInfo, -1, cancelText, callback)
                WebViewLauncher.openSessionUrlWebView(activity, WebViewUtil.WebType.UPDATE, null)
            }
        }

        val updateDialog = UpdateDialog.Builder()
        updateDialog.setCancelText(cancelText)
        updateDialog.setComfirmText(confirmText)
        updateDialog.setContent(info)
        updateDialog.setOnBtnClickListener(buttonCallback)
        updateDialog.build(activity)!!.show()
    }

    override fun startPurchase(activity: Activity?, purchaseInfo: PurchaseInfo) {
        LogHelper.d(TAG, "getThirdPaymentStatus activity=$activity purchaseInfo=$purchaseInfo")
        // Stores only a yes/no answer in purchaseDao: success stores true, while failure or error
        // stores false. Only an error is also tracked as a purchase failure.
        orderHandler.queryStoreInfo(activity, purchaseInfo, object : ResultCallback2<JSONObject?> {
            override fun onSuccess(code: Int, data: JSONObject?) {
                purchaseDao.setThirdPaymentStatus(activity, true)
            }

            override fun onFailure(code: Int, msg: String) {
                purchaseDao.setThirdPaymentStatus(activity, false)
            }

            override fun onError(code: Int, msg: String) {
                purchaseDao.setThirdPaymentStatus(activity, false)
                PurchaseEventHandler.trackPurchaseFailure(purchaseInfo, code, msg)
            }
        })

    }

    override fun startPurchaseWithCallback(activity: Activity, purchaseInfo: PurchaseInfo, callback: SDKCallback) {
        LogHelper.d(TAG, "showChooseRechargeModeDialog activity=$activity purchaseInfo=$purchaseInfo callback=$callback")
        // The listener keeps this activity, purchaseInfo and callback, so the choice made in the
        // dialog can end or continue this same purchase.
        val listener = ThirdPaymentListener(purchaseInfo, activity, callback)
        GM99ThirdPaymentDialog(activity, listener).show()
    }


    override fun submitOrder(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails,
        ext: Bundle?,
        listener: PurchaseListener<OrderInfo>
    ) {
        LogHelper.d(TAG, "getSDKOrderId activity=$activity purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext listener=$listener")
        // startPurchaseFlow answers with the server order id or a failure; OrderIdCallback
        // receives that answer together with purchaseInfo, productDetails and listener.
        orderHandler.startPurchaseFlow(activity, purchaseInfo, productDetails, ext, OrderIdCallback(purchaseInfo, productDetails, listener))
    }

    override fun submitStorePurchase(
        activity: Activity,
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData,
        ext: Bundle?,
        listener: PurchaseListener<DeliverInfo>
    ) {
        LogHelper.d(TAG, "deliver activity=$activity purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext listener=$listener")
        // consumeStorePurchase builds and posts the delivery request, and StorePurchaseCallback
        // receives its result for the listener.
        orderHandler.consumeStorePurchase(activity, purchaseInfo, storePurchaseData, ext, StorePurchaseCallback(listener))
    }

    override fun getChannelName(platform: PlatformInfo.Platform): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        // Returns the delivery URL given by the handler's chosen provider.
        return orderHandler.getPlatformCode(platform)
    }

    override fun buildServerParams(
        purchaseInfo: PurchaseInfo,
        storePurchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo storePurchaseData=$storePurchaseData ext=$ext")
        // buildStorePurchaseParams sets isReward from purchaseInfo; for a Play Points product it
        // is replaced here, so a stored "0" is sent as "2".
        val params = orderHandler.buildStorePurchaseParams(purchaseInfo, storePurchaseData, ext)
            params?.let {
                if (PurchaseUtils.isPlayPointsProduct(storePurchaseData.productId)) {
                    params["isReward"] = "2"
                }
            }
            return params
    }

    override fun buildVerifyParams(orderInfo: OrderInfo, storePurchaseData: StorePurchaseData): Map<String, String> {
            LogHelper.d(TAG, "getDeliverParams orderInfo=$orderInfo storePurchaseData=$storePurchaseData")
            // OrderInfo is converted to a PurchaseInfo so that verification reuses the delivery
            // parameter builder, with no ext.
            val purchaseInfo = toPurchaseInfo2(orderInfo)
            return buildServerParams(purchaseInfo, storePurchaseData, null)
        }


    /**
     * Receives the choice made in GM99ThirdPaymentDialog for one purchase.
     */
    inner class ThirdPaymentListener constructor(private val purchaseInfo: PurchaseInfo, private val activity: Activity, private val callback: SDKCallback) : PaymentChannelCallback {

        override fun onCancel() {
            // Closing the dialog ends the purchase with code -1 and the localized cancel text.
            val content = activity.getString(ResourceUtils.getStringId(activity, "a1_sdk_cancel_text"))
            notifyFailureWithInfo(purchaseInfo, -1, content, callback)
        }

        override fun onThridPayment() {
            val content = activity.getString(ResourceUtils.getStringId(activity, "r1_thrid_payment_close"))
            // The game is told the purchase ended with code 20070 and the close text before the
            // third-party recharge page opens. That page receives the purchase info under
            // "purchase_info".
            showViewAndNotify(purchaseInfo, 20070, content, callback)

            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "third_part")
            val bundle = Bundle(2)
            bundle.putSerializable("purchase_info", purchaseInfo)
           WebViewLauncher.openSessionUrlWebView(activity, WebViewUtil.WebType.RECHARGE, bundle)
        }

        override fun onGooglePlayPayment() {
            RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "google")
            // channelSource is set before the store screen opens, so an order submitted from this
            // path carries "thirdPage" in its channelSource parameter.
            purchaseInfo.channelSource = "thirdPage"
            openPurchaseActivity(activity, purchaseInfo)
        }
    }

    companion object {
        private const val TAG = "GM99PurchaseBusinessImpl"
        private const val PURCHASE_TAG = "GM99PurchaseBusinessImp"

        /**
         * Logs once when the companion object is first initialized.
         */
        init {
            LogHelper.d(TAG, "<clinit>")
        }
    }

}
