/*
 * Shows the player's in-game friends in a grid, each with a gift-state icon, beside buttons that
 * send or receive gifts. The host supplies the friend list and a PresentListener, and pushes the
 * remaining receive and send counts through setProgress or updateData. A button click first checks
 * the remaining count for that action. If the count is zero, it shows a toast. Otherwise it
 * collects eligible friend ids up to that count and passes them to the listener. Friend states 1
 * and 2 count as receivable and states 2 and 3 as sendable; any other state shows as unavailable.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendsListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.floatview.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼物赠送界面
 *
 */
public class PresentView extends BaseView {

    private Context mContext;
    private PresentListener mListener;
    private GridView mGvFriends;
    private TextView mTvFirendsEmpty;
    private Button mReceiveBtn;
    private Button mPresentBtn;
    private FriendsListAdapter mAdapter;
    /**
     * The list is refilled in place and never reassigned, so the reference handed to the adapter
     * in initView stays the one that holds the current friends.
     */
    private List<FriendInfo> mInGameFriendsList = new ArrayList<FriendInfo>();
    private ProgressBar mPbReceiveProgress;
    private TextView mTvReceiveProgress;
    /**
     * Base for the receive progress: received = mMaxReceive - remaining, so 3 remaining gives 7 of
     * 10.
     */
    private int mMaxReceive = 10; //最大可接受礼物数
    /**
     * Both counts stay 0 until setProgress is called, and at 0 judgeStatus reports the action as
     * unavailable.
     */
    private int mResidueReceive = 0; //剩余可接受礼物数
    private int mResidueSend = 0;  //剩余可送礼物数

    public PresentView(Context context, List<FriendInfo> mInGameFriendsList, PresentListener listener) {
        super(context);
        this.mContext = context;
        this.mInGameFriendsList.clear();
        // Copies the caller's entries into the owned list; a null list throws here.
        this.mInGameFriendsList.addAll(mInGameFriendsList);
        this.mListener = listener;
        // Must run after the list and listener are set, because the adapter is built over the
        // list.
        initView();
    }

