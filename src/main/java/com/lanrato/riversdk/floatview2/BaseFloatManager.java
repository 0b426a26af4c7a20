/*
 * Abstract base for floating-window managers. It holds the current RoleData for subclasses and
 * leaves init, destroy, showing for an Activity and hiding to them.
 */
package com.lanrato.riversdk.floatview2;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.model.RoleData;

public abstract class BaseFloatManager {

    public static final String TAG = "IManager";
    protected RoleData currentRoleData;

    /**
     * 设置需要显示的游戏角色数据
     *
     * @param roleData 游戏角色数据
     */
    public void setRoleData(RoleData roleData) {
        // Stored as given; a null is kept and returned by getRoleData.
        this.currentRoleData = roleData;
    }

    /**
     * 获取游戏角色数据
     *
     * @return 游戏角色数据
     */
    public RoleData getRoleData() {
        return currentRoleData;
    }

    /**
     * 初始化一些逻辑
     */
    public abstract void init(Context context);

    /**
     * 释放一些资源
     */
    public abstract void destroy();

    /**
     * 绑定Activity
     *
     * @param activity 绑定的Activity
     */
    public abstract void showForActivity(Activity activity);

    /**
     * 解绑Activity
     */
    public abstract void hide(Activity activity);
}
