/*
 * Drives a portrait screen for Facebook social features: signing in, sharing to Facebook or LINE
 * for a reward, liking a fan page, inviting friends, sending and receiving gifts, and viewing
 * rewards and claim records. onCreate builds the views, then init starts a server-time request and
 * a presenter login. A successful login merges the user's data into mParamsBundle, which every
 * later request reads. That success then fetches social info, share text and red-point status, and
 * the social-info reply opens the invite tab. Tab clicks swap one lazily built view into
 * mFlContentArea and reload its data, and the share buttons step a per-channel status from 0 (not
 * shared) to 1 (shared, unclaimed) to 2 (claimed).
 */
package com.lanrato.riversdk.core.facebook.social;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.activity.BaseActivity;
import com.lanrato.riversdk.core.callback.ResultCallback2;
import com.lanrato.riversdk.core.callback.ResultCallback3;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.facebook.social.view.InviteFriendView;
import com.lanrato.riversdk.core.facebook.social.view.MyRewardView;
import com.lanrato.riversdk.core.facebook.social.view.PresentView;
import com.lanrato.riversdk.core.facebook.social.view.RewardCenterView;
import com.lanrato.riversdk.core.facebook.social.view.SocialItemListView;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.floatview.model.FriendInfo;
import com.lanrato.riversdk.floatview.model.RewardItem;
import com.lanrato.riversdk.floatview.model.RewardRecordItem;
import com.lanrato.riversdk.floatview.model.ShareContent;
import com.lanrato.riversdk.floatview.model.SocialInfo;
import com.lanrato.riversdk.floatview.model.SocialItemParams;
import com.lanrato.riversdk.social.FacebookSharePresenter;
import com.lanrato.riversdk.social2.FacebookSocialRequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * facebook分享，邀请，收送礼物等功能
 */
public class FacebookSocialActivity extends BaseActivity implements View.OnClickListener, SocialItemListView.OnItemClickCallback {

	public static final String TAG = "FacebookSocialActivity";

	/**
	 * Tab tags: SocialItemListView reports them back through onItemClick and showContentView
	 * branches on them; PRESENT_GIFT is only added as a tab when the red-point reply enables it.
	 */
	public static final String INVITE_FRIEND = "INVITE_FRIEND";
	public static final String REWARD_CENTER = "REWARD_CENTER";
	public static final String MY_REWARD = "MY_REWARD";
    public static final String PRESENT_GIFT = "PRESENT_GIFT";

    public static final String REQUEST_BUNDLE = "REQUEST_BUNDLE";//请求网络所需的参数
    /**
     * Intent extra key for the bundle that becomes mParamsBundle; login results and the server
     * time offset are later merged into it.
     */
    public static final String PARAMS_BUNDLE = "PARAMS_BUNDLE";

	private ImageView mIvClose;
	private ImageView mIvQuestion;
	private ImageView mIvUserAvtar;
	private ImageView mIvFBLike;
	private TextView mTvUsername;
	private TextView mTvInviteInfo;
	private SocialItemListView mLvSocialItem;
	private ImageView mIvFBShare;
	private ImageView mIvLineShare;
    private FrameLayout mFlContentArea;

	/**
	 * Tab entries in display order; kept as a field so showPresentItem can append the gift tab and
	 * refresh the list.
	 */
	private List<SocialItemParams> mItemViewParams;

	/**
	 * Null until the social-info reply arrives; the like, share, FAQ and reward-center actions do
	 * nothing while it is null.
	 */
	private SocialInfo mSocialInfo;
	/**
	 * Share texts filled from the share-content reply, index 0 for Facebook and 1 for LINE; null
	 * until that reply arrives.
	 */
	private ShareContent mFBContent;
	private ShareContent mLineContent;

	/**
	 * Server request helper and Facebook presenter; both are built in init from the same request
	 * bundle.
	 */
	private FacebookSocialRequestUtil mRequestUtil;
	private FacebookSharePresenter mPresenter;
	/**
	 * Shared parameter bundle passed to every request; it must be non-null because login and the
	 * time reply write into it.
	 */
	private Bundle mParamsBundle;
	private RewardCenterView mRewardCenterView;
	private MyRewardView mMyRewardView;
    private InviteFriendView mInviteView;
    private PresentView mPresentView;