    /**
     * 依据type返回可操作好友的id列表，数量不超过剩余次数
     *
     * @param type 1 为赠送，0 为接受
     */
    private List<String> getFriendListFromStatus(int type) {
        List<String> mFriendsList = new ArrayList<String>();
        int len = mInGameFriendsList.size();
        // The cap is the remaining receive count unless type is 1, in which case it is the
        // remaining send count.
        int residueMax = mResidueReceive;
        if (type == 1) {
            residueMax = mResidueSend;
        }
        if (len == 0) {
            return mFriendsList;
        }

        for (int i = 0; i < len; i++) {
            FriendInfo info = mInGameFriendsList.get(i);

            // The cap is checked before each add, so the result never exceeds it; a cap of 0 or
            // less returns an empty list. Example: 2 sends left and states [3, 0, 2, 3] yield the
            // ids of friends 0 and 2.
            if (mFriendsList.size() >= residueMax) {
                break;
            }

            int status = info.getState();
            if (type == 1) {
                // 可赠送的好友
                if (3 == status || 2 == status) {
                    mFriendsList.add(info.getFbId());
                }
            } else {
                // 可接受的好友
                if (1 == status || 2 == status) {
                    mFriendsList.add(info.getFbId());
                }
            }
        }

        return mFriendsList;
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        // Passing this as the root attaches the layout to this view and returns this view, so
        // later lookups through view and through findViewById search the same tree.
        View view = View.inflate(mContext,
                ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_present_friends_layout"), this);
        mGvFriends = (GridView) view.findViewById(ResourceUtils.getResourceId(mContext, "gv_sendable_firends"));
        mTvFirendsEmpty = (TextView) view.findViewById(ResourceUtils
                .getResourceId(mContext, "tv_firends_empty"));
        if (mAdapter == null) {
            mAdapter = new FriendsListAdapter(mContext, mInGameFriendsList,
                    ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_friends_item_view")) {
                @Override
                public void convert(ViewHolder helper, FriendInfo item, int position) {
                    TextView tvName = (TextView) helper
                            .getView(ResourceUtils.getResourceId(mContext, "tv_friends_name"));
                    tvName.setText(item.getName());
                    ImageView ivIcon = (ImageView) helper
                            .getView(ResourceUtils.getResourceId(mContext, "iv_friends_avtar"));
                    ImageLoader.getInstance(mContext).displayImage(item.getPicture(), ivIcon);
                    CheckBox cb = (CheckBox) helper.getView(ResourceUtils
                            .getResourceId(mContext, "cb_friends_selector"));
                    // In this grid the selection checkbox is hidden and the state icon is shown in
                    // its place.
                    cb.setVisibility(View.GONE);
                    ImageView ivState = (ImageView) helper
                            .getView(ResourceUtils.getResourceId(mContext, "iv_friends_state"));
                    ivState.setVisibility(View.VISIBLE);
                    setFriendViewFromState(item.getState(), ivState);
                }
            };
        }

        mGvFriends.setAdapter(mAdapter);
        // Needs mGvFriends and mTvFirendsEmpty, so it must follow their lookups.
        updateEmptyTips();
        mPresentBtn = (Button) findViewById(
                ResourceUtils.getResourceId(mContext, "btn_social_present_gift"));
        mReceiveBtn = (Button) findViewById(
                ResourceUtils.getResourceId(mContext, "btn_social_receive_gift"));
        mPresentBtn.setOnClickListener(this);
        mReceiveBtn.setOnClickListener(this);
        mPbReceiveProgress = (ProgressBar) findViewById(
                ResourceUtils.getResourceId(mContext, "pb_receive_progress"));
        mTvReceiveProgress = (TextView) findViewById(
                ResourceUtils.getResourceId(mContext, "tv_receive_progress"));

        // Both counts are still 0 here, so the text reads 10/10 and both buttons get the disabled
        // background until the host calls setProgress.
        setProgress(mResidueReceive, mResidueSend);
    }

    /**
     * 判断能不能进行赠送或接受操作
     *
     * @param type 1 赠送，0为接受
     */
    private boolean judgeStatus(int type) {
        int status = mResidueReceive;
        if (type == 1) {
            status = mResidueSend;
        }
        // Any nonzero count, including a negative one, counts as available.
        return status == 0 ? false : true;
    }

    /**
     * 赠送
     */
    private void present() {
        if (judgeStatus(1)) {
            if (mListener != null) {
                List<String> mFriendsList = getFriendListFromStatus(1);
                // The list can be empty if no friend is in a sendable state, even though sends
                // remain.
                mListener.onPresent(mFriendsList);
            }
        } else {
            // The toast is shown only when the send count is zero; a missing listener makes the
            // click do nothing.
            ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_send_gift");
        }
    }

    /**
     * 接受
     */
    private void receive() {
        if (judgeStatus(0)) {
            if (mListener != null) {
                List<String> mFriendsList = getFriendListFromStatus(0);
                mListener.onReceive(mFriendsList);
            }
        } else {
            ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_toast_no_receive_gift");
        }
    }

    /**
     * 设置按钮状态
     */
    private void setButtonStatus(boolean status, Button view) {
        if (view == null) {
            return;
        }
        if (status) {
            // Only the background changes and the button stays clickable; present and receive
            // re-check the counts on click.
            view.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_btn"));
        } else {
            view.setBackgroundResource(ResourceUtils
                    .getDrawableId(mContext, "i1_sdk_fb_social_btn_disable"));
        }
    }

    /**
     * 设置好友列表右侧按钮的状态
     *
     * @param status 好友状态
     */
    private void setFriendViewFromState(int status, ImageView view) {
        if (view == null) {
            return;
        }
        // Cases 1 and 2 share the receivable icon through fall-through, which matches
        // getFriendListFromStatus treating both as receivable.
        switch (status) {
            case 1:
            case 2: {
                //可接受
                view.setImageResource(ResourceUtils
                        .getDrawableId(mContext, "i1_sdk_fb_social_gift_receivable"));
                break;
            }
            case 3: {
                //可赠送
                view.setImageResource(
                        ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_sendable"));
                break;
            }
            default: {
                //不可用
                view.setImageResource(
                        ResourceUtils.getDrawableId(mContext, "i1_sdk_fb_social_gift_invaild"));
                break;
            }

        }
    }

    /**
     * 更新空的提示
     */
    private void updateEmptyTips() {
        // The field is never null, so in practice only the size decides which of the grid and the
        // empty-state text is visible.
        if (mInGameFriendsList == null || mInGameFriendsList.size() == 0) {
            mGvFriends.setVisibility(View.GONE);
            mTvFirendsEmpty.setVisibility(View.VISIBLE);
        } else {
            mGvFriends.setVisibility(View.VISIBLE);
            mTvFirendsEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mReceiveBtn)) {
            receive();
        } else if (v.equals(mPresentBtn)) {
            present();
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int residueReceive, int residueSend) {
        // The counts are stored before the view null check, so judgeStatus sees them even if
        // called before initView has found the progress views.
        this.mResidueReceive = residueReceive;
        this.mResidueSend = residueSend;

        if (mPbReceiveProgress == null || mTvReceiveProgress == null) {
            return;
        }
        // Shows received gifts, not remaining ones: with 4 remaining the bar is set to 6 and the
        // text reads 6/10.
        mPbReceiveProgress.setProgress(mMaxReceive - residueReceive);
        String str = (mMaxReceive - mResidueReceive) + "/" + mMaxReceive;
        mTvReceiveProgress.setText(str);
        setButtonStatus(judgeStatus(0), mReceiveBtn);
        setButtonStatus(judgeStatus(1), mPresentBtn);
    }


    /**
     * 更新数据
     */
    public void updateData(int residueReceive, int residueSend, List<FriendInfo> infoList) {
        // 更新可接受礼物数和可发送礼物数
        setProgress(residueReceive, residueSend);

        // 更新好友列表
        if (infoList != null) {
            int len = infoList.size();
            // An empty list returns early and keeps the old friends shown; only the counts set
            // above take effect.
            if (len > 0) {
                mInGameFriendsList.clear();
                mInGameFriendsList.addAll(infoList);
            } else {
                return;
            }

            updateEmptyTips();
            // The grid is refreshed only after the in-place refill, so the adapter reads the new
            // entries.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 赠送接受界面按钮监听回调
     */
    public interface PresentListener {
        /**
         * 赠送回调
         *
         * @param ids 选中的赠送对象的id列表
         */
        public void onPresent(List<String> ids);

        /**
         * 接受回调
         *
         * @param ids 选中的赠送对象的id列表
         */
        public void onReceive(List<String> ids);
    }
}
