/*
 * Connects the game to Facebook sharing and to a share reward from the server. registerHandlers
 * fills the core share manager with share APIs and handlers. openFacebookShare starts
 * FacebookSocialActivity with role and request bundles, and shareContent posts a link through
 * SocialShareRequest. The share result reaches FacebookShareCallback, which either reports the
 * post id or, when a reward is wanted, calls requestShareReward and relays the server's answer to
 * the caller's ResultCallback2.
 */
package com.lanrato.riversdk.socialshare

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.lanrato.riversdk.actions.ShareResultListener
import com.lanrato.riversdk.common.log.LogHelper
import com.lanrato.riversdk.component.core.model.PlatformInfo
import com.lanrato.riversdk.config.HostDRManager
import com.lanrato.riversdk.config2.ServerUrls
import com.lanrato.riversdk.content.ShareContent
import com.lanrato.riversdk.core.callback.ResultCallback2
import com.lanrato.riversdk.core.facebook.social.FacebookSocialActivity
import com.lanrato.riversdk.core.model.RequestEntity
import com.lanrato.riversdk.core.model.SDKInformation
import com.lanrato.riversdk.core.model.UserInfoStore
import com.lanrato.riversdk.core.net.RequestServerApi
import com.lanrato.riversdk.core.share.SocialShareManager as ShareManager
import com.lanrato.riversdk.core.share.SocialType
import com.lanrato.riversdk.social.FacebookMessengerShare
import com.lanrato.riversdk.social.FacebookShare
import com.lanrato.riversdk.social.ShareApi
import com.lanrato.riversdk.share.FacebookShareHandler
import com.lanrato.riversdk.share.ShareAction
import com.lanrato.riversdk.sharing.SocialShareRequest
import java.util.EnumMap
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

object SocialShareManager {

    private const val TAG = "GM99SocialShareManager"
    /**
     * Action name that requestShareReward sends to the server.
     */
    const val FB_SHARE_ACTION = "fb_share"

    /**
     * Facebook gets both a ShareApi and a ShareAction handler, while Messenger gets only a
     * ShareApi, so the handler map has no Messenger entry.
     */
    fun registerHandlers() {
        val shareMaps = EnumMap<SocialType, ShareApi>(SocialType::class.java)
        shareMaps[SocialType.FACEBOOK_TYPE] = FacebookShare()
        shareMaps[SocialType.MESSENGER_TYPE] = FacebookMessengerShare()
        val shareHandlerMap = EnumMap<SocialType, ShareAction>(
            SocialType::class.java
        )
        shareHandlerMap[SocialType.FACEBOOK_TYPE] = FacebookShareHandler()
        ShareManager.getInstance().setShareMaps(shareMaps, shareHandlerMap)
    }

    fun openFacebookShare(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String
    ) {
        // Role and app data go under "PARAMS_BUNDLE", and the host and key under "REQUEST_BUNDLE".
        // The host and key match what FacebookShareConfig returns.
        val params = Bundle(4)
        params.putString("serverId", serverId)
        params.putString("roleId", roleId)
        params.putString("roleName", roleName)
        params.putString(
            "appId",
            SDKInformation.getInstance().configMap.getStringData("FACEBOOK_APP_ID")
        )

        val requestBundle = Bundle(4)
        requestBundle.putString("FBSOCIAL_APP_HOST", HostDRManager.getInstance().getBaseUrl(4))
        requestBundle.putString("SECRETKEY", "YOUR_FB_SOCIAL_SECRET_KEY")

        val intent = Intent(activity, FacebookSocialActivity::class.java)
        intent.putExtra("PARAMS_BUNDLE", params)
        intent.putExtra("REQUEST_BUNDLE", requestBundle)
        activity.startActivity(intent)
    }

    /**
     * Returns no result itself: the outcome arrives later through FacebookShareCallback, which
     * keeps the role fields in case a reward request follows.
     */
    fun shareContent(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String,
        contentUrl: String?,
        needReward: Boolean,
        callback: ResultCallback2<JSONObject?>?
    ) {
        val content = ShareContent()
        content.contentUrl = contentUrl
        SocialShareRequest()
            .setPlatform(PlatformInfo.Platform.FACEBOOK)
            .shareContent(
                activity, content,
                FacebookShareCallback(
                    callback, needReward, activity, roleId,
                    roleName, roleLevel, serverId
                )
            )
    }

