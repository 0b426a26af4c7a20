/*
 * Lists the social feature entries described by SocialItemParams through a SocialItemListAdapter.
 * init or update must run before hideItem or selectItem, because those methods use mAdapter.
 * Clicking an unchecked row marks only that row's tag as checked, redraws, and reports the
 * position and tag to the callback. hideItem drops the entry with a given tag, and
 * setRedPointState hides the red dot inside a child view carrying that tag.
 */
package com.lanrato.riversdk.core.facebook.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.facebook.social.adapter.SocialItemListAdapter;
import com.lanrato.riversdk.floatview.model.SocialItemParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义社区功能入口ListView
 *
 */
public class SocialItemListView extends ListView implements AdapterView.OnItemClickListener {
    public static final String TAG = "SocialItemListView";

    /**
     * init and update replace this with the caller's list object, so hideItem and selectItem
     * change the caller's list too.
     */
    private List<SocialItemParams> mViewParamsList = new ArrayList<SocialItemParams>();
    private SocialItemListAdapter mAdapter;
    private OnItemClickCallback mOnItemClickCallback;

    public SocialItemListView(Context context) {
        super(context);
    }

    public SocialItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 隐藏当前控件
     */
    public void hideItem(String tag) {
        if (StringUtils.isNotEmpty(tag)) {
            for (SocialItemParams itemParams : mViewParamsList) {
                if (tag.equals(itemParams.getViewTag())) {
                    // Breaking right after the removal matters, because continuing the for-each
                    // after changing the list would throw ConcurrentModificationException.
                    mViewParamsList.remove(itemParams);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 初始化控件，并设置相关监听
     */
    public void init(List<SocialItemParams> paramsList) {
        mViewParamsList = paramsList;
        mAdapter = new SocialItemListAdapter(getContext(), mViewParamsList);
        setAdapter(mAdapter);

        setOnItemClickListener(this);
    }

    /**
     * item 点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is checked against the list size before use.
        if (mViewParamsList != null && mViewParamsList.size() > position) {
            // Without a callback, clicks change nothing, not even the selection.
            if (mOnItemClickCallback != null) {
                SocialItemParams itemParams = mViewParamsList.get(position);
                // Clicking an already-checked row does nothing.
                if (!itemParams.isItemCheckState()) {
                    selectItem(itemParams.getViewTag());
                    // 回调点击事件
                    mOnItemClickCallback.onItemClick(position, itemParams.getViewTag());
                }
            }
        }
    }

    /**
     * 更改控件选中状态
     */
    public void selectItem(String tag) {
        // The tag must be non-null; every entry with an equal tag is checked and all others are
        // unchecked.
        for (int i = 0; i < mViewParamsList.size(); i++) {
            SocialItemParams itemParams = mViewParamsList.get(i);
            if (tag.equals(itemParams.getViewTag())) {
                itemParams.setItemCheckState(true);
            } else {
                itemParams.setItemCheckState(false);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 设置item点击回调函数
     */
    public void setOnItemClickCallback(OnItemClickCallback callback) {
        mOnItemClickCallback = callback;
    }

    /**
     * 隐藏子控件上的红点提示
     */
    public void setRedPointState(String tag) {
        if (StringUtils.isNotEmpty(tag)) {
            // Only rows currently present as child views with that tag are found. The entry's
            // params are not changed, so the dot can come back when the row is rebound.
            View view = findViewWithTag(tag);
            if (view instanceof ViewGroup) {
                ImageView mIvRedPoint = (ImageView) view
                        .findViewById(ResourceUtils.getResourceId(getContext(), "iv_red_point"));
                mIvRedPoint.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 更新控件显示
     */
    public void update(List<SocialItemParams> paramsList) {
        mViewParamsList = paramsList;
        // A new adapter is built over the new list, replacing the previous one.
        mAdapter = new SocialItemListAdapter(getContext(), mViewParamsList);
        setAdapter(mAdapter);
    }

    /**
     * 点击回调函数
     */
    public interface OnItemClickCallback {
        public void onItemClick(int index, String tag);
    }
}
