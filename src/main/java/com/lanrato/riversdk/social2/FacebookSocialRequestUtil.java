/*
 * Wraps a set of social endpoints as asynchronous POST calls, using a base host and key read from
 * a configuration Bundle once at construction. Most public methods copy the caller's parameters
 * into a request entity, sometimes adding their own fields such as a comma-joined id list, and
 * hand it to DoRequestUtil with an anonymous handler. That handler logs the raw response and lets
 * the inherited parseJsonData judge it. It then shapes the data object into the type the caller's
 * ResultCallback2 expects. The two reward-list methods route their parsing through private
 * helpers, and the others parse inline. Neither field is assigned after the constructor, so the
 * methods can be called in any order.
 */
package com.lanrato.riversdk.social2;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback4;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.DoRequestUtil;
import com.lanrato.riversdk.floatview.model.FriendInfo;
import com.lanrato.riversdk.floatview.model.RewardItem;
import com.lanrato.riversdk.floatview.model.RewardRecordItem;
import com.lanrato.riversdk.floatview.model.ShareContent;
import com.lanrato.riversdk.floatview.model.SocialInfo;
import com.lanrato.riversdk.web.WebRequestUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：
 * 社交的网络请求类
 *
 */
public class FacebookSocialRequestUtil extends WebRequestUtil {
    /**
     * Every method posts to appHost plus a fixed path and passes secretKey to
     * buildRequestEntity. Transport errors always reach the callback as 10001, and successes as
     * 1. Logs use the tag "SocialWebRequestUtil", not the class name.
     */
    public static final String TAG = "SocialWebRequestUtil";

    /**
     * Base URL read from the FBSOCIAL_APP_HOST key. Endpoint paths are appended by plain
     * concatenation with no separator, so the host must end in a slash for paths like social/like
     * to join correctly. A missing key leaves it null.
     */
    private String appHost;
    /**
     * Read from the SECRETKEY key and passed unchanged to buildRequestEntity, or to
     * requestServerTimestamp, for every request. How it is used there is decided by the parent
     * class.
     */
    private String secretKey;

    /**
     * Only the two string values are kept, not the bundle itself, so later changes to
     * requestBundle do not affect this object.
     */
    public FacebookSocialRequestUtil(Bundle requestBundle) {
        this.appHost = requestBundle.getString("FBSOCIAL_APP_HOST");
        this.secretKey = requestBundle.getString("SECRETKEY");
    }


