/*
 * Side menu adapter of the social centre: each row is a SocialItemView built from its
 * SocialItemParams, showing the item's checked state and red point.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanrato.riversdk.core.facebook.social.view.SocialItemView;
import com.lanrato.riversdk.floatview.model.SocialItemParams;

import java.util.List;

/**
 * The social centre's side menu: one SocialItemView per item, tagged with the item's tag.
 */
public class SocialItemListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<SocialItemParams> mParamsList;

    public SocialItemListAdapter(Context context, List<SocialItemParams> paramsList) {
        mContext = context;
        mParamsList = paramsList;
    }

    @Override
    public int getCount() {
        return mParamsList == null ? 0 : mParamsList.size();
    }

    @Override
    public SocialItemParams getItem(int position) {
        return mParamsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialItemParams params = getItem(position);
        // A new view is built on every call and convertView is ignored, so rows are never
        // recycled.
        SocialItemView itemView = new SocialItemView(mContext, params);
        // The item's tag lets other code find this row's view by tag.
        itemView.setTag(params.getViewTag());
        // Applies the checked state from the params each time the row is built, so the params are
        // what keep that state.
        itemView.changeDisplayItemView(params.isItemCheckState());
        itemView.setRedPointState(params.isShowRedpoint());
        return itemView;
    }
}
