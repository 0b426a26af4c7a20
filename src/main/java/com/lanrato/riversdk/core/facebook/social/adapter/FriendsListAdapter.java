/*
 * Friend list adapter that also remembers, per row position, whether the row is selected.
 */
package com.lanrato.riversdk.core.facebook.social.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.lanrato.riversdk.floatview.model.FriendInfo;

import java.util.List;

/**
 * Friend grid adapter that also keeps which rows are selected.
 */
public abstract class FriendsListAdapter extends CommonAdapter<FriendInfo> {

    /**
     * Keyed by row position, not by friend, so selections stay on the same positions if the list
     * is reordered or changed.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();

    public FriendsListAdapter(Context context, List<FriendInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    public boolean getIsSelected(int position) {
        // A position that was never set reads as false.
        return selected.get(position);
    }

    public void setIsSelected(int position, boolean isSelected) {
        selected.put(position, isSelected);
    }

    public void clearAllSelectedState() {
        selected.clear();
    }
}