    /**
     * 获取服务端的时间戳
     *
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void getServerTime(final Activity activity, Bundle paramsBundle, final ResultCallback2<Long> callback) {
        // The whole timestamp request is delegated to the inherited requestServerTimestamp, which
        // gets the URL, the key and the caller's params. Any reporting to callback happens there,
        // not in this class.
        String commentTimeUrl = appHost + "common/time";
        requestServerTimestamp(activity, commentTimeUrl, secretKey, paramsBundle, callback);
    }


    /**
     * 喜欢
     *
     * @param activity
     * @param paramsBundle
     * @param callback
     */
    public void like(final Activity activity, Bundle paramsBundle, final ResultCallback2<JSONObject> callback) {
        String likeUrl = appHost + "social/like";
        // paramsBundle goes straight into the entity with no extra fields, unlike the methods that
        // merge ids into a copied bundle.
        RequestEntity entity = buildRequestEntity(secretKey, paramsBundle);
        DoRequestUtil.getInstance().postWithProgress(activity, likeUrl, entity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerLiked callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerLiked callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                boolean success = parseJsonData(paramObject, callback);
                JSONObject data = paramObject.optJSONObject("data");
                // onSuccess is reached only when parseJsonData passes and the response has a data
                // object. Otherwise this handler makes no further call, so whether the caller
                // hears anything rests on parseJsonData.
                if (success && data != null) {
                    // The whole data object is handed over unparsed, and callers read its fields
                    // themselves.
                    callback.onSuccess(1, data);
                }
            }
        });
    }


    public void getRewardList(final Activity activity, Bundle paramsBundle, final ResultCallback2<List<RewardItem>> callback) {
        String rewardListUrl = appHost + "social/reward_list";
        RequestEntity entity = buildRequestEntity(secretKey, paramsBundle);
        DoRequestUtil.getInstance().postWithProgress(activity, rewardListUrl, entity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerRewardList callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerRewardList callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                // Parsing is delegated, so the success-and-data check lives in parseRewardList and
                // this handler adds nothing after it.
                parseRewardList(paramObject, callback);
            }
        });
    }


    public void getRewardRecord(final Activity activity, Bundle paramsBundle, final ResultCallback2<List<RewardRecordItem>> callback) {
        String rewardRecordUrl = appHost + "social/reward_record";
        RequestEntity entity = buildRequestEntity(secretKey, paramsBundle);
        DoRequestUtil.getInstance().postWithProgress(activity, rewardRecordUrl, entity, true, new ResultCallback4<JSONObject>() {

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerRewardRecord callbackError msg=" + msg);
                callback.onError(10001, msg);

            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerRewardRecord callbackSuccess result=" + StringUtils.jsonToString(paramObject));

                // Same delegation as the reward list, pointed at parseRewardRecordList and its
                // record_list key.
                parseRewardRecordList(paramObject, callback);
            }
        });
    }


    public void getShareContent(final Activity activity, Bundle paramsBundle, final ResultCallback2<ShareContent[]> callback) {
        String shareContentUrl = appHost + "social/share_content";
        RequestEntity entity = buildRequestEntity(secretKey, paramsBundle);
        DoRequestUtil.getInstance().postWithProgress(activity, shareContentUrl, entity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerShareContent callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerShareContent callbackSuccess result=" + StringUtils.jsonToString(paramObject));

                boolean success = parseJsonData(paramObject, callback);
                JSONObject data = paramObject.optJSONObject("data");
                if (success && data != null) {
                    // The order is fixed: index 0 holds the FACEBOOK entry and index 1 the LINE
                    // entry, so callers must read the array by position. A missing key hands null
                    // from optJSONObject to the constructor.
                    ShareContent[] shareContentArray = new ShareContent[2];
                    shareContentArray[0] = new ShareContent(data.optJSONObject("FACEBOOK"));
                    shareContentArray[1] = new ShareContent(data.optJSONObject("LINE"));
                    callback.onSuccess(1, shareContentArray);
                }
            }
        });
    }


    public void getSocialInfo(final Activity activity, Bundle paramsBundle, final ResultCallback2<SocialInfo> callback) {
        String socialInitialUrl = appHost + "social/basic";
        RequestEntity entity = buildRequestEntity(secretKey, paramsBundle);
        DoRequestUtil.getInstance().postWithProgress(activity, socialInitialUrl, entity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerSocialInitial callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerSocialInitial callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                boolean success = parseJsonData(paramObject, callback);
                JSONObject data = paramObject.optJSONObject("data");
                if (success && data != null) {
                    // SocialInfo is built from the whole data object, and which fields it reads is
                    // up to its constructor.
                    SocialInfo socialInfo = new SocialInfo(data);
                    callback.onSuccess(1, socialInfo);
                }
            }
        });
    }


    public void getFriendsStatus(final Activity activity, List<FriendInfo> friendList, Bundle paramsBundle, final ResultCallback2<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        // count only guards the trim below. For an empty list the string stays empty and
        // friendList is sent as an empty value. A null list throws here, before any request is
        // made.
        final int count = friendList.size();
        if (count > 0) {
            for (int i = 0; i < friendList.size(); i++) {
                // Example: fb ids "11" and "22" build "11,22,", which the trim below turns into
                // "11,22".
                sb.append(friendList.get(i).getFbId() + ",");
            }
            // drop the trailing comma
            sb.setLength(sb.length() - 1);
        }

        Bundle fields = new Bundle();
        // Copying into a new bundle leaves the caller's paramsBundle unchanged. Because putString
        // runs after putAll, a friendList key already in paramsBundle is overwritten by the joined
        // ids.
        fields.putAll(paramsBundle);
        fields.putString("friendList", sb.toString());
        RequestEntity entity = buildRequestEntity(secretKey, fields);
        String relationFriendUrl = appHost + "social/getfriendlist";
        DoRequestUtil.getInstance().postWithProgress(activity, relationFriendUrl, entity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestFriendsStatus callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestFriendsStatus callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                boolean success = parseJsonData(paramObject, callback);
                JSONObject data = paramObject.optJSONObject("data");
                if (success && data != null) {
                    // Friend status comes back as the raw data object, unparsed.
                    callback.onSuccess(1, data);
                }
            }
        });
    }


    /**
     * 邀请好友
     *
     * @param activity
     * @param requestId
     * @param friendsId
     * @param paramsBundle
     * @param callback
     */
    public void invite(final Activity activity, String requestId, String friendsId, Bundle paramsBundle, final ResultCallback2<JSONObject> callback) {
        Bundle fields = new Bundle();
        fields.putAll(paramsBundle);
        // requestId is sent as given and friendsId goes under the invitees key, with no empty
        // check. Both replace same-named keys copied from paramsBundle.
        fields.putString("requestId", requestId);
        fields.putString("invitees", friendsId);
        RequestEntity entity = buildRequestEntity(secretKey, fields);

        String inviteUrl = appHost + "social/invite";
        DoRequestUtil.getInstance().postWithProgress(activity, inviteUrl, entity, true, new ResultCallback4<JSONObject>() {

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerInvited callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerInvited callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                // Unlike most handlers, this one does not require a data object. A passing
                // parseJsonData alone yields onSuccess with a null value.
                boolean success = parseJsonData(paramObject, callback);
                if (success) {
                    callback.onSuccess(1, null);
                }
            }
        });
    }


    public void share(final Activity activity, String postId, String shareType, Bundle paramsBundle, final ResultCallback2<String> callback) {
        Bundle fields = new Bundle();
        fields.putAll(paramsBundle);
        // postId is added only when StringUtils.isNotEmpty accepts it; otherwise any postId
        // already in paramsBundle is sent unchanged. shareType below is always put, even when it
        // is null.
        if (StringUtils.isNotEmpty(postId)) {
            fields.putString("postId", postId);
        }
        fields.putString("shareType", shareType);
        RequestEntity entity = buildRequestEntity(secretKey, fields);
        String shareUrl = appHost + "social/share";
        DoRequestUtil.getInstance().postWithProgress(activity, shareUrl, entity, true, new ResultCallback4<JSONObject>() {

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerShared callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerShared callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                boolean success = parseJsonData(paramObject, callback);
                JSONObject data = paramObject.optJSONObject("data");
                if (success && data != null) {
                    // The callback receives the shareType echoed in the response; optString gives
                    // an empty string if that key is absent.
                    String resultShareType = data.optString("shareType");
                    callback.onSuccess(1, resultShareType);
                }
            }
        });
    }

    /**
     * 领取奖励
     *
     * @param activity
     * @param rewardId
     * @param shareType
     * @param paramsBundle
     * @param callback
     */
    public void getReward(final Activity activity, String rewardId, String shareType, Bundle paramsBundle, final ResultCallback2<String> callback) {
        Bundle fields = new Bundle();
        fields.putAll(paramsBundle);
        // The literal "0" means no reward id is sent at all. A null rewardId does not equal "0",
        // so it is put as null. Example: rewardId "7" adds rewardId=7, while rewardId "0" leaves
        // the key out.
        if (!"0".equals(rewardId)) {
            fields.putString("rewardId", rewardId);
        }
        // The shareType argument is sent under the rewardType key, and the rewardType in the reply
        // is what reaches the callback.
        fields.putString("rewardType", shareType);
        RequestEntity entity = buildRequestEntity(secretKey, fields);
        String rewardTreasureUrl = appHost + "social/reward";
        DoRequestUtil.getInstance().postWithProgress(activity, rewardTreasureUrl, entity, true, new ResultCallback4<JSONObject>() {

            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerGetReward callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerGetReward callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                boolean success = parseJsonData(paramObject, callback);
                JSONObject data = paramObject.optJSONObject("data");
                if (success && data != null) {
                    String resultRewardType = data.optString("rewardType");
                    callback.onSuccess(1, resultRewardType);
                }
            }
        });
    }


    /**
     * This is shared response handling for the reward list. It calls onSuccess at most once, and
     * only after parseJsonData passes and data is present.
     */
    private void parseRewardList(JSONObject paramObject, ResultCallback2<List<RewardItem>> callback) {
        boolean success = parseJsonData(paramObject, callback);
        JSONObject data = paramObject.optJSONObject("data");
        if (success && data != null) {
            List<RewardItem> rewardList = new ArrayList<RewardItem>();
            // If reward_list is missing or not an array, the call still succeeds with an empty
            // list, so callers cannot tell that case from a list with no rewards.
            JSONArray array = data.optJSONArray("reward_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject returns null for an entry that is not an object, and that null
                    // is passed to the RewardItem constructor. Example: three object entries give
                    // a list of three items in server order.
                    RewardItem rewardItem = new RewardItem(array.optJSONObject(i));
                    rewardList.add(rewardItem);
                }
            }
            callback.onSuccess(1, rewardList);
        }
    }


    /**
     * This is shared response handling for the reward records. It calls onSuccess at most once,
     * and only after parseJsonData passes and data is present.
     */
    private void parseRewardRecordList(JSONObject paramObject, ResultCallback2<List<RewardRecordItem>> callback) {
        boolean success = parseJsonData(paramObject, callback);
        JSONObject data = paramObject.optJSONObject("data");
        if (success && data != null) {
            List<RewardRecordItem> rewardRecordList = new ArrayList<RewardRecordItem>();
            // Same rules as the reward list: a missing record_list array gives an empty list, and
            // non-object entries reach RewardRecordItem as null.
            JSONArray array = data.optJSONArray("record_list");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    RewardRecordItem rewardRecord = new RewardRecordItem(array.optJSONObject(i));
                    rewardRecordList.add(rewardRecord);
                }
            }
            callback.onSuccess(1, rewardRecordList);
        }
    }

    public void getRedPointStatus(final Activity activity, Bundle paramsBundle, final ResultCallback2<JSONObject> callback) {
        // Reads the initstatus endpoint. The caller gets the raw data object and picks out
        // whatever status fields it needs.
        String redPointUrl = appHost + "social/initstatus";
        RequestEntity entity = buildRequestEntity(secretKey, paramsBundle);
        DoRequestUtil.getInstance().postWithProgress(activity, redPointUrl, entity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestRedPointStatus callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestRedPointStatus callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                boolean success = parseJsonData(paramObject, callback);
                JSONObject data = paramObject.optJSONObject("data");
                if (success && data != null) {
                    callback.onSuccess(1, data);
                }
            }
        });
    }


    public void receiveGift(final Activity activity, List<String> tokenIds, Bundle paramsBundle, final ResultCallback2<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        // Same join as getFriendsStatus, but over plain token strings: ["a","b"] becomes "a,b",
        // and an empty list sends an empty list field.
        final int count = tokenIds.size();
        if (count > 0) {
            for (int i = 0; i < tokenIds.size(); i++) {
                sb.append(tokenIds.get(i) + ",");
            }
            // drop the trailing comma
            sb.setLength(sb.length() - 1);
        }

        Bundle fields = new Bundle();
        fields.putAll(paramsBundle);
        // The joined tokens go under the list key, the same key sendGift uses for its ids. Only
        // the endpoint path tells the two requests apart.
        fields.putString("list", sb.toString());
        RequestEntity entity = buildRequestEntity(secretKey, fields);
        String receiveUrl = appHost + "social/receivegift";
        DoRequestUtil.getInstance().postWithProgress(activity, receiveUrl, entity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerReceiveGift callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerReceiveGift callbackSuccess result=" + StringUtils.jsonToString(paramObject));
                boolean success = parseJsonData(paramObject, callback);
                // As with invite, success does not need a data object, and the callback gets null.
                if (success) {
                    callback.onSuccess(1, null);
                }
            }
        });
    }


    public void sendGift(final Activity activity, List<String> fbids, Bundle paramsBundle, final ResultCallback2<JSONObject> callback) {
        StringBuilder sb = new StringBuilder();
        // Joins fbids the same way. Each element is appended by string concatenation, so a null
        // element becomes the text null.
        final int count = fbids.size();
        if (count > 0) {
            for (int i = 0; i < fbids.size(); i++) {
                sb.append(fbids.get(i) + ",");
            }
            // drop the trailing comma
            sb.setLength(sb.length() - 1);
        }

        Bundle fields = new Bundle();
        fields.putAll(paramsBundle);
        fields.putString("list", sb.toString());
        RequestEntity entity = buildRequestEntity(secretKey, fields);
        // Unlike receiveGift, success here requires a data object, which is passed through whole.
        String presentUrl = appHost + "social/sendgift";
        DoRequestUtil.getInstance().postWithProgress(activity, presentUrl, entity, true, new ResultCallback4<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "requestServerPresentGift callbackError msg=" + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                LogHelper.i(TAG, "requestServerPresentGift callbackSuccess result=" + StringUtils.jsonToString(paramObject));

                boolean success = parseJsonData(paramObject, callback);
                JSONObject data = paramObject.optJSONObject("data");
                if (success && data != null) {
                    callback.onSuccess(1, data);
                }
            }
        });
    }
}
