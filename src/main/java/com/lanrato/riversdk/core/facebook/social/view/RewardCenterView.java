/*
 * Shows reward tiers in a grid, each with its name, target text, and markers for reward state 1
 * (checked) or 2 (checked and got). A dot progress bar is fed the accepted-friend count and each
 * tier's target count. The constructor copies the rewards, derives the target list, and inflates
 * the layout. setProgress must be called separately to push data into the dot bar. updateData
 * refreshes the tiers and targets but not the dot bar.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.CommonAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.floatview.model.RewardItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友奖励焦点盘
 *
 */
public class RewardCenterView extends BaseView implements AdapterView.OnItemClickListener {
    /**
     * Set only in the constructor; updateData leaves it unchanged.
     */
    private int mAcceptNum = 0; //已接受好友个数
    /**
     * Holds each reward's target count as a Double, in the same order as mRewardList.
     */
    private List<Double> mDataList = new ArrayList<Double>();
    private List<RewardItem> mRewardList = new ArrayList<RewardItem>();
    private Context mContext;
    private GridView mRewardsView;
    private View mRewardCenterArea;
    private CommonAdapter<RewardItem> mAdapter;

    public RewardCenterView(Context context,
            int acceptNum, List<RewardItem> rewardItemList) {
        super(context);
        this.mContext = context;
        this.mAcceptNum = acceptNum;

        // 初始化数据
        mRewardList.clear();
        // A null list throws here.
        mRewardList.addAll(rewardItemList);

        // Must run after mRewardList is filled. updateData calls it again, so mDataList keeps the
        // award numbers of the current list.
        initDoubleList();

        // 初始化界面元素
        initView();
    }

    private void initDoubleList() {
        mDataList.clear();
        for (RewardItem item : mRewardList) {
            mDataList.add(Double.valueOf(item.getTargetCount()));
        }
    }

    /**
     * 初始化界面元素
     */
    private void initView() {
        mRewardCenterArea = View.inflate(mContext,
                ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_center_layout"), this);
        mRewardsView = (GridView) mRewardCenterArea.findViewById(
                ResourceUtils.getResourceId(mContext, "gw_rewards"));
        mAdapter = new CommonAdapter<RewardItem>(mContext,
                mRewardList, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_reward_item_view")) {

            @Override
            public void convert(ViewHolder helper, RewardItem item, int position) {
                TextView mTvRewardContent = (TextView) helper
                        .getView(ResourceUtils.getResourceId(mContext, "tv_reward_content"));
                TextView mTvTargetContent = (TextView) helper
                        .getView(ResourceUtils.getResourceId(mContext, "tv_target_content"));
                ImageView mIvRewardChecked = (ImageView) helper
                        .getView(ResourceUtils.getResourceId(mContext, "iv_reward_checked"));
                ImageView mIvRewardGot = (ImageView) helper
                        .getView(ResourceUtils.getResourceId(mContext, "iv_reward_got"));

                // Every whitespace character becomes a line break, so a three-word name shows on
                // three lines.
                mTvRewardContent.setText(item.getName().replaceAll("\\s", "\n"));
                mTvTargetContent.setText(item.getRewardText().replaceAll("\\s", "\n"));

                // 状态更新
                int status = item.getRewardState();
                // State 0 hides both markers, 1 shows only the checked marker, and 2 shows both;
                // any other value leaves the markers untouched.
                switch (status) {
                    case 0: {
                        mIvRewardChecked.setVisibility(View.GONE);
                        mIvRewardGot.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        mIvRewardChecked.setVisibility(View.VISIBLE);
                        mIvRewardGot.setVisibility(View.GONE);
                        break;
                    }
                    case 2: {
                        mIvRewardChecked.setVisibility(View.VISIBLE);
                        mIvRewardGot.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        mRewardsView.setAdapter(mAdapter);
        mRewardsView.setOnItemClickListener(this);
    }

    /**
     * 设置进度
     */
    public void setProgress() {
        // The dot bar is looked up on each call, so this must not run before initView.
        DotProgressBar dot = (DotProgressBar) mRewardCenterArea.findViewById(ResourceUtils
                .getResourceId(mContext, "progressbar_dot"));
        dot.setCurrentInvitedNum(mAcceptNum);
        // Passes the field list itself, which initDoubleList later rebuilds in place.
        dot.setAwardNumList(mDataList);
        dot.invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RewardItem item = mRewardList.get(position);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
    }

    /**
     * 更新数据
     */
    public void updateData(List<RewardItem> infoList) {
        // 更新奖励列表
        if (infoList != null) {
            int len = infoList.size();
            // An empty list returns early, so the previous tiers and targets stay shown.
            if (len > 0) {
                mRewardList.clear();
                mRewardList.addAll(infoList);
                initDoubleList();
            } else {
                return;
            }

            // Only the grid is refreshed; call setProgress afterwards for the dot bar to use the
            // new targets.
            mAdapter.notifyDataSetChanged();
        }
    }
}