    /**
     * Sends the reward request from a GlobalScope coroutine and returns at once, so the callbacks
     * run on that coroutine's thread and not on the caller's. The role details, device id and
     * login account travel as one JSON string under "params", next to the game id and the fb_share
     * action.
     */
    @Throws(JSONException::class)
    fun requestShareReward(
        activity: Activity,
        roleId: String,
        roleName: String,
        roleLevel: String,
        serverId: String,
        callback: ResultCallback2<JSONObject?>?
    ) {
        val params = Bundle(4)
        val paramsJson = JSONObject()
        paramsJson.put("device", SDKInformation.getInstance().deviceId)
        paramsJson.put("user", UserInfoStore.getInstance().loginAccount)
        paramsJson.put("role_name", roleName)
        paramsJson.put("role_id", roleId)
        paramsJson.put("role_level", roleLevel)
        paramsJson.put("sid", serverId)
        params.putString(
            "game_id",
            SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        )
        params.putString("params", paramsJson.toString())
        params.putString("action", FB_SHARE_ACTION)
        GlobalScope.launch {
            try {
                val requestServerUrl = ServerUrls.riverSdkExecuteUrl
                val entity = RequestEntity.obtain(params)
                val result =
                    RequestServerApi.getRequestServer(requestServerUrl, entity) as JSONObject?
                        ?: throw IllegalStateException("no response")
                // Only a "result" of 1 counts as success, and a missing "result" reads as 0. For
                // example, {"result":0,"code":5,"msg":"limit"} ends in onFailure(5, "limit"). On
                // success the "data" object, which may be null, is passed with code 1.
                val state = result.optInt("result")
                if (state == 1) {
                    LogHelper.i(TAG, "getShareReward callbackSuccess!")
                    if (callback != null) {
                        val data = result.optJSONObject("data")
                        callback.onSuccess(1, data)
                    }
                } else {
                    val msg = result.optString("msg")
                    val code = result.optInt("code")
                    LogHelper.i(TAG, "getShareReward fail! msg = $msg")
                    callback?.onFailure(code, msg)
                }
            } catch (t: Throwable) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + t.message)
                callback?.onError(10001, t.message)
            }
        }
    }

    /**
     * Share listener that keeps the caller's callback and role details, so that a successful share
     * can lead on to the reward request.
     */
    internal class FacebookShareCallback(
        private val callback: ResultCallback2<JSONObject?>?,
        private val needReward: Boolean,
        private val activity: Activity,
        private val roleId: String,
        private val roleName: String,
        private val roleLevel: String,
        private val serverId: String
    ) : ShareResultListener<Bundle> {

        override fun onSuccess(params: Bundle) {
            val postId = params.getString("postId")
            LogHelper.i(TAG, "requestFBShare onSuccess postId=$postId")
            // With needReward set, the post id is not passed on, and the caller gets the server's
            // reward data instead.
            if (needReward) {
                requestShareReward(activity, roleId, roleName, roleLevel, serverId, callback)
            } else {
                if (callback != null) {
                    val data = JSONObject()
                    data.put("postId", postId)
                    callback.onSuccess(1, data)
                }
            }
        }

        /**
         * Share failures are reported through the caller's onError, not onFailure.
         */
        override fun onFailure(code: Int, msg: String) {
            LogHelper.w(TAG, "facebookShare onFailed code = $code msg = $msg")
            callback?.onError(code, msg)
        }

        /**
         * A cancel becomes onError(-1, "user cancel!") by way of onFailure.
         */
        override fun onCancel() {
            onFailure(-1, "user cancel!")
        }

        /**
         * The extra params map is dropped, and only the code and message are passed on.
         */
        override fun onError(code: Int, msg: String, params: Map<String, Any>?) {
            onFailure(code, msg)
        }
    }
}
