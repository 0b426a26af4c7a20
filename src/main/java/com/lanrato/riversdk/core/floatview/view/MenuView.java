/*
 * Shows a menu panel that callers fill one item at a time. Each item is inflated from a layout and
 * shows an icon loaded by Glide from a URL, a name, and an optional red point. The item's name
 * becomes its view tag, and the red point carries the RED_POINT tag so it can be found again. A
 * click on an item is tracked, hides that item's red point, and is then passed to the
 * MenuItemClickListener, which can read the tag to tell the items apart.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * <p>
 * MenuView
 * </p>
 */
public class MenuView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "MenuView";

    /**
     * This tag is set on every item's red point so setRedPointState can find it with
     * findViewWithTag.
     */
    public static final String RED_POINT = "RED_POINT";

    private Context mContext;

    // 轮盘内容容器
    private ViewGroup mContentView;

    private MenuView.MenuItemClickListener mListener;

    public MenuView(Context context, MenuView.MenuItemClickListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        initView();
    }

    /**
     * Builds one item view from the inflated layout, loads its icon, shows its name, and sets the
     * red point's visibility from isAddedRP.
     */
    private View buildMenuItem(String iconURL, String name, boolean isAddedRP) {
        ViewGroup item_view = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext,
                "a1_floatview_circle_menu_item"), null);
        ImageView iv_red_point = (ImageView) item_view.findViewById(ResourceUtils.getResourceId(mContext, "iv_red_point"));
        iv_red_point.setTag(RED_POINT);
        ImageView iv_icon = (ImageView) item_view.findViewById(ResourceUtils.getResourceId(mContext, "iv_icon"));
        TextView tv_name = (TextView) item_view.findViewById(ResourceUtils.getResourceId(mContext, "tv_name"));
        Glide.with(mContext.getApplicationContext()).load(iconURL).into(iv_icon);
        tv_name.setText(name);

        if (isAddedRP) {
            iv_red_point.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the red point's space in the item layout, unlike GONE.
            iv_red_point.setVisibility(View.INVISIBLE);
        }
        // The name becomes the tag the listener reads, so items added with the same name carry
        // equal tags.
        item_view.setTag(name);
        item_view.setOnClickListener(this);
        return item_view;
    }

    private void initView() {
        // The menu layout is inflated without a parent and then added as this view's only direct
        // child.
        mContentView = (ViewGroup) View.inflate(mContext, ResourceUtils.getLayoutId(mContext, "a1_floatview_circle_menu"), null);
        LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(mContentView);
        setLayoutParams(contentParams);

    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // The red point is cleared before the listener runs, so the listener already sees it
        // hidden.
        setRedPointState(v);
        if (mListener != null) {
            mListener.onMenuItemClick(v);
        }
    }

    private void setRedPointState(View v) {
        if (v == null && !(v instanceof ViewGroup)) {
            return;
        }
        // findViewWithTag searches the item and its descendants, matching tags with equals.
        View iv_red_point = ((ViewGroup) v).findViewWithTag(RED_POINT);
        // Once hidden, an item's red point stays hidden, because no method here makes it visible
        // again.
        if (iv_red_point != null && iv_red_point.getVisibility() == View.VISIBLE) {
            iv_red_point.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * add menu item
     *
     * @param url       icon url
     * @param tag       item name, also used as the view tag
     * @param isAddedRP whether to show the red point
     */
    public void addMenuChild(String url, String tag, boolean isAddedRP) {
        LogHelper.i(TAG, "addMenuChild url = " + url + " tag = " + tag + " isAddedRP = " + isAddedRP);
        // Each call appends the new item after the existing children, so items appear in the order
        // they were added.
        if (mContentView != null) {
            View menuItemChild = buildMenuItem(url, tag, isAddedRP);
            mContentView.addView(menuItemChild);
            mContentView.invalidate();
            invalidate();
        }
    }

    public int getMenuItemCount() {
        // This counts every child of the content container, including any views the menu layout
        // itself defines.
        return mContentView.getChildCount();
    }

    /**
     * Receives the clicked item view, whose tag is the name given to addMenuChild.
     */
    public static interface MenuItemClickListener {
        void onMenuItemClick(View v);
    }

}
