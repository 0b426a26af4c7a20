/*
 * Shows a grid of invitable friends with checkboxes, a select-all toggle and an invite button. The
 * tokens of the selected friends are kept in inviteFriendsToken, next to the adapter's
 * per-position selection flags. Tapping a checkbox adds or removes one token, select-all replaces
 * the set with up to the first 50 friends, and the invite button hands the token list to the
 * InviteListener. After invites are sent, a caller passes the sent tokens to update, which drops
 * those friends and resets every selection; updateData replaces the whole list.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.facebook.social.adapter.FriendsListAdapter;
import com.lanrato.riversdk.core.facebook.social.adapter.ViewHolder;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.util.imageloader.ImageLoader;
import com.lanrato.riversdk.floatview.model.FriendInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InviteFriendView extends BaseView {

    private Activity mActivity;
    private GridView mGvInviteFriList;
    private TextView mTvFirendsEmpty;
    private Button mInviteButton;
    private CheckedTextView mCheckTextView;

    /**
     * A copy of the caller's friends owned by this view. The adapter is built over this same list,
     * so it is mutated in place and the adapter is then notified.
     */
    private List<FriendInfo> mFriendList = new ArrayList<FriendInfo>();
    /**
     * Tokens of the chosen friends, in the order they were chosen; this list is the one handed to
     * the listener.
     */
    private List<String> inviteFriendsToken = new ArrayList<>();

    private FriendsListAdapter mAdapter;
    private InviteListener mListener;

    public InviteFriendView(Activity activity, List<FriendInfo> friendInfos, InviteListener inviteListener) {
        super(activity);
        mActivity = activity;
        mFriendList.clear();
        mFriendList.addAll(friendInfos);
        mListener = inviteListener;
        initView();
    }

    public interface InviteListener {
        void onInvite(List<String> inviteIds);
    }

    // Toggles selection of all friends; at most the first 50 are selected
    private void checkedAll() {
        inviteFriendsToken.clear();
        // CheckedTextView does not toggle itself on click, so the current state is read and
        // flipped here by hand.
        if (mCheckTextView.isChecked()) {
            mCheckTextView.setChecked(false);
            inviteFriendsToken.clear();
            mAdapter.clearAllSelectedState();
        } else {
            mCheckTextView.setChecked(true);
            // Example: with 70 friends end is 50, so the tokens of positions 0 to 49 are selected;
            // with 12 friends all 12 are.
            int end = mFriendList.size() < 50 ? mFriendList.size() : 50;
            for (int i = 0; i < end; i++) {
                inviteFriendsToken.add(mFriendList.get(i).getToken());
                mAdapter.setIsSelected(i, true);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void invite() {
        // The listener receives this list object itself, so a later update or checkedAll that
        // clears it also empties the caller's reference.
        if (inviteFriendsToken != null && inviteFriendsToken.size() > 0 && null != mListener) {
            mListener.onInvite(inviteFriendsToken);
        } else {
            ToastUtil.toastByResName(mActivity, "i1_sdk_fb_social_toast_no_choose_friend");
        }
    }

    private void updateEmptyTips() {
        if (null == mFriendList || mFriendList.size() == 0) {
            mGvInviteFriList.setVisibility(GONE);
            mTvFirendsEmpty.setVisibility(VISIBLE);
        } else {
            mGvInviteFriList.setVisibility(VISIBLE);
            mTvFirendsEmpty.setVisibility(GONE);
        }
    }

    /**
     * Plain add and remove on the list: adding does not check for an existing token, and remove
     * drops only the first match.
     */
    private void updateInvitableFriendsList(boolean isAdd, String inviteId) {
        if (isAdd) {
            inviteFriendsToken.add(inviteId);
        } else {
            inviteFriendsToken.remove(inviteId);
        }
    }

    public void initView() {
        View view = View.inflate(mActivity, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_invite_friends_layout"), this);
        mGvInviteFriList = (GridView) view.findViewById(ResourceUtils.getResourceId(mActivity, "gw_invitable_firends"));
        mTvFirendsEmpty = (TextView) view.findViewById(ResourceUtils.getResourceId(mActivity, "tv_firends_empty"));
        // The adapter is created once, and it holds the selection flags, keyed by grid position.
        if (null == mAdapter) {
            mAdapter = new FriendsListAdapter(mActivity, mFriendList, ResourceUtils.getLayoutId(mActivity, "i1_sdk_fb_social_friends_item_view")) {
                @Override
                public void convert(ViewHolder holder, FriendInfo item, final int position) {
                    TextView userName = (TextView) holder.getView(ResourceUtils.getResourceId(mActivity, "tv_friends_name"));
                    ImageView userHeadIcon = (ImageView) holder.getView(ResourceUtils.getResourceId(mActivity, "iv_friends_avtar"));
                    ImageLoader.with(mActivity).load(item.getPicture(), userHeadIcon);
                    userName.setText(
                            item.getName()
                    );
                    final int selectorId = ResourceUtils.getResourceId(mActivity, "cb_friends_selector");
                    final CheckBox checkBox = (CheckBox) holder.getView(selectorId);
                    boolean isCbChecked = getIsSelected(position);
                    checkBox.setChecked(isCbChecked);
                    // The item and its position are stored on the checkbox as tags, the position
                    // under the selector id as key. The click handler reads them back from the
                    // clicked view.
                    checkBox.setTag(item);
                    checkBox.setTag(selectorId, position);
                    checkBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RiverDataMonitor.getInstance().trackViewClick(this, v);
                            FriendInfo mfriendInfo = (FriendInfo) v.getTag();
                            int position = (int) v.getTag(selectorId);
                            // A CheckBox toggles before its click listener runs, so isChecked
                            // already holds the new state.
                            if (checkBox.isChecked()) {
                                updateInvitableFriendsList(true, mfriendInfo.getToken());
                                setIsSelected(position, true);
                            } else {
                                updateInvitableFriendsList(false, mfriendInfo.getToken());
                                setIsSelected(position, false);
                            }
                        }
                    });
                }
            };
        }

        mGvInviteFriList.setAdapter(mAdapter);
        updateEmptyTips();

        mInviteButton = (Button) findViewById(ResourceUtils.getResourceId(mActivity, "btn_social_invite"));
        mCheckTextView = (CheckedTextView) findViewById(ResourceUtils.getResourceId(mActivity, "ctv_select_all"));
        // Both controls route to this view's onClick, which tells them apart by identity.
        mInviteButton.setOnClickListener(this);
        mCheckTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        if (v.equals(mInviteButton)) {
            invite();
        } else if (v.equals(mCheckTextView)) {
            checkedAll();
        }
    }

    // Removes the already invited friends and resets the selection
    public void update(List<String> sendList) {
        // Removes every friend whose token appears in sendList; each sent token scans all
        // remaining friends. Removing through the iterator avoids the concurrent-modification
        // error that a direct list removal would raise inside the loop.
        for (String string : sendList) {
            Iterator<FriendInfo> it = mFriendList.iterator();
            while (it.hasNext()) {
                if (string.equals(it.next().getToken())) {
                    it.remove();
                }
            }
        }

        // Positions shift after removal, so all tokens and selection flags are reset rather than
        // kept.
        inviteFriendsToken.clear();
        mAdapter.clearAllSelectedState();
        mCheckTextView.setChecked(false);
        updateEmptyTips();
        mAdapter.notifyDataSetChanged();
    }

    public void updateData(List<FriendInfo> friendInfos) {
        // Null or empty input is ignored, leaving the current list and selection in place.
        if (friendInfos != null && friendInfos.size() > 0) {
            mFriendList.clear();
            mFriendList.addAll(friendInfos);
            updateEmptyTips();
            mAdapter.notifyDataSetChanged();
        }
    }
}