	private long mDifferenceTime = 0;//服务器时间与本机时间的差，单位秒
	private boolean mLineShareStatus = false; // 标记调用LINE分享后是否分享成功

    /**
     * Values from the red-point reply; 1 in mExistFunstion enables the gift tab and 1 in
     * mCanReceive marks it with a red dot.
     */
    private int mCanReceive;
    private int mExistFunstion;

    /**
     * Backing lists handed to the content views when they are built, so each view shows these same
     * list objects; refreshes clear and refill them in place.
     */
    private List<FriendInfo> mInviteFriendList = new ArrayList<>();
    private List<RewardItem> mRewardItemList = new ArrayList<>();
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<>();//记录数据
	private List<FriendInfo> mPresentFriendList = new ArrayList<>();//发送礼物的好友数据
	private HashMap<String, FriendInfo> mPresentFriendMap = new HashMap<>();//发送礼物的好友数据, 存放数据一份到map, 其元素用于key已存在时, 更换value
    
	/**
	 * initView must run before init, since the login and server callbacks write into the views it
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this, "i1_sdk_fb_social_main_activity"));
		initView();
		init(this);
	}


	/**
	 * Ignores the requested orientation and always passes portrait to the base class.
	 */
	@Override
	protected void setScreenOrientation(int requestedOrientation) {
		super.setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Looks up every view by resource name through ResourceUtils, then routes the five button
	 * clicks to onClick.
	 */
	private void initView(){
		mIvClose = (ImageView)findViewById(ResourceUtils.getResourceId(this, "iv_close"));
		mIvQuestion = (ImageView)findViewById(ResourceUtils.getResourceId(this, "iv_question"));
		mIvUserAvtar = (ImageView)findViewById(ResourceUtils.getResourceId(this, "iv_user_avtar"));
		mIvFBLike = (ImageView)findViewById(ResourceUtils.getResourceId(this, "iv_fb_like"));
		mTvUsername = (TextView)findViewById(ResourceUtils.getResourceId(this, "tv_username"));
		mTvInviteInfo = (TextView)findViewById(ResourceUtils.getResourceId(this, "tv_invited_info"));
		mLvSocialItem = (SocialItemListView)findViewById(ResourceUtils.getResourceId(this, "lv_social_item"));
		mIvFBShare = (ImageView)findViewById(ResourceUtils.getResourceId(this, "iv_facebook_share"));
		mIvLineShare = (ImageView)findViewById(ResourceUtils.getResourceId(this, "iv_line_share"));
        mFlContentArea = (FrameLayout) findViewById(ResourceUtils.getResourceId(this, "fl_content_area"));
		mIvClose.setOnClickListener(this);
		mIvQuestion.setOnClickListener(this);
		mIvFBLike.setOnClickListener(this);
		mIvFBShare.setOnClickListener(this);
		mIvLineShare.setOnClickListener(this);

		initSocialListView();
	}


	/**
	 * Both the time request and the login start here in parallel; later requests wait for the
	 * login reply because they need the user data it merges into mParamsBundle.
	 */
	private void init(final Activity activity){
        Intent intent = activity.getIntent();
		Bundle requestBundle = intent.getBundleExtra(REQUEST_BUNDLE);
		mParamsBundle = intent.getBundleExtra(PARAMS_BUNDLE);
		mRequestUtil = new FacebookSocialRequestUtil(requestBundle);
		//获取服务器时间
		requestServerGetTimestamp(activity);

		// The login reply's data is merged into mParamsBundle before handleInitCallback runs, so
		// the requests started there carry the user's identity.
		mPresenter = new FacebookSharePresenter(requestBundle);
		mPresenter.login(this, new ResultCallback2<Bundle>() {
			@Override
			public void onSuccess(int resultCode, Bundle data) {
				mParamsBundle.putAll(data); // 将返回的数据放到 mParamsBundle中
				handleInitCallback();
			}

			@Override
			public void onError(int errorCode, String messge) {

				ToastUtil.toastByData(activity, messge);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
			}
		});
    }

	/**
	 * Only the three fixed tabs are built here; showPresentItem may append the gift tab later.
	 */
	private void initSocialListView(){

		SocialItemParams item1 = new SocialItemParams(INVITE_FRIEND, "i1_sdk_fb_social_friends_pic", "i1_sdk_fb_social_invite_friend");
		SocialItemParams item2 = new SocialItemParams(REWARD_CENTER, "i1_sdk_fb_social_awards_pic", "i1_sdk_fb_social_reward_center");
		SocialItemParams item3 = new SocialItemParams(MY_REWARD, "i1_sdk_fb_social_myself_pic", "i1_sdk_fb_social_reward");

		mItemViewParams = new ArrayList<>();
		mItemViewParams.add(item1);
		mItemViewParams.add(item2);
		mItemViewParams.add(item3);
		mLvSocialItem.init(mItemViewParams);
		mLvSocialItem.setOnItemClickCallback(this);
		// Selecting INVITE_FRIEND here only marks the tab; its content is added when the
		// social-info reply calls showContentView.
		mLvSocialItem.selectItem(INVITE_FRIEND);
	}

	//登录回调，更新用户名和头像
	private void handleInitCallback(){
		// Reads the "picture" and "name" keys that the login merged into mParamsBundle; the three
		// requests below then run in parallel with no order between their replies.
		String avatar = mParamsBundle.getString("picture");
		ImageLoader.getInstance(this).displayImage(avatar, mIvUserAvtar);

		String nickname = mParamsBundle.getString("name");
		mTvUsername.setText(nickname);

		// 获取社交功能初始化信息
		FacebookSocialActivity.this.requestServerInit(FacebookSocialActivity.this);

		//获取分享文案
		FacebookSocialActivity.this.requestServerGetShareContent(FacebookSocialActivity.this);

        // The red-point reply decides whether the gift tab appears and reports the can-receive
        // flag to the SDK callback.
        requestRedPointStatus(this);
	}

	//获取到邀请好友数量以及各渠道分享的状态，fb和line
	private void handleServerInitCallback( SocialInfo socialInfo) {
        // Stores the info first, because updateShareImageView writes the statuses back into
        // mSocialInfo and later clicks read it.
        mSocialInfo = socialInfo;
        setInviteText(mSocialInfo.getAcceptNum());
        updateShareImageView("FACEBOOK", mSocialInfo.getFbShareStatus());
        updateShareImageView("LINE", mSocialInfo.getLineShareStatus());
        FacebookSocialActivity.this.showContentView(INVITE_FRIEND);
    }

	//设置被邀请的人数
	private void setInviteText(int inviteNum){
		// Formats the invite count into the localized template and colors the number red.
		String invitedString = String.format(ResourceUtils.getString(FacebookSocialActivity.this, "i1_sdk_fb_social_invite_string"), inviteNum);
        String integerStr = String.valueOf(inviteNum);
        SpannableStringBuilder style = new SpannableStringBuilder(invitedString);
        // The span starts at fixed index 6 and covers as many characters as the count has digits,
        // e.g. 12 colors indices 6 and 7; it lands on the number only when the template places it
        // there.
        style.setSpan(new ForegroundColorSpan(Color.RED), 6, 6 + integerStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mTvInviteInfo.setText(style);
	}

    //更新 FB/LINE 标签为：
    // 0:未分享; 1:未领取; 2:已领取
    private void updateShareImageView(String channel, int retrunStatus) {
        // Also writes the status back into mSocialInfo, so the next click on that button reads it.
        // Status 0 or an unknown channel leaves the image unchanged, status 2 also stops the
        // button from taking clicks.
        boolean isLine = "LINE".equalsIgnoreCase(channel);
        ImageView imageView = null;
        String bName = null; // button resName
        if (isLine) {
            imageView = mIvLineShare;
            mSocialInfo.setLineShareStatus(retrunStatus);
            if (retrunStatus == 1)
                bName = "i1_sdk_fb_social_line_get_btn";
            else if (retrunStatus == 2) {
                imageView.setClickable(false);
                bName = "i1_sdk_fb_social_line_got_btn";
            }
        } else if ("FACEBOOK".equalsIgnoreCase(channel)) {
            imageView = mIvFBShare;
            mSocialInfo.setFbShareStatus(retrunStatus);
            if (retrunStatus == 1)
                bName = "i1_sdk_fb_social_facebook_get_btn";
            else if (retrunStatus == 2) {
                imageView.setClickable(false);
                bName = "i1_sdk_fb_social_facebook_got_btn";
            }
        }
        // bName stays null for status 0 and for any channel other than FACEBOOK or LINE, so
        // imageView is only used when it was set.
        if (StringUtils.isNotEmpty(bName)) {
            int drawableId = ResourceUtils.getDrawableId(this, bName);
            imageView.setImageResource(drawableId);
        }
    }

	//获取分享文案
	private void requestServerGetShareContent(final Activity activity) {
		mRequestUtil.getShareContent(activity, mParamsBundle, new ResultCallback2<ShareContent[]>() {
			@Override
			public void onSuccess(int resultCode, ShareContent[] shareArray) {
				// Expects at least two entries: index 0 is the Facebook text and index 1 the LINE
				// text, used later by fbShare and lineShare.
				mFBContent = shareArray[0];
				mLineContent = shareArray[1];
			}

			@Override
			public void onError(int errorCode, String message) {
				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}


    //各种请求
    //获取社交功能初始化信息
    private void requestServerInit(final Activity activity) {
        // Every request below follows one pattern: the reply updates state or views, and errors
        // and failures only show the message as a toast.
        mRequestUtil.getSocialInfo(activity, mParamsBundle, new ResultCallback2<SocialInfo>() {
            @Override
            public void onSuccess(int resultCode, SocialInfo data) {

                FacebookSocialActivity.this.handleServerInitCallback(data);
            }

            @Override
            public void onError(int errorCode, String message) {

                ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

                ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

	//获取奖励列表
	private void requestServerRewardList(final Activity activity) {
		// The reward-center tab is shown only after this list arrives, inside initRewardCenter.
		mRequestUtil.getRewardList(activity, mParamsBundle, new ResultCallback2<List<RewardItem>>() {
			@Override
			public void onSuccess(int resultCode, List<RewardItem> data) {

				FacebookSocialActivity.this.initRewardCenter(activity, data);
			}

			@Override
			public void onError(int errorCode, String message) {

				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

	//服务器端记录用户点击了FB Like按钮
	private void requestServerLiked(final Activity activity) {
		// Success needs no handling; fbLike opens the fan page without waiting for this reply.
		mRequestUtil.like(activity, mParamsBundle, new ResultCallback2<JSONObject>() {
			@Override
			public void onSuccess(int resultCode, JSONObject data) {
			}

			@Override
			public void onError(int errorCode, String message) {
				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

	//获取领取记录
	private void requestServerRewardRecord(final Activity activity) {
		mRequestUtil.getRewardRecord(activity, mParamsBundle, new ResultCallback2<List<RewardRecordItem>>() {
			@Override
			public void onSuccess(int resultCode, List<RewardRecordItem> data) {
				// mMyRewardView is set in initMyRewardView before this request starts, so it
				// exists when the reply lands.
				mMyRewardView.updateData(data);
			}

			@Override
			public void onError(int errorCode, String message) {

				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

	//记录分享后的PostId
	private void requestServerShared(final Activity activity, String postid, String channel) {
		// The reply names the channel, so one callback serves both Facebook and LINE; status 1
		// switches that button to its claim image.
		mRequestUtil.share(activity, postid, channel, mParamsBundle, new ResultCallback2<String>() {
			@Override
			public void onSuccess(int resultCode, String shareType) {
                updateShareImageView(shareType, 1);
			}

			@Override
			public void onError(int errorCode, String message) {
				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

	//领取奖励
	private void requestServerGetReward(final Activity activity, String postid, String channel) {
		mRequestUtil.getReward(activity, postid, channel, mParamsBundle, new ResultCallback2<String>() {
			@Override
			public void onSuccess(int resultCode, String shareType) {
                // Status 2 shows the claimed image and makes the button ignore further clicks.
                updateShareImageView(shareType, 2);
			}

			@Override
			public void onError(int errorCode, String message) {

				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

	//获取服务器时间戳
	private void requestServerGetTimestamp(final Activity activity) {
		mRequestUtil.getServerTime(activity, mParamsBundle, new ResultCallback2<Long>() {
			@Override
			public void onSuccess(int resultCode, Long datetime) {
				// The offset is in seconds: for a server value of 1000 and local time 990,
				// difference is 10. It is also put into mParamsBundle under "difference".
				long currTime = System.currentTimeMillis()/1000;
				long difference = datetime - currTime;
				mDifferenceTime = difference;
				mParamsBundle.putLong("difference", mDifferenceTime);
			}

			@Override
			public void onError(int errorCode, String message) {

				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

	private void loadInviteFriend(final Activity activity) {
		mPresenter.fetchFriends(activity, new ResultCallback2<List<FriendInfo>>() {

			@Override
			public void onSuccess(int resultCode, List<FriendInfo> data) {
				// An empty or null list keeps the friends shown earlier instead of clearing them.
				if (data != null && data.size() > 0) {
					mInviteFriendList.clear();
					mInviteFriendList.addAll(data);
					mInviteView.updateData(data);
				}
			}

			@Override
			public void onError(int errorCode, String messge) {
				ToastUtil.toastByData(activity, messge);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

	/**
	 * Records the like on the server and opens the fan page right away, without waiting for the
	 * server reply.
	 */
	private void fbLike() {
		if (mSocialInfo == null)
			return;
		FacebookSocialActivity.this.requestServerLiked(FacebookSocialActivity.this);

		// 跳转至 facebook like page
        WebViewUtil.openWebView(this, mSocialInfo.getFansPage());
	}

	private void fbShare(final Activity activity) {
		if (mSocialInfo == null)
			return;
		// Status 1 means shared but unclaimed, so the click claims the reward with post id "0";
		// any other status starts a new share.
		int status = mSocialInfo.getFbShareStatus();
		if (status == 1) {
			requestServerGetReward(activity, "0", "FACEBOOK");
		} else {
			mPresenter.fbShare(this, mFBContent, new ResultCallback2<String>() {
				@Override
				public void onSuccess(int resultCode, String postId) {
					// The post id from the Facebook share is sent to the server, whose reply moves
					// the button to status 1.
					requestServerShared(activity, postId, "FACEBOOK");
				}

				@Override
				public void onError(int errorCode, String message) {
					ToastUtil.toastByData(activity, message);
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					ToastUtil.toastByData(activity, errorMsg);
				}
			});
		}
	}

	/**
	 * Line 分享
	 * @param activity
	 */
	private void lineShare(final Activity activity) {

		if (mSocialInfo == null)
			return;
		int status = mSocialInfo.getLineShareStatus();
		if (status == 1) {
			requestServerGetReward(activity, "0", "LINE");
		} else {
			// The LINE share only reports that LINE was launched; the flag set on success makes
			// onResume report the share once the user comes back.
			mPresenter.lineShare(this, mLineContent, new ResultCallback2<Boolean>() {
				@Override
				public void onSuccess(int resultCode, Boolean success) {
					// 到 onResume() 标记分享成功
					mLineShareStatus = true;
				}

				@Override
				public void onError(int errorCode, String message) {
					ToastUtil.toastByData(activity, message);
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
					// 未安装LINE
					mLineShareStatus = false;
					// On failure the flag is cleared so onResume reports nothing, and a toast says
					// LINE is not installed.
					ToastUtil.toastByResName(activity, "i1_sdk_fb_social_not_found_line_app");
				}
			});
		}
	}



    // ++ 邀请好友
    private void initInviteView(final Activity activity) {

        // The view is built once and reused; each visit swaps it into the content area and reloads
        // the friend list.
        if (mInviteView == null) {
            mInviteView = new InviteFriendView(activity, mInviteFriendList, new InviteFriendView.InviteListener() {
				@Override
				public void onInvite(List<String> tokenList) {
					requestFBInvite(activity, tokenList);
				}
			});
            mInviteView.setTag(REWARD_CENTER);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mInviteView);
        }

        // Runs on every visit, so the list refreshes each time the tab is opened.
        loadInviteFriend(activity);
    }

    private void requestFBInvite(final Activity activity, final List<String> tokenList) {

        // Nothing is sent for an empty or null selection; a toast asks the user to choose friends.
        if (tokenList == null || tokenList.size() == 0) {
            ToastUtil.toastByResName(activity, "i1_sdk_fb_social_toast_no_choose_friend");
            return;
        }
        // Invite title and message come from mSocialInfo, so this assumes the social-info reply
        // has arrived; on success the view is updated with the invited tokens.
        mPresenter.sendInvite(activity, mSocialInfo.getInviteTitle(), mSocialInfo.getInviteMessage(), tokenList, mParamsBundle,
				new ResultCallback2<JSONObject>() {
					@Override
					public void onSuccess(int resultCode, JSONObject data) {

						if (mInviteView != null)
							mInviteView.update(tokenList);
					}

					@Override
					public void onError(int errorCode, String message) {
						ToastUtil.toastByData(activity, message);
					}

					@Override
					public void onFailure(int errorCode, String errorMsg) {
						ToastUtil.toastByData(activity, errorMsg);
					}
				});
    }
    // -- 邀请好友

    // ++ 赠送礼物
    private void initPresentView(final Activity activity) {

        // Built once like the invite view; the present and receive actions refresh the gift
        // statuses when the server confirms them.
        if (mPresentView == null) {
            mPresentView = new PresentView(activity, mPresentFriendList, new PresentView.PresentListener() {
                @Override
                public void onPresent(List<String> targetFbidList) {
                    requestPresentGift(activity, targetFbidList);
                }

                @Override
                public void onReceive(List<String> tokenList) {
                    requestReceiveGift(activity, tokenList);
                }
            });
            mPresentView.setTag(PRESENT_GIFT);
        }
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mPresentView);
        }
        // Reloads the invitable friends on every visit; a non-empty result then starts the status
        // request.
        loadPresentFriends(activity);
    }

	private void loadPresentFriends(final Activity activity) {
		mPresenter.fetchInvitableFriends(activity, new ResultCallback2<List<FriendInfo>>() {

			@Override
			public void onSuccess(int resultCode, List<FriendInfo> data) {
				if (data != null && data.size() > 0) {
					mPresentFriendList.clear();
					mPresentFriendList.addAll(data);
					mPresentFriendMap.clear(); // remove all elements in map
					for (FriendInfo info : mPresentFriendList) { // put each friend into map by token id
						mPresentFriendMap.put(info.getToken(), info);
					}
					// Status is asked for the newly fetched friends; the reply rebuilds
					// mPresentFriendList through mergeList.
					requestFriendStatus(activity, data);
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {
				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

	// 请求礼物相关的各类数据列表的数据，以更新显示
	private void requestFriendStatus(final Activity activity, List<FriendInfo> friendInfoList) {
		// Every gift path ends here, whether from a fresh friend load or after a send or receive
		// succeeds.
		mRequestUtil.getFriendsStatus(activity, friendInfoList, mParamsBundle, new ResultCallback2<JSONObject>() {
			@Override
			public void onSuccess(int resultCode, JSONObject data) {
                handleFriendStatus(activity, data);
			}

			@Override
			public void onError(int errorCode, String message) {

				ToastUtil.toastByData(activity, message);
			}

			@Override
			public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
			}
		});
	}

    //更新前后端统一的数据
    private void handleFriendStatus(Activity activity, JSONObject data) {
        try {
            // A missing can_receive or can_send counts as 0, and a missing data array gives an
            // empty list, which mergeList turns into an empty friend list.
            int canReceive = data.optInt("can_receive", 0);
            int canSend = data.optInt("can_send", 0);
            JSONArray array = data.optJSONArray("data");
			List<FriendInfo> friendInfoList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject sender = array.getJSONObject(i);
                    FriendInfo friendInfo = new FriendInfo();
					friendInfo.setToken(sender.optString("SENDER"));
					// SENDER is the friend's Facebook id that the status request sent; gifts go to it.
					friendInfo.setFbId(sender.optString("SENDER"));
					friendInfo.setState(sender.optInt("COLOR"));
					friendInfoList.add(friendInfo);
                }
            }
            // The gift view gets the merged list, in which only friends named in the server reply
            // remain.
            mergeList(activity, friendInfoList);
			mPresentView.updateData(canReceive, canSend, mPresentFriendList);
        } catch (Exception e) {
            // Any parse error, such as a non-object array entry, is printed and the view is left
            // as it was.
            e.printStackTrace();
        }
    }

	// 合并服务器返回的好友数据
	private void mergeList(Activity activity, List<FriendInfo> friendInfoList) {
		// Fills each server entry's name and picture by matching tokens, first in the current list
		// and then in the map. After a send or receive, the current list already holds server
		// entries, so the map built from the last friend fetch supplies what is still missing.
		for (int i = 0; i < friendInfoList.size(); i++) {
			FriendInfo server_friend = friendInfoList.get(i);
			String server_sender_token_id = server_friend.getToken();
			boolean isMatched = false;
			for (int j = 0; j < mPresentFriendList.size(); j++) { // first find from original friend list

				FriendInfo original_friend = mPresentFriendList.get(j);
				String original_sender_token_id = original_friend.getToken();
				if (server_sender_token_id.equals(original_sender_token_id)) {
					server_friend.setName(original_friend.getName());
					server_friend.setPicture(original_friend.getPicture());
					isMatched = true;
					break;
				}
			}
			if (!isMatched) { // then find from servers friend list map for matching

				if (mPresentFriendMap.containsKey(server_sender_token_id)) {
					FriendInfo friendInfo = mPresentFriendMap.get(server_sender_token_id);
					server_friend.setName(friendInfo.getName());
					server_friend.setPicture(friendInfo.getPicture());
				} else {
					server_friend.setName(ResourceUtils.getString(activity, "i1_sdk_fb_social_unknown_friend"));
					server_friend.setPicture("drawable://" + ResourceUtils.getDrawableId(activity, "i1_sdk_fb_social_default_avatar"));
				}
			}
		}

        // 更新好友列表
        mPresentFriendList.clear();
        // The server list replaces the local one, so friends the server did not return drop out,
        // and the order follows the server.
        mPresentFriendList.addAll(friendInfoList);
    }

    // 赠送礼物
    private void requestPresentGift(final Activity activity, List<String> targetFbidList) {

        mRequestUtil.sendGift(activity, targetFbidList, mParamsBundle, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(int resultCode, JSONObject data) {
                // A successful send refreshes statuses for the current list so the view shows the
                // new state.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onError(int errorCode, String message) {
				ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    // 领取礼物
    private void requestReceiveGift(final Activity activity, List<String> tokenList) {

        mRequestUtil.receiveGift(activity, tokenList, mParamsBundle, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(int resultCode, JSONObject data) {
                // Same refresh as after sending, so received gifts disappear or change state in
                // the view.
                requestFriendStatus(activity, mPresentFriendList);
            }

            @Override
            public void onError(int errorCode, String message) {
				ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * Called from handleInitCallback, so it runs again on every successful login.
     */
    private void requestRedPointStatus(final Activity activity) {
        mRequestUtil.getRedPointStatus(activity, mParamsBundle, new ResultCallback2<JSONObject>() {
            @Override
            public void onSuccess(int resultCode, JSONObject data) {
                // A null reply leaves the tabs as they are and skips the SDK callback.
                if (data == null)
                    return;
                mCanReceive = data.optInt("can_receive", 0);
                mExistFunstion = data.optInt("exist_function", 0);

                // Missing keys count as 0, which hides the gift tab and reports nothing to
                // receive.
                showPresentItem(mExistFunstion, mCanReceive);
            }

            @Override
            public void onError(int errorCode, String message) {

				ToastUtil.toastByData(activity, message);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

				ToastUtil.toastByData(activity, errorMsg);
            }
        });
    }

    /**
     * When exist_function is 1, adds the gift tab, red-dotted if canReceive is 1, and redraws the
     * tab list.
     */
    private void showPresentItem(int existFunstion, int canReceive) {
        if (existFunstion == 1) {

            SocialItemParams item5 = new SocialItemParams(PRESENT_GIFT, "i1_sdk_fb_social_present_pic", "i1_sdk_fb_social_present_gift");
            if (canReceive == 1) {
                item5.setShowRedpoint(true);
            }
            mItemViewParams.add(item5);
            mLvSocialItem.update(mItemViewParams);
        }

        // Whether or not the tab is added, canReceive is passed to any callback registered for
        // FB_SOCIAL, so the host app learns if gifts wait.
        ResultCallback3 callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.FB_SOCIAL);
        if (callback != null) {
            callback.onResult(canReceive, null);
        }
    }
    // -- 赠送礼物

    // ++ 奖励中心
    private void initRewardCenter(final Activity activity, List<RewardItem> rewardList) {
        // Needs mSocialInfo for the accepted-invite count; the view is built once with the count
        // known at that moment.
        if (mSocialInfo == null)
            return;

        // The list is refilled in place because the view holds this same list object.
        mRewardItemList.clear();
        mRewardItemList.addAll(rewardList);
		if (mRewardCenterView == null){
        	mRewardCenterView = new RewardCenterView(activity, mSocialInfo.getAcceptNum(), mRewardItemList);
			mRewardCenterView.setTag(REWARD_CENTER);
		}

        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mRewardCenterView);
        }
        // Called after the view is attached so the progress reflects the refilled reward list.
        mRewardCenterView.setProgress();
    }

	// -- 奖励中心


    // ++ 领取记录
    private void initMyRewardView(Activity activity) {
		// The view shows the stored record list until the record reply calls updateData.
		if (mMyRewardView == null){
        	mMyRewardView = new MyRewardView(activity, mRewardRecordItemList);
			mMyRewardView.setTag(MY_REWARD);
		}
        if (mFlContentArea != null) {
            mFlContentArea.removeAllViews();
            mFlContentArea.addView(mMyRewardView);
        }
        requestServerRewardRecord(activity);
    }

	// -- 领取记录


    private void showContentView(String tagStr){
        // Unknown tags are ignored and leave the current content in place.
        if (INVITE_FRIEND.equals(tagStr)) {
			initInviteView(this);
        } else if (REWARD_CENTER.equals(tagStr)) {
            // The reward tab goes through the network first; its view is swapped in only when the
            // reward list arrives.
            requestServerRewardList(this);
        } else if (MY_REWARD.equals(tagStr)) {
            initMyRewardView(this);
        } else if (PRESENT_GIFT.equals(tagStr)) {
            initPresentView(this);
        }
    }


	/**
	 * Tab taps from SocialItemListView go straight to showContentView, so each tap reloads that
	 * tab.
	 */
	@Override
	public void onItemClick(int position, String tagStr) {
        showContentView(tagStr);
	}

	@Override
	public void onClick(View v) {
		// Every click is reported to the data monitor before it is handled.
		RiverDataMonitor.getInstance().trackViewClick(this, v);
		if (v.equals(mIvClose)){

			if (mPresenter != null)
				mPresenter.closeActivity(this);
		}else if (v.equals(mIvQuestion)){
			if (mPresenter != null && mSocialInfo != null)
				mPresenter.openFaq(this, mSocialInfo.getNoticeTitle(), mSocialInfo.getNoticeMessage());
		}else if (v.equals(mIvFBLike)){
			FacebookSocialActivity.this.fbLike();
		}else if (v.equals(mIvFBShare)){
			FacebookSocialActivity.this.fbShare(FacebookSocialActivity.this);
		}else if (v.equals(mIvLineShare)){
			FacebookSocialActivity.this.lineShare(FacebookSocialActivity.this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mLineShareStatus){ // 分享line后回调
			mLineShareStatus = false; // 置位

			// Reports the LINE share with an empty post id; the reply moves the LINE button to
			// status 1.
			requestServerShared(this, "", "LINE");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the presenter can handle results of activities it started, such as the
		// Facebook login and share screens.
		if (mPresenter != null)
			mPresenter.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The presenter gets a chance to release what it holds for this activity.
		if (mPresenter != null)
			mPresenter.onDestroy(this);

	}
}
