/*
 * Lists the user's reward records in a ListView, with one row per record showing its date, name,
 * reward type and state text. The records are copied into a list owned by this view, which the
 * adapter reads; updateData replaces that list's contents and notifies the adapter. Tapping a row
 * of reward type 2 copies its state text to the clipboard and shows a toast.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.CommonAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.floatview.model.RewardRecordItem;

import java.util.ArrayList;
import java.util.List;

public class MyRewardView extends BaseView {

    /**
     * A copy of the records owned by this view; the adapter and the row click handler both read
     * this list.
     */
    private List<RewardRecordItem> mRewardRecordItemList = new ArrayList<>();
    private Context mContext;
    private ListView mRewardsView;
    private CommonAdapter<RewardRecordItem> mAdapter;

    public MyRewardView(Context context, List<RewardRecordItem> rewardRecordItems) {
        super(context);
        mContext = context;
        mRewardRecordItemList.clear();
        mRewardRecordItemList.addAll(rewardRecordItems);
        initView();
    }

    public void initView() {
        View view = View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_rewards_myself_layout"), this);
        mRewardsView = (ListView) view.findViewById(ResourceUtils.getResourceId(mContext, "lv_my_rewards"));
        mAdapter = new CommonAdapter<RewardRecordItem>(mContext, mRewardRecordItemList, ResourceUtils.getLayoutId(mContext, "i1_sdk_fb_social_myreward_item_view")) {
            @Override
            public void convert(ViewHolder helper, RewardRecordItem item, int position) {
                ((TextView)helper.getView(ResourceUtils.getResourceId(mContext, "tv_time"))).setText(item.getDate());
                ((TextView)helper.getView(ResourceUtils.getResourceId(mContext, "tv_name"))).setText(item.getName());
                ((TextView)helper.getView(ResourceUtils.getResourceId(mContext, "tv_gottype"))).setText(item.getRewardTypeDisplay());
                ((TextView)helper.getView(ResourceUtils.getResourceId(mContext, "tv_status"))).setText(item.getStateDisplay());
            }
        };
        mRewardsView.setAdapter(mAdapter);
        mRewardsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position indexes the list directly, which matches only while no header
                // rows are added to the ListView.
                RewardRecordItem rewardRecordItem = mRewardRecordItemList.get(i);
                int type = rewardRecordItem.getRewardType();
                // Type 2 records carry a serial number, which is copied on click
                if (type == 2) {
                    String extStr = rewardRecordItem.getStateDisplay();
                    // The copied text is the same state text the row shows in its status field.
                    ActivityUtils.copyToClipboard(mContext, extStr);
                    ToastUtil.toastByResName(mContext, "i1_sdk_fb_social_copy_serial_num_success");
                }
            }
        });
    }

    /**
     * Mutates the list in place, so the adapter built over it shows the new records after the
     * notify.
     */
    public void updateData(List<RewardRecordItem> records) {
        if (mRewardRecordItemList != null) {
            mRewardRecordItemList.clear();
            mRewardRecordItemList.addAll(records);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
    }
}
